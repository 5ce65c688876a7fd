/*
 * Turns a layout source into a view tree. The constructor parses the source into a DOM document,
 * prepares the shared image loader, copies "moli" processing-instruction settings into a new
 * LayoutContext and has LayoutParser build the root node. Callers then forward lifecycle and key
 * events to the root, read flags from the context, and call release to destroy the tree and empty
 * the context. If no document is produced, the root stays null and root-based calls return null or
 * false, or do nothing.
 */
package com.jalronor.android.layout;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

public final class LayoutLoader {
	private LayoutNode rootElement;
	private LayoutContext layoutContext = new LayoutContext();

	public LayoutLoader(Context context, String source) {

		Document doc = Utility.getDocument(source);
		if (doc != null) {
			ImageLoader2.getInstance().setMaxQueueSize(Integer.MAX_VALUE);
			ImageLoader2.getInstance().setLimitsFor(layoutContext.getClass().getSimpleName());
			ImageLoader2.getInstance().reset();

			// The loader is set up, reset and started before createView below builds the tree.
			ImageLoader2.getInstance().start();
			// Settings must be in the context before createView, which passes this same context to
			// the node it creates.
			applyProcessingInstructions(doc);
			//已经使用DOM进行解析
			rootElement = LayoutParser.createView(context, layoutContext, doc.getDocumentElement(), null);
		}
	}

	public final LayoutNode getRootElement() {
		return rootElement;
	}

	public final View getRootView() {
		return rootElement == null ? null : rootElement.getView();
	}

	public final View getFirstFocusView() {
		return layoutContext == null ? null : layoutContext.getFirstFocusView();
	}

	public final boolean isKeepScreenOn() {
		return layoutContext == null ? false : layoutContext.isKeepScreenOn();
	}

	public final boolean isCacheEnabled() {
		// A missing value defaults to 1, so caching stays on unless an instruction such as
		// cache="0" sets something else.
		return Utility.parseInt(layoutContext.getContextValue("cache"), 1) == 1;
	}

	public final boolean isRootLoaded() {
		return rootElement == null ? false : rootElement.hasFocusedChild();
	}

	public final boolean dispatchKeyEvent(KeyEvent event) {
		return rootElement == null ? false : rootElement.handleKeyEvent(event);
	}

	public final void onStart(Activity activity) {
		if (rootElement != null) {
			rootElement.onResume(activity);
		}
	}

	public final void onPause(Activity activity) {
		if (rootElement != null) {
			rootElement.onPause(activity);
		}
	}

	public final void onStop(Activity activity) {
		if (rootElement != null) {
			rootElement.onRelease(activity);
		}
	}

	public final void release() {
		if (rootElement != null) {
			rootElement.destroy();
			rootElement = null;
		}
		// Also evicts and recycles the cached bitmaps and drops the cache.
		layoutContext.clear();
	}

	private void applyProcessingInstructions(Document doc) {
		if (doc != null) {
			NodeList nodeList = doc.getChildNodes();

			if (nodeList == null || nodeList.getLength() <= 0) {
				return;
			}

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node != null && (node instanceof ProcessingInstruction)) {
					ProcessingInstruction pi = (ProcessingInstruction) node;
					String target = pi.getTarget();
					// Only top-level instructions with target "moli" are read, because
					// getChildNodes lists only the document's direct children.
					if (Utility.stringIsEmpty(target) || !target.equals("moli")) {
						continue;
					}

					String data = pi.getData();
					if (Utility.stringIsEmpty(data))
						continue;

					data = data.trim();
					String[] pieces = data.split("[\\s]+");
					for (String piece: pieces) {
						if (Utility.stringIsEmpty(piece) || !piece.contains("=")) {
							continue;
						}

						String[] property = piece.split("=");
						// Each name="value" piece is split at '=' and the value's first and last
						// characters are dropped as quotes, so <?moli cache="0"?> stores cache as
						// "0". A value shorter than two characters is skipped.
						if (property.length < 2 || property[1].length() < 2) {
							continue;
						}
						layoutContext.setContextValue(property[0], property[1].substring(1, property[1].length() - 1));
					}

				}
			}
		}
	}
}
