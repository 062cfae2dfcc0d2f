/*
 * Builds one chapter card for the task scene: a clickable chapter picture with a status panel 200
 * units above it, which holds the title, a pass label and a level counter. setData reads the saved
 * progress from the chapter manager and picks the unlocked or locked picture and one of three
 * panel textures. It shows at most one of the two labels. The constructor runs init, so setData
 * can be called right away and again to reuse the card.
 */
package com.dallero.tankcar.engine.sprite;

import com.dallero.tankcar.R;
import com.dallero.tankcar.core.Colors;
import com.dallero.tankcar.engine.scene.TaskScene;
import com.dallero.tankcar.model.Chapter;

import org.andengine.entity.Entity;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.adt.align.HorizontalAlign;

/**
 * 剧情精灵
 */
public class ChapterSprite  extends Entity {

  BaseClickSprite mSprite;
  BaseSprite tipSprite;
  TaskScene mTaskScene;
  Text titleText;
  Text passText;
  Text tipText;

  public ChapterSprite(TaskScene scene) {
    mTaskScene = scene;
    init();
  }

  private void init() {
    mSprite = new BaseClickSprite(mTaskScene.mActivity, 0, 0, mTaskScene.getTextureRegion("story_level1_on.png"));
    tipSprite = new BaseSprite(mTaskScene.mActivity, 0, 0, mTaskScene.getTextureRegion("story_doing.png"));
    // The title wraps by letters at width 160 and holds up to 100 characters; tipText holds up to
    // 50.
    titleText = new Text(0, 0, mTaskScene.mFont14, "", 100, new TextOptions(AutoWrap.LETTERS, 160, HorizontalAlign.CENTER), mTaskScene.mActivity.getVertexBufferObjectManager());
    passText = new Text(0, 0, mTaskScene.mFont14, mTaskScene.mActivity.getString(R.string.string_211), mTaskScene.mActivity.getVertexBufferObjectManager());
    passText.setColor(Colors.Green);
    tipText = new Text(0, 0, mTaskScene.mFont12, "", 50, mTaskScene.mActivity.getVertexBufferObjectManager());
    tipText.setColor(Colors.YellowColor);
    attachChild(mSprite);
    attachChild(tipSprite);
    tipSprite.attachChild(titleText);
    tipSprite.attachChild(passText);
    tipSprite.attachChild(tipText);
    tipSprite.setPosition(0, 200);
    passText.setPosition(105, 155);
    tipText.setPosition(tipSprite.getWidth() / 2, tipSprite.getHeight() / 2 - 25);
  }

  /**
   * The hit test covers only the chapter picture, not the status panel.
   */
  public boolean hasContain(float x, float y) {
    return mSprite.contains(x,y);
  }

  public void setData(int chapterid) {
    // chapterid is 1-based: chapter 1 reads list index 0, so 0 or a value past the list size
    // throws.
    Chapter chapter =  mTaskScene.mActivity.getChapterManager().getChapters().get(chapterid - 1);
    // 设置标题
    String title = chapter.getTitle();
    titleText.setText(title);
    titleText.setPosition(tipSprite.getWidth() / 2 - 30, 120);

    ITextureRegion region = null;
    // Both labels are hidden first so a reused card never keeps the previous chapter's label.
    tipText.setVisible(false);
    passText.setVisible(false);
    int process = mTaskScene.mActivity.getChapterManager().getProgress();

    // Progress counts 100 per chapter. With progress 215 and chapterid 3, 215 >= 200 unlocks it,
    // and 215 - 200 = 15 < 100 means in progress with 15 levels done. With chapterid 2, 215 - 100
    // = 115 >= 100 means passed.
    if (process >= (chapterid - 1) * 100) {
      region = mTaskScene.getTextureRegion("story_level" + chapterid + "_on.png");

      if (process - (chapterid - 1) * 100 >= 100) {
        //说明本章节过了
        tipSprite.setTextureRegion(mTaskScene.getTextureRegion("story_done.png"));
        passText.setVisible(true);
      } else {
        tipSprite.setTextureRegion(mTaskScene.getTextureRegion("story_doing.png"));
        tipText.setVisible(true);
        // Inside this branch the difference from (chapterid-1)*100 lies from 0 to 99, so progress
        // % 100 gives the same count.
        int donelevelnum = process % 100;
        int totallevelnum = chapter.getLevels().size();
        tipText.setText(donelevelnum + "/" + totallevelnum + mTaskScene.mActivity.getString(R.string.string_212));
      }
    } else {
      //未开启
      region = mTaskScene.getTextureRegion("story_level" + chapterid + "_off.png");
      tipSprite.setTextureRegion(mTaskScene.getTextureRegion("story_donot.png"));
    }

    mSprite.setTextureRegion(region);
    // setTextureRegion keeps the old size, so the sprite is resized to the on or off texture just
    // set.
    mSprite.setWidth(region.getWidth());
    mSprite.setHeight(region.getHeight());
    // The first chapter's picture sits 30 units lower on y than the others.
    if (chapterid == 1) {
      mSprite.setPosition(0, mSprite.getHeight() / 2 - 30);
    } else {
      mSprite.setPosition(0, mSprite.getHeight() / 2);
    }
  }

  public float getAllWidth() {
    return tipSprite.getWidth();
  }

  /**
   * Adds the panel's 200 offset to half its height; the width reports only the panel.
   */
  public float getAllHeight() {
    return 200 + tipSprite.getHeight() / 2;
  }
}
