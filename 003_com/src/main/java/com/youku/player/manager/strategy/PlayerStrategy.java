/*
 * Keeps its own duplicate of a StreamDefinition plus the decoder type derived from it, then builds
 * the player from that type. The constructor copies config and source, then computes decodeType
 * through refreshDecodeType. setDecodeType can override the result before createPlayer. copy and
 * clone rebuild from config, so an overridden decodeType is recomputed rather than carried over.
 * After release, config is null, so refreshDecodeType and copy must not be called.
 */
package com.youku.player.manager.strategy;

import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.StreamDefinition;
import com.youku.player.player.BasePlayer;

/**
 * 播放策略類
 *
 */
@SuppressWarnings("javadoc")
public class PlayerStrategy{
	public StreamDefinition config;
	public int decodeType;
	public String source;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public PlayerStrategy(final StreamDefinition config) {
		this.config = config.duplicate();
		this.source = config.source;
		refreshDecodeType();
	}

	public void refreshDecodeType() {
		// Type 0 forces decoder 0 whatever the quality, so createPlayer returns SystemPlayer.
		// Other types look up the saved UA player types for config.quality.
		if (config.type == 0) { // 類型為0時使用系統播放器
			decodeType = 0;
		} else {
			decodeType = PlayerDefinitionHelper.selectDecodeType(config.quality, PlayerUACheckUtils.getPlayerSaveUA(AppContext.getInstance().getContext()));
		}
	}

	public BasePlayer createPlayer(){
		return PlayerDefinitionHelper.createPlayerByType(decodeType);
	}

	public int getDecodeType() {
		return decodeType;
	}

	public void setDecodeType(final int decodeType) {
		this.decodeType = decodeType;
	}

	public PlayerStrategy copy() {
		return new PlayerStrategy(this.config);
	}

	public void release() {
		if (config != null) {
			config.release();
			config = null;
		}
	}
}
