/*
 * Abstract base for ad actions; subclasses must implement execute and may override the prepare and
 * isReady hooks.
 */
package com.belnovio.android.ad.action;

public abstract class AdAction {
	public String log;
	public AdActionType type;
	public AdAction clickAction;
	public AdAction okAction;

	public void prepare() {
	}

	public boolean isReady() {
		return true;
	}

	public abstract void execute();

	public enum AdActionType {
		Url, Moli, TaobaoImage, TaobaoData
	}
}
