/*
 * Holds a pannable, zoomable layer: the outer entity covers the screen, sits at its centre and
 * carries the zoom as its scale, while one inner content entity carries the pan offset. Scroll
 * callbacks move the content by the finger delta divided by the scale. Scroll end starts an eased
 * glide, and the next scroll start cancels it. Zoom end clamps the scale into the scene's limits,
 * and getLayerX and getLayerY undo both transforms to map a screen point into content coordinates.
 */
package com.dallero.tankcar.engine.rectangle;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.scene.ProgramScene;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class ProgramEntity extends Entity {

    public float mOLayoutX;

    public float mOLayoutY;

    public float mOZeroY;

    private float mMoveX;

    private float mMoveY;

    private ProgramScene mScene;

    private GameActivity mActivity;

    public float mInitScale;

    public float mScale;


    private Entity mContentEntity;

    private MoveModifier moveModifier;


    public ProgramEntity(ProgramScene baseScene) {
        mScene = baseScene;
        mActivity = baseScene.mActivity;
        // layout is designed for a 1080 px wide screen
        int base = 1080;
        setWidth(mScene.mScreenWidth);
        setHeight(mScene.mScreenHeight);
        setPosition(mScene.mScreenWidth / 2, mScene.mScreenHeight / 2);
        mContentEntity = new Entity();
        // The scale makes a 1080-unit layout fill the screen width; a 720-wide screen gives 720 /
        // 1080 ≈ 0.667.
        mInitScale = (float) mScene.mScreenWidth / base;

        setScale(mInitScale);

        mScale = mInitScale;

        attachChild(mContentEntity);

        // These run after the scale is set and while the content is still at 0,0, so they record
        // the content coordinates of the screen's x = 0 edge and its y = height and y = 0 edges at
        // start-up; nothing refreshes them later.
        mOLayoutX = getLayerX(0);
        mOLayoutY = getLayerY(mScene.mScreenHeight);

        mOZeroY = getLayerY(0);

    }

    /**
     * Only an out-of-range scale is changed, and mScale is written only when clamping, so after an
     * in-range zoom it can differ from getScaleX().
     */
    public void onZoomFinished() {
        if (getScaleX() > mScene.MAX_ZOOM) {
            scaleToMax();
        } else if (getScaleX() < mScene.MIN_ZOOM) {
            scaleToMin();
        }
    }

    private void scaleToMax() {
        mScale = mScene.MAX_ZOOM;
        setScale(mScale);
    }

    private void scaleToMin() {
        mScale = mScene.MIN_ZOOM;
        setScale(mScale);
    }


    public void onScrollStarted() {
        mContentEntity.clearEntityModifiers();
    }

    public void onScroll(float pDistanceX, float pDistanceY) {
        mMoveX = pDistanceX;
        mMoveY = pDistanceY;
        // Dividing by the scale keeps the content under the finger: at scale 0.5 a 10-unit drag
        // moves the content 20 units. Y is subtracted, and the X scale serves both axes.
        mContentEntity.setPosition(mContentEntity.getX() + pDistanceX / getScaleX(), mContentEntity.getY() - pDistanceY / getScaleX());
    }


    public void onScrollFinished() {
        // Glides for 0.5 s with quadratic ease-out to six times the delta of the most recent
        // onScroll, not divided by the scale; a last delta of (10, 4) ends at x + 60, y - 24.
        moveModifier = new MoveModifier(0.5f, mContentEntity.getX(), mContentEntity.getY(), mContentEntity.getX() + mMoveX * 6, mContentEntity.getY() - mMoveY * 6, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
            }
        }, EaseQuadOut.getInstance());
        moveModifier.setAutoUnregisterWhenFinished(true);

        mContentEntity.registerEntityModifier(moveModifier);

    }

    public Entity getContentEntity() {
        return mContentEntity;
    }

    /**
     * Undoes scaling about the screen centre and then removes the content offset; the formula
     * reduces to W/2 + (x - W/2) / s - contentX, so with W = 1080, s = 0.5 and x = 0 it gives 540
     * - 1080 = -540 before the offset.
     */
    public float getLayerX(float screenX) {
        float scaleOffset = getScaleX() * screenX - mScene.mScreenWidth / 2 * getScaleX() + mScene.mScreenWidth / 2;
        float scaleW = screenX - scaleOffset;
        float scaleWidth = scaleW / getScaleX();
        return screenX + scaleWidth - mContentEntity.getX();
    }

    /**
     * Same conversion as getLayerX along the height, still using the X scale.
     */
    public float getLayerY(float screenY) {
        float scaleOffset = getScaleX() * screenY - mScene.mScreenHeight / 2 * getScaleX() + mScene.mScreenHeight / 2;
        float scaleH = screenY - scaleOffset;
        float scaleHeight = scaleH / getScaleX();
        return screenY + scaleHeight - mContentEntity.getY();
    }

}
