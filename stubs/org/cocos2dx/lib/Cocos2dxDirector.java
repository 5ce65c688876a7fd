package org.cocos2dx.lib;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Stand-in for the Cocos2d-x director and the app's native scene library (neither is here): it
 * keeps the stack of running scenes by key and the last data and image handed to each requested
 * item, and draws nothing. A scene that is run enters at once: as the native side does through
 * JNI, the director calls the activity's OnNativeEvent by name on the GL thread with event 20 and
 * the enter states 1 (enter) and 2 (enter finished).
 */
public final class Cocos2dxDirector {
	/** The engine version reported to the app: the newest one that the app's code tests for. */
	public static final int VERSION = 201610270;

	private static final ArrayList<Integer> runningScenes = new ArrayList<Integer>();
	private static final SparseArray<String> handedData = new SparseArray<String>();

	private Cocos2dxDirector() {
	}

	public static boolean runScene(final Cocos2dxActivity activity, final int sceneKey) {
		synchronized (runningScenes) {
			runningScenes.add(sceneKey);
		}
		for (final int state : new int[] {1, 2}) {
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						activity.getClass().getMethod("OnNativeEvent", int.class, int.class, int.class, int.class)
								.invoke(activity, 20, state, 0, sceneKey);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			});
		}
		return true;
	}

	public static void endScene(int sceneKey) {
		synchronized (runningScenes) {
			runningScenes.remove(Integer.valueOf(sceneKey));
		}
	}

	public static int getRunningSceneKey() {
		synchronized (runningScenes) {
			return runningScenes.isEmpty() ? -1 : runningScenes.get(runningScenes.size() - 1);
		}
	}

	/** Scenes change at once here, so the director is never busy, nor loading. */
	public static boolean isBusy() {
		return false;
	}

	/** Takes the data of a requested item; 0 is the engine's answer for data it took. */
	public static int dataReady(int itemId, String data) {
		synchronized (handedData) {
			handedData.put(itemId, data);
		}
		return 0;
	}

	public static void imageReady(int itemId, String imagePath) {
		synchronized (handedData) {
			handedData.put(itemId, imagePath);
		}
	}

	/** The data or image path last handed for an item, or null. */
	public static String getHanded(int itemId) {
		synchronized (handedData) {
			return handedData.get(itemId);
		}
	}

	/** Calls that only change what is drawn: the stand-in draws nothing. */
	public static void draw() {
	}
}
