/*
 * Turns a sprite into a tap button. A touch-down inside the sprite records its local point. The
 * matching touch-up fires the registered click listener and the activity's click sound, but only
 * if the finger moved less than 10 dip in between. While the sprite or its parent is hidden,
 * touches are reported as unhandled.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.util.NumberUtil;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;

/**
 * 可点击的精灵
 */
public class BaseClickSprite extends BaseSprite {

  protected boolean isTouch;

  public BaseClickSprite(GameActivity act, float pX, float pY,
                         ITextureRegion mTextureRegion) {
    super(act, pX, pY, mTextureRegion);
  }

  private float mFromX;
  private float mFromY;
  private float mToX;
  private float mToY;

  private OnShapeClickListener mListener;

  public void setOnClickListener(OnShapeClickListener listener) {
    mListener = listener;
  }

  public interface OnShapeClickListener {
    void onClick();
  }

  @Override
  public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                               float pTouchAreaLocalX, float pTouchAreaLocalY) {
    // A sprite with no parent still reacts. Returning false when hidden leaves the event free for
    // other touch areas.
    if (isVisible()
        && (getParent() == null || (getParent() != null && getParent()
        .isVisible()))) {
      int action = pSceneTouchEvent.getAction();
      switch (action) {
        case TouchEvent.ACTION_DOWN:
          isTouch = true;
          mFromX = pTouchAreaLocalX;
          mFromY = pTouchAreaLocalY;
          break;
        case TouchEvent.ACTION_UP:
          if (isTouch) {
            mToX = pTouchAreaLocalX;
            mToY = pTouchAreaLocalY;
            if (mListener != null) {
              double distance = NumberUtil.getDistance(mFromX, mFromY, mToX,
                  mToY);
              // Example: a down at (20,20) and an up at (26,28) are 10 px apart, so this counts as
              // a click only if 10 dip converts to more than 10 px on the device.
              if (distance < ScreenUtils.dip2px(10)) {
                mListener.onClick();
                mActivity.getSoundPlayManager().playClickSound();
              }
            }
          }
          // Cleared on every up, so an up with no down on this sprite never clicks; move events
          // change nothing but are still reported handled.
          isTouch = false;
          break;
      }
    } else {
      return false;
    }
    return true;
  }
}
