package com.jalronor.android.partner;

/**
 * Base of the partners that playback can be handed to (the plugin app, the market app, the SDK
 * player). Each partner keeps its own hand-off, so the base declares none.
 */
public abstract class PartnerPlugin {
	protected PartnerPlugin() {
	}
}
