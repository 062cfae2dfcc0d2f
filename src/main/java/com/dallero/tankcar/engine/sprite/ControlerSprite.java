/*
 * A control button that adds nothing to BaseClickSprite: taps follow the same under-10-dip rule
 * and play the click sound.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.activity.GameActivity;

import org.andengine.opengl.texture.region.ITextureRegion;

/**
 * 控制方面
 */
public class ControlerSprite extends BaseClickSprite {

  public ControlerSprite(GameActivity act, float pX, float pY,
                         ITextureRegion mTextureRegion) {
    super(act, pX, pY, mTextureRegion);
  }
}
