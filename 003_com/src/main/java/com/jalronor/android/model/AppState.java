package com.jalronor.android.model;

/**
 * Start-up states of the root activity, handed to DimenUtil.setState.
 */
public enum AppState {
	RootActivity_Ready_Start, RootActivity_Ready_End
}
