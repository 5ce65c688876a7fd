/*
 * Queued by the m_async script command; run() passes its node and script back to runScriptCommand.
 */
package com.jalronor.android.layout;

final class AsyncCallTask implements Runnable {
	final LayoutNode node;
	final String script;
	AsyncCallTask(LayoutNode node, String script) {
		this.node = node;
		this.script = script;
	}
	@Override
	public void run() {
		ViewScriptHandler.runScriptCommand(node, script);
	}
}
