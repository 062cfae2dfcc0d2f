/*
 * Switches the engine between scenes and keeps a stack of earlier scenes, so back() can return to
 * them in reverse order. loadScene resets the camera zoom, shows the new scene and pushes the old
 * one unless isFinish is true. It may then unload the old scene's resources before notifying the
 * listener. getCurrentScene reports the last scene shown by either call.
 */
package com.dallero.tankcar.manager;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.scene.BaseScene;

import java.util.ArrayList;

public class SceneManager {
	GameActivity mGameActivity;
	ArrayList<BaseScene> mPreScenes;
	BaseScene mCurrentScene;

	public interface OnLoadSceneListener {
		public void onLoadComplete();
	}

	public SceneManager(GameActivity activity) {
		mGameActivity = activity;
		mPreScenes = new ArrayList<BaseScene>();
	}

	public void loadScene(BaseScene from, BaseScene to,
			boolean isUnloadResource, OnLoadSceneListener pListener) {
		loadScene(from, to, isUnloadResource, false, pListener);
	}

	public void loadScene(BaseScene from, BaseScene to,
			boolean isUnloadResource, boolean isFinish,
			OnLoadSceneListener pListener) {
		mGameActivity.getZoomCamera().setZoomFactor(1);
		mGameActivity.getEngine().setScene(to);
		if (!isFinish)
			mPreScenes.add(from);

		System.gc();

		if (isUnloadResource) {
			from.unloadResource();
		}
		if (pListener != null)
			pListener.onLoadComplete();
		mCurrentScene = to;
	}

	/**
	 * Does nothing when the stack is empty; otherwise it shows the most recent scene and pops it.
	 */
	public void back() {
		if (mPreScenes.size() != 0) {
			BaseScene prescene = mPreScenes.get(mPreScenes.size() - 1);
			mGameActivity.getEngine().setScene(prescene);
			mCurrentScene = prescene;
			mPreScenes.remove(mPreScenes.size() - 1);
			System.gc();
		}
	}

	public BaseScene getCurrentScene() {
		return mCurrentScene;
	}

}
