/*
 * A press-and-release sprite. Touch-down plays the click sound and calls onTouch, and touch-up
 * calls onDisableTouch if a down was seen. The public isTouch flag is shared with
 * onDisableTouchOnFullScreen, which ends a press from outside. onTouchDown fires a press from
 * code, and setEnable(false) makes the sprite decline touches.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.activity.GameActivity;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.DrawType;

/**
 * 可触摸的精灵
 */
public class TouchSprite extends Sprite {

  GameActivity mActivity;
  private boolean mEnable = true;

  public TouchSprite(GameActivity act, float pX, float pY,
      ITextureRegion mTextureRegion) {
    super(pX, pY, mTextureRegion.getWidth(), mTextureRegion.getHeight(),
        mTextureRegion, act.getVertexBufferObjectManager(), DrawType.STATIC);
    mActivity = act;
  }

  public interface OnTouchSpriteListener {
    /**
     * 当触摸时调用
     */
    void onTouch();

    /**
     * 停止触摸时调用
     */
    void onDisableTouch();

  }

  public boolean isTouch;

  public OnTouchSpriteListener mListener;

  public void setOnTouchSpriteListener(OnTouchSpriteListener listener) {
    mListener = listener;
  }

  /**
   * Fires the press without setting isTouch, so no later up or full-screen stop reports
   * onDisableTouch for it.
   */
  public void onTouchDown() {
    if (this.isVisible()
        && this.getParent().isVisible()
        && mEnable) {
      if (mListener != null) {
        mActivity.getSoundPlayManager().playClickSound();
        mListener.onTouch();
      }
    }
  }

  @Override
  public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
      float pTouchAreaLocalX, float pTouchAreaLocalY) {
    // Hidden or disabled returns false, so events pass to other touch areas. Disabling mid-press
    // declines the up and leaves isTouch set until onDisableTouchOnFullScreen.
    if (this.isVisible()
        && this.getParent().isVisible() && mEnable) {
      int action = pSceneTouchEvent.getAction();
      switch (action) {
        case TouchEvent.ACTION_DOWN:
          if (mListener != null) {
            // The sound plays only when a listener is set.
            mActivity.getSoundPlayManager().playClickSound();
            mListener.onTouch();
          }
          isTouch = true;
          break;
        case TouchEvent.ACTION_UP:
          if (isTouch) {
            if (mListener != null) {
              mListener.onDisableTouch();
            }
          }
          isTouch = false;
          break;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * 针对全屏的触发，立即停止触摸
   */
  public void onDisableTouchOnFullScreen() {
    // The guard ensures each press reports onDisableTouch at most once, whichever comes first, the
    // release or the full-screen stop.
    if (isTouch) {
      if (mListener != null) {
        mListener.onDisableTouch();
      }
      isTouch = false;
    }
  }

  public void setEnable(boolean enable) {
    mEnable = enable;
  }

  public boolean getEnable() {
    return mEnable;
  }
}
