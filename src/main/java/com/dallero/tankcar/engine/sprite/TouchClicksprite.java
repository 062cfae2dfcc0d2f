/*
 * Tells a tap from a drag. A down records the local start point and reports onTouchDown. A move
 * more than 10 units from that point marks the gesture as moved and reports onMove. An up reports
 * onClick for an unmoved gesture, or onDisTouch for a moved one. While the sprite or its parent is
 * hidden, events are declined.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.util.NumberUtil;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;

public class TouchClicksprite extends BaseSprite {

  public TouchClicksprite(GameActivity act, float pX, float pY,
                         ITextureRegion mTextureRegion) {
    super(act, pX, pY, mTextureRegion);
  }

  protected boolean isTouch;
  private float mFromX;
  private float mFromY;
  private float mToX;
  private float mToY;
  private boolean moved;

  private OnTouchClickListener mListener;

  public void setListener(OnTouchClickListener listener) {
    mListener = listener;
  }

  public interface OnTouchClickListener {
    void onClick();

    void onTouchDown();

    void onDisTouch();

    void onMove();
  }

  @Override
  public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                               float pTouchAreaLocalX, float pTouchAreaLocalY) {
    if (isVisible()
        && this.getParent().isVisible()) {
      int action = pSceneTouchEvent.getAction();
      switch (action) {
        case TouchEvent.ACTION_DOWN:
          isTouch = true;
          mFromX = pTouchAreaLocalX;
          mFromY = pTouchAreaLocalY;
          moved = false;
          if (mListener != null) {
            mListener.onTouchDown();
          }
          break;
        case TouchEvent.ACTION_MOVE:
          if (isTouch) {
            mToX = pTouchAreaLocalX;
            mToY = pTouchAreaLocalY;
            if (mListener != null) {
              double distance = NumberUtil.getDistance(mFromX, mFromY, mToX,
                  mToY);
              // 10 is raw local units, not dip. From (0,0), a move to (6,8) is exactly 10 and
              // still a tap, while (9,8) is about 12.04 and sets moved. Moved then stays set even
              // if the finger returns.
              if (distance > 10) {
                moved = true;
                mListener.onMove();
              }
            }
          }
          break;
        case TouchEvent.ACTION_UP:
          if (isTouch) {
            if (mListener != null) {
              if (!moved) {
                mListener.onClick();
              } else {
                mListener.onDisTouch();
              }
            }
          }
          // Both flags are reset on every up, so the next gesture starts clean.
          isTouch = false;
          moved = false;
          break;
      }
    } else {
      return false;
    }
    return true;
  }
}
