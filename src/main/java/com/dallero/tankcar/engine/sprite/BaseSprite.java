/*
 * Base for the game's sprites: it sizes the sprite to its texture region, draws with the
 * activity's vertex buffer manager as static geometry, and keeps the activity so subclasses can
 * reach its managers.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.activity.GameActivity;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.DrawType;

/**
 * 基础精灵
 */
public class BaseSprite extends Sprite {

  public boolean touchAble = true;
  public GameActivity mActivity;

  public BaseSprite(GameActivity act, float pX, float pY,
                    ITextureRegion mTextureRegion) {
    super(pX, pY, mTextureRegion.getWidth(), mTextureRegion.getHeight(),
        mTextureRegion, act.getVertexBufferObjectManager(), DrawType.STATIC);
    mActivity = act;
  }
}
