/*
 * A task button with BaseClickSprite's behaviour unchanged: a tap moving under 10 dip calls its
 * listener and plays the click sound.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.activity.GameActivity;

import org.andengine.opengl.texture.region.ITextureRegion;

/***
 * 任务精灵
 */
public class TaskSprite extends BaseClickSprite {

  public TaskSprite(GameActivity act, float pX, float pY,
      ITextureRegion mTextureRegion) {
    super(act, pX, pY, mTextureRegion);
  }

}
