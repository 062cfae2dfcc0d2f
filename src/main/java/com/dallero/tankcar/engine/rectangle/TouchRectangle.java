/*
 * Turns a rectangle into a hold button: a press plays the click sound and reports onTouch, and the
 * matching release reports onDisableTouch. isTouch tracks whether a press is open.
 * onDisableTouchOnFullScreen closes an open press from outside, and setEnable turns touch handling
 * off without hiding the rectangle.
 */
package com.dallero.tankcar.engine.rectangle;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.sprite.TouchSprite;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TouchRectangle extends Rectangle {

    public boolean isTouch;

    public TouchSprite.OnTouchSpriteListener mListener;

    private boolean mEnable = true;

    GameActivity mActivity;

    public TouchRectangle(GameActivity mActivity, final float pX, final float pY, final float pWidth, final float pHeight, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
        this.mActivity = mActivity;
    }

    public void setOnTouchSpriteListener(TouchSprite.OnTouchSpriteListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // getParent() is dereferenced, so the rectangle must be attached before it gets touches.
        // While disabled, a release is ignored and isTouch stays set until
        // onDisableTouchOnFullScreen runs.
        if (!isVisible() || !getParent().isVisible() || !mEnable) {
            return false;
        }
        int action = pSceneTouchEvent.getAction();

        switch (action) {
            case TouchEvent.ACTION_DOWN:
                if (mListener != null) {
                    // The sound plays only when a listener exists, but the press is recorded
                    // either way.
                    mActivity.getSoundPlayManager().playClickSound();
                    mListener.onTouch();
                }
                isTouch = true;

                break;
            case TouchEvent.ACTION_UP:
                // The isTouch check stops a release with no prior press, or a second release, from
                // reporting.
                if (isTouch && mListener != null) {
                    mListener.onDisableTouch();
                }
                isTouch = false;
                break;
        }

        // Moves and other actions are consumed without effect.
        return true;
    }

    /**
     * Repeated calls report at most once per press, because isTouch is cleared after reporting.
     */
    public void onDisableTouchOnFullScreen() {
        if(isTouch){
            if (mListener != null) {
                mListener.onDisableTouch();
            }
            isTouch = false;
        }
    }

    public void setEnable(boolean value) {
        mEnable = value;
    }

    public boolean getEnable() {
        return mEnable;
    }
}
