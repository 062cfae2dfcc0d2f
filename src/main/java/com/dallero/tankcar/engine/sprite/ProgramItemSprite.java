/*
 * A plain sprite sized to its texture region, adding nothing to BaseSprite and handling no touches
 * of its own.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.activity.GameActivity;

import org.andengine.opengl.texture.region.ITextureRegion;

public class ProgramItemSprite extends BaseSprite {

  public ProgramItemSprite(GameActivity act, float pX, float pY,
      ITextureRegion mTextureRegion) {
    super(act, pX, pY, mTextureRegion);
  }
}
