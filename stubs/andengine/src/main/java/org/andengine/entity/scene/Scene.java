// Stand-in for AndEngine's Scene: root entity with touch areas, a scene touch listener and an optional child scene.
package org.andengine.entity.scene;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.list.SmartList;

public class Scene extends Entity {
    protected SmartList<ITouchArea> mTouchAreas = new SmartList<>();
    private Scene mChildScene;
    private IOnSceneTouchListener mOnSceneTouchListener;

    /**
     * Empty in this stub, so no background is kept or drawn; AndEngine's Scene stores it and draws
     * it each frame before its children.
     */
    public void setBackground(Background pBackground) {
    }

    public void registerTouchArea(ITouchArea pTouchArea) {
        mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(ITouchArea pTouchArea) {
        return mTouchAreas.remove(pTouchArea);
    }

    public void clearTouchAreas() {
        mTouchAreas.clear();
    }

    public SmartList<ITouchArea> getTouchAreas() {
        return mTouchAreas;
    }

    public void setOnSceneTouchListener(IOnSceneTouchListener pOnSceneTouchListener) {
        mOnSceneTouchListener = pOnSceneTouchListener;
    }

    public void setChildScene(Scene pChildScene) {
        mChildScene = pChildScene;
    }

    public void clearChildScene() {
        mChildScene = null;
    }

    // Child scene first, then touch areas in registration order (first true ends it), then the listener.
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        if (mChildScene != null && mChildScene.onSceneTouchEvent(pSceneTouchEvent)) return true;
        float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
        for (int i = 0; i < mTouchAreas.size(); i++) {
            ITouchArea area = mTouchAreas.get(i);
            if (area.contains(x, y)) {
                float[] local = area.convertSceneCoordinatesToLocalCoordinates(x, y);
                if (area.onAreaTouched(pSceneTouchEvent, local[0], local[1])) return true;
            }
        }
        return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (mChildScene != null) mChildScene.onUpdate(pSecondsElapsed);
    }

    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        super.onManagedDraw(pGLState, pCamera);
        if (mChildScene != null) mChildScene.onDraw(pGLState, pCamera);
    }
}
