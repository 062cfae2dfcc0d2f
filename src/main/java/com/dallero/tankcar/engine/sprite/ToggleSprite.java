/*
 * A square on/off switch drawn over a gray base, with a yellow layer kept fully transparent and a
 * knob whose texture shows the state. Taps arrive through an invisible ClickRectangle child
 * covering the middle 60%. Each tap flips isToggle, swaps the knob texture, plays the click sound
 * and reports the new state to the listener. Only the scene constructor builds these children, so
 * toggleOn and toggleOff need a sprite made that way.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.rectangle.ClickRectangle;
import com.dallero.tankcar.engine.scene.BaseScene;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.opengl.texture.region.ITextureRegion;

public class ToggleSprite extends BaseSprite {

  AlphaModifier mOnAlphaModifier;
  AlphaModifier mOffAlphaModifier;
  MoveModifier mOffMoveModifier;
  MoveModifier mOnMoveModifier;

  BaseSprite mMoveSprite;
  BaseSprite mOnSprite;
  BaseScene mScene;
  boolean isToggle;

  public ClickRectangle clickRectangle;

  public ToggleSprite(GameActivity act, float pX, float pY,
      ITextureRegion mTextureRegion) {
    super(act, pX, pY, mTextureRegion);
  }

  public ToggleSprite(BaseScene scene) {
    this(scene.mActivity, 0, 0, scene.getTextureRegion("avoiding_gray.png"));
    mScene = scene;
    init();
  }

  OnToggleListener mListener;

  public void setOnToggleListener(OnToggleListener listener) {
    mListener = listener;
  }

  private void init() {
    // The side is 25% of screen height: a height of 720 gives a 180 square with a 36-unit knob.
    setWidth(mScene.mScreenHeight * 0.25f);
    setHeight(getWidth());
    mOnSprite = new BaseSprite(mActivity, 0, 0, mScene.getTextureRegion("avoiding_yellow.png"));
    mMoveSprite = new BaseSprite(mActivity, 0, 0, mScene.getTextureRegion("avoiding_btnoff.png"));

    mOnSprite.setAlpha(0);
    mOnSprite.setWidth(getWidth());
    mOnSprite.setHeight(getHeight());
    mMoveSprite.setWidth(getHeight() * 0.2f);
    mMoveSprite.setHeight(mMoveSprite.getWidth());

    attachChild(mOnSprite);
    attachChild(mMoveSprite);

    // The hit area is 60% of the scaled size, 108 by 108 for a 180 side, centred on the switch.
    clickRectangle = new ClickRectangle(0, 0, this.getWidthScaled() * 0.6f,
        this.getHeightScaled() * 0.6f, mActivity.getVertexBufferObjectManager());
    clickRectangle.setPosition(getWidth() / 2, getHeight() / 2);
    clickRectangle.setAlpha(0f);
    attachChild(clickRectangle);
    // The knob stays at 30% of the width; toggling changes only its texture, never its position.
    mMoveSprite.setPosition(getWidth() * 0.3f, getHeight() / 2);
    mOnSprite.setPosition(getWidth() / 2, getHeight() / 2);

    clickRectangle.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

      @Override
      public void onClick() {
        // With no listener set, taps do nothing: state, sound and knob all stay unchanged.
        if (mListener != null) {
          mActivity.getSoundPlayManager().playClickSound();
          isToggle = !isToggle;
          if (isToggle) {
            toggleOn(true);
          } else {
            toggleOff(true);
          }
          mListener.onToggle(isToggle);
        }
      }
    });
  }

  /**
   * The argument is not read. Calling this sets the state and knob without sound or listener, for
   * example to show a starting state.
   */
  public void toggleOn(boolean toggle) {
    isToggle = true;
    mMoveSprite.setTextureRegion(mScene.getTextureRegion("avoiding_btnon.png"));
  }

  public void toggleOff(boolean toggle) {
    isToggle = false;
    mMoveSprite.setTextureRegion(mScene.getTextureRegion("avoiding_btnoff.png"));
  }

  public interface OnToggleListener {
    /**
     * The click handler ignores the returned value.
     */
    boolean onToggle(boolean ontoggle);
  }
}
