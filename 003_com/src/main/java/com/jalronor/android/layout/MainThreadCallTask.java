/*
 * Handed to runInUIThread by m_mainThread; run() executes its stored script for its node through
 * runScriptCommand.
 */
package com.jalronor.android.layout;

final class MainThreadCallTask implements Runnable {
	final LayoutNode node;
	final String script;
	MainThreadCallTask(LayoutNode node, String script) {
		this.node = node;
		this.script = script;
	}
	@Override
	public void run() {
		ViewScriptHandler.runScriptCommand(node, script);
	}
}
