/*
 * Holds one YoukuScreenView fixed at construction and exposes no accessor for it.
 */
package com.youku.player.widget;

/**
 * 画面视图持有类
 *
 */
@SuppressWarnings("javadoc")
public class ScreenViewHolder{

	private final YoukuScreenView screenView;

	public ScreenViewHolder(YoukuScreenView screenView){
		this.screenView = screenView;
	}

}
