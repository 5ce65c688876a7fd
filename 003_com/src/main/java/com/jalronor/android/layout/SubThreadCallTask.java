/*
 * Handed to runInBackground by m_subThread; run() executes its stored script for its node through
 * runScriptCommand.
 */
package com.jalronor.android.layout;

final class SubThreadCallTask implements Runnable {
	final LayoutNode node;
	final String script;
	SubThreadCallTask(LayoutNode node, String script) {
		this.node = node;
		this.script = script;
	}
	@Override
	public void run() {
		ViewScriptHandler.runScriptCommand(node, script);
	}
}
