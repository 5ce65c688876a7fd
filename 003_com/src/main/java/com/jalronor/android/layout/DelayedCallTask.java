/*
 * Posted by m_delay to run after the delay; run() executes its script for its node through
 * runScriptCommand.
 */
package com.jalronor.android.layout;

final class DelayedCallTask implements Runnable {
	final LayoutNode node;
	final String script;
	DelayedCallTask(LayoutNode node, String script) {
		this.node = node;
		this.script = script;
	}
	@Override
	public void run() {
		ViewScriptHandler.runScriptCommand(node, script);
	}
}
