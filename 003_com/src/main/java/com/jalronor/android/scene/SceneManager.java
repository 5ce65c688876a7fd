package com.jalronor.android.scene;

import android.os.Bundle;

import com.jalronor.android.activity.Cocos2dRootActivity;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxDirector;

/**
 * Keeps the scenes of the scene-mode home (Cocos2dRootActivity) by key, in the order they were
 * opened, the last being the current one, and passes the scenes' calls on to the engine that draws
 * them (org.cocos2dx.lib.Cocos2dxDirector).
 */
public final class SceneManager {
	public static final SceneManager instance = new SceneManager();

	private Cocos2dRootActivity rootActivity;
	private final ArrayList<BaseScene> scenes = new ArrayList<BaseScene>();

	private SceneManager() {
	}

	public void setActivity(Cocos2dRootActivity activity) {
		rootActivity = activity;
	}

	public Cocos2dRootActivity getRootActivity() {
		return rootActivity;
	}

	/** Adds the scene on top and has the engine open it. */
	public void showScene(BaseScene scene) {
		synchronized (scenes) {
			scenes.add(scene);
		}
		scene.openScene(null, 0);
	}

	public void removeScene(BaseScene scene) {
		synchronized (scenes) {
			scenes.remove(scene);
		}
		Cocos2dxDirector.endScene(scene.getSceneId());
		scene.onDestroy();
	}

	public void closeScene(int sceneKey) {
		BaseScene scene = getScene(sceneKey);
		if (scene != null) {
			removeScene(scene);
		}
	}

	/** Closes every scene above the index scene. */
	public void clearScenes() {
		BaseScene scene;
		while ((scene = getCurrentScene()) != null && !(scene instanceof IndexScene)) {
			removeScene(scene);
		}
	}

	public BaseScene getScene(int sceneKey) {
		synchronized (scenes) {
			for (BaseScene scene : scenes) {
				if (scene.getSceneId() == sceneKey) {
					return scene;
				}
			}
		}
		return null;
	}

	public BaseScene getCurrentScene() {
		synchronized (scenes) {
			return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
		}
	}

	public IndexScene getIndexScene() {
		synchronized (scenes) {
			for (BaseScene scene : scenes) {
				if (scene instanceof IndexScene) {
					return (IndexScene) scene;
				}
			}
		}
		return null;
	}

	/** Resumes the current scene and hands it the extras of a new intent, if any. */
	public void resume(Bundle extras) {
		BaseScene scene = getCurrentScene();
		if (scene != null) {
			scene.onResume();
			if (extras != null) {
				scene.handleTransfer(extras);
			}
		}
	}

	public void pause() {
		BaseScene scene = getCurrentScene();
		if (scene != null) {
			scene.onPause();
		}
	}

	public void destroy() {
		BaseScene scene;
		while ((scene = getCurrentScene()) != null) {
			removeScene(scene);
		}
		rootActivity = null;
	}

	public int getVersionCode() {
		return Cocos2dxDirector.VERSION;
	}

	public int GetRunningSceneKey() {
		return Cocos2dxDirector.getRunningSceneKey();
	}

	public boolean isBusy() {
		return Cocos2dxDirector.isBusy();
	}

	public boolean isLoaded() {
		return Cocos2dxDirector.isBusy();
	}

	public boolean OpenScene(String sceneName, int sceneKey) {
		return rootActivity != null && Cocos2dxDirector.runScene(rootActivity, sceneKey);
	}

	public boolean OpenSceneWithTile(String sceneName, String tile, int sceneKey) {
		return OpenScene(sceneName, sceneKey);
	}

	public boolean OpenSceneWithTitleAndCategoryType(String sceneName, String tile, int categoryType, int sceneKey) {
		return OpenScene(sceneName, sceneKey);
	}

	public int DataReady(long sessionId, int itemId, int collectionIndex, int dataType, String data, int hasMore) {
		return Cocos2dxDirector.dataReady(itemId, data);
	}

	public void ImageReady(int itemId, int collectionIndex, int dataType, int index, String imagePath) {
		Cocos2dxDirector.imageReady(itemId, imagePath);
	}

	public void KeyActionUp(int action) {
		Cocos2dxDirector.draw();
	}

	public void ShowVideoListImages() {
		Cocos2dxDirector.draw();
	}

	public void showWaitingView(int sceneKey, int show) {
		Cocos2dxDirector.draw();
	}

	public void updateBtnInfo(int buttonId, String title, String url) {
		Cocos2dxDirector.draw();
	}

	public void updateVideoCollectionItem(int state, int percent, int episode) {
		Cocos2dxDirector.draw();
	}
}
