/*
 * Builds one level cell for the level choice scene: a background frame registered as a scene touch
 * area, the level picture and a caption. The whole cell is scaled so the frame fills 70% of screen
 * height. setData compares the level's code (chapter id times 100 plus level id) with the saved
 * progress. Earlier levels and the current one get the open frame, and the current one also bobs
 * up and down. Later levels get the lock frame drawn over the picture and are marked not
 * clickable. resetBg repeats only the frame choice.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.engine.scene.LevelChooseScene;
import com.dallero.tankcar.model.Chapter;
import com.dallero.tankcar.model.Level;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;

/**
 * 关卡Entity
 */
public class LevelEntity extends Entity {

  private float mScale;
  private BaseSprite mSprite;
  public BaseSprite mBgSprite;
  private Text mText;
  public boolean clickAble;
  public Level mLevel;
  public Chapter mChapter;
  private LevelChooseScene mScene;

  public LevelEntity(LevelChooseScene scene) {
    mScene = scene;
    init();
  }

  private void init() {
    mBgSprite = new BaseSprite(mScene.mActivity, 0, 0,
        mScene.getTextureRegion("check_active.png"));
    mBgSprite.setZIndex(10);
    mSprite = new BaseSprite(mScene.mActivity, 0, 0,
        mScene.getTextureRegion("check0_0.png"));
    mSprite.setZIndex(15);
    mText = new Text(0, 0, mScene.mFont14, "", 50,
        mScene.mActivity.getVertexBufferObjectManager());
    mText.setZIndex(15);
    mBgSprite.setPosition(0, 0);
    mSprite.setPosition(0, 30);
    mText.setPosition(0, -90);
    attachChild(mBgSprite);
    attachChild(mSprite);
    attachChild(mText);
    mScene.registerTouchArea(mBgSprite);

    /*** 计算缩放 ***/
    mScale = mScene.mScreenHeight * 0.7f / mBgSprite.getHeight();
    setScale(mScale);
  }

  public void toClickBg() {
    mBgSprite.setTextureRegion(mScene.getTextureRegion("check_active.png"));
  }

  public void resetBg() {
    int process = mScene.mActivity.getChapterManager().getProgress();
    // Ids are 0-based here: chapter 1, level 4 gives 104. With progress 104 that level is current,
    // 103 is done and 105 is locked.
    int levelProcess = mChapter.getId() * 100 + mLevel.getId();
    if (levelProcess < process) {
      mBgSprite.setTextureRegion(mScene.getTextureRegion("check_bg.png"));
    } else if (levelProcess == process) {
      mBgSprite.setTextureRegion(mScene.getTextureRegion("check_bg.png"));
    } else {
      mBgSprite.setTextureRegion(mScene.getTextureRegion("check_lock.png"));
    }
  }

  public void setData(Chapter chapter, Level level) {

    mLevel = level;
    mChapter = chapter;
    // Ids are shown 1-based, since the int sum runs before the string join: chapter 0, level 2,
    // title "X" reads "1.3X".
    mText.setText(chapter.getId() + 1 + "." + (level.getId() + 1) + level.getTitle());
    TextureRegion region = mScene.getTextureRegion("check" + chapter.getId() + "_" + level.getId() + ".png");
    mSprite.setTextureRegion(region);
    mSprite.setWidth(region.getWidth());
    mSprite.setHeight(region.getHeight());
    mSprite.setPosition(0, 30);
    int process = mScene.mActivity.getChapterManager().getProgress();
    int levelProcess = chapter.getId() * 100 + level.getId();

    clickAble = true;
    // Old modifiers are cleared so a reused cell stops bobbing when it no longer holds the current
    // level.
    this.clearEntityModifiers();
    if (levelProcess < process) {
      mBgSprite.setTextureRegion(mScene.getTextureRegion("check_bg.png"));
      mBgSprite.setZIndex(10);
      mSprite.setZIndex(15);
      mText.setZIndex(16);
    } else if (levelProcess == process) {
      mBgSprite.setTextureRegion(mScene.getTextureRegion("check_bg.png"));
      mBgSprite.setZIndex(10);
      mSprite.setZIndex(15);
      mText.setZIndex(16);

      LoopEntityModifier loopEntity = new LoopEntityModifier(
          new SequenceEntityModifier(new MoveByModifier(1, 0, ScreenUtils.dip2px(10)),
              new MoveByModifier(1, 0, -ScreenUtils.dip2px(10))));
      this.registerEntityModifier(loopEntity);

    } else {
      mBgSprite.setTextureRegion(mScene.getTextureRegion("check_lock.png"));
      // The lock frame takes a higher z index than the picture and caption, so it covers them.
      mBgSprite.setZIndex(15);
      mSprite.setZIndex(10);
      mText.setZIndex(11);
      clickAble = false;
    }
    // Applies the new z indexes; without this, the draw order stays the attach order.
    sortChildren();
  }

  public float getCellWidth() {
    // Reports 85% of the scaled frame width, not the full width.
    return mBgSprite.getWidth() * 0.85f * mScale;
  }

  public float getCellHeight() {
    return mBgSprite.getHeight() * mScale;
  }
}
