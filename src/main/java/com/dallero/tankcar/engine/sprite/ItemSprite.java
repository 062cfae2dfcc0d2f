/*
 * An item icon built on TouchSprite, with an overlay sprite from disableRegion attached hidden.
 * Callers size and show the overlay, and an int menu value rides along for their use.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.activity.GameActivity;

import org.andengine.opengl.texture.region.ITextureRegion;

/**
 * 道具精灵
 */
public class ItemSprite extends TouchSprite {

  public ItemSprite(GameActivity act, float pX, float pY,
                    ITextureRegion mTextureRegion, ITextureRegion disableRegion) {
    super(act, pX, pY, mTextureRegion);
    disableSprite = new BaseSprite(act, 0, 0, disableRegion);
    attachChild(disableSprite);
    disableSprite.setVisible(false);
  }

  public int menu;

  public void setMenu(int menu) {
    this.menu = menu;
  }

  public int getMenu() {
    return menu;
  }

  private BaseSprite disableSprite;

  public void setDisableSpriteSize(float w, float h) {
    disableSprite.setWidth(w);
    disableSprite.setHeight(h);
    // Puts the overlay's centre at (w/2, h/2), the middle of a parent of that size.
    disableSprite.setPosition(w / 2, h / 2);
  }

  public void setDisableSpriteVisible(boolean visible) {
    // Only the overlay's visibility changes; touch handling stays governed by TouchSprite's
    // setEnable.
    disableSprite.setVisible(visible);
  }
}
