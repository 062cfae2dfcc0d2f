/*
 * Shows one chapter's levels as a sideways-scrolling strip of LevelEntity cells and opens a
 * StoryScene for the cell the player taps. An invisible full-screen clipRectangle takes the
 * touches. A press picks and highlights a cell, and a drag moves mScrollRectangle, which holds the
 * cells, with the finger. On release the tap fires if the finger stayed within 10 units, and
 * move() then eases the strip back inside its bounds. setChapter builds the cells after
 * construction. Each frame the chapter progress is compared with the last value seen, so the cells
 * reload when it changes.
 */
package com.dallero.tankcar.engine.scene;

import android.graphics.Typeface;
import android.opengl.GLES20;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.core.Colors;
import com.dallero.tankcar.engine.sprite.LevelEntity;
import com.dallero.tankcar.model.Chapter;
import com.dallero.tankcar.util.ScreenUtils;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class LevelChooseScene extends BaseScene {
	Chapter mChapter;
	private Text mTitleText;
	public Font mFont22;

	public Font mFont14;
	private Rectangle mScrollRectangle;
	private Rectangle clipRectangle;
	/**
	 * Finger x where the current press started, in clipRectangle's local coordinates.
	 */
	private float mFromX;
	/**
	 * Strip x when the press started; drag and release targets are this plus the finger's offset
	 * from mFromX.
	 */
	private float mStartX;
	/**
	 * Cell hit by the current press, or null when the press started on empty space.
	 */
	private LevelEntity mTouchLevelEntity;
	private int preProgress;
	/**
	 * True while the current press still counts as a tap; cleared once the drag passes 10 units.
	 */
	private boolean touchDown;
	private ArrayList<LevelEntity> levelEntities = new ArrayList<LevelEntity>();
	private MoveXModifier moveModifier;
	/**
	 * True from the start of move() until its MoveXModifier finishes; while set, the scene touch
	 * listener does not re-clamp.
	 */
	boolean moveing;

	public LevelChooseScene(GameActivity act) {
		super(act, "common", "levelchoose");
		init();
	}

	/**
	 * Fonts are loaded first because initContent builds the title Text with mFont22.
	 */
	private void init() {
		loadFond();
		initUI();
	}

	private void initUI() {
		initBgUI();
		initContent();
		initTopUI();
		// Registering clipRectangle routes touches to its onAreaTouched; it covers the whole
		// screen at alpha 0, so it is invisible but still hit.
		registerTouchArea(clipRectangle);
	}

	private void loadFond() {
		// mFont22 is 22 dp converted with dip2px, while mFont14 below uses a fixed size of 28 with
		// no density conversion.
		mFont22 = FontFactory.create(mActivity.getFontManager(),
				mActivity.getTextureManager(), 1024, 512, Typeface.create(
						Typeface.DEFAULT, Typeface.NORMAL), ScreenUtils
						.dip2px(22), Color.WHITE_ABGR_PACKED_INT);
		mFont22.load();
		mFont14 = FontFactory.create(mActivity.getFontManager(),
				mActivity.getTextureManager(), 1024, 512, Typeface.create(
						Typeface.DEFAULT, Typeface.NORMAL), 28,
				Color.WHITE_ABGR_PACKED_INT);
		mFont14.load();
	}

	@Override
	public void onBack() {
		super.onBack();
		// Expects the scene that is current after going back to be a TaskScene and refreshes it;
		// any other scene type makes the cast throw.
		TaskScene pScene = (TaskScene) mActivity.getSceneManager().getCurrentScene();
		pScene.refreshData();
	}
	
	private void initContent() {
		mBgSprite.setTextureRegion(getTextureRegion("story_bg.png"));
		// The Text can hold at most 100 characters; its content is set in setChapter.
		mTitleText = new Text(0, 0, mFont22, "", 100, mActivity
				.getVertexBufferObjectManager());
		mTitleText.setColor(Colors.YellowColor);
		this.attachChild(mTitleText);

		clipRectangle = new Rectangle(0, 0, mScreenWidth, mScreenHeight,
				mActivity.getVertexBufferObjectManager()) {
			@Override
			protected void onManagedDraw(GLState pGL, Camera pCamera) {
				// clip the scrolling content to the screen area
				pGL.pushModelViewGLMatrix();
				pGL.enableScissorTest();
				GLES20.glScissor(0, 0, mScreenWidth, mScreenHeight);
				super.onManagedDraw(pGL, pCamera);
				pGL.disableScissorTest();
				pGL.popModelViewGLMatrix();
			}

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// Press: remember the hit cell, the finger x and the strip x, and mark the
					// press as a tap; addEffect then highlights the cell.
					mTouchLevelEntity = getTouchLevelEntity(pTouchAreaLocalX,
							pTouchAreaLocalY);
					touchDown = true;
					mFromX = pTouchAreaLocalX;
					mStartX = mScrollRectangle.getX();
					addEffect();
					break;
				case TouchEvent.ACTION_MOVE:
					// Example: a press at x 300 with the strip at 500, finger now at 260, gives
					// dis -40, which cancels the tap, and the strip follows to 460.
					float dis = pTouchAreaLocalX - mFromX;
					float toX = mStartX + dis;
					// a drag beyond the threshold cancels the pending click
					if (Math.abs(dis) > 10) {
						touchDown = false;
						if (mTouchLevelEntity != null) {
							mTouchLevelEntity.resetBg();
						}
					}
					mScrollRectangle.setPosition(toX,
							mScrollRectangle.getY());
					break;
				case TouchEvent.ACTION_UP:
					// A tap that never passed the threshold opens its level; either way the strip
					// then eases to the clamped drop position, snapping back any overscroll.
					if(touchDown){
						checkClick();
					}
					
					move(mStartX
							+ pTouchAreaLocalX - mFromX);
					break;
				default:
					break;
				}
				return true;
			}

		};
		// Positions are entity centres, so this lays the rectangle exactly over the screen.
		clipRectangle.setPosition(mScreenWidth / 2, mScreenHeight / 2);
		clipRectangle.setAlpha(0);
		this.attachChild(clipRectangle);

		// The strip itself is not a touch area; only clipRectangle's handler moves it.
		mScrollRectangle = new Rectangle(0, 0, mScreenWidth, mScreenHeight,
				mActivity.getVertexBufferObjectManager());
		mScrollRectangle.setPosition(mScreenWidth / 2, mScreenHeight / 2);
		mScrollRectangle.setAlpha(0);
		this.attachChild(mScrollRectangle);
		
		// Baseline for the progress check in onManagedDraw.
		preProgress = mActivity.getChapterManager().getProgress();
		
		this.setOnSceneTouchListener(new IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				// Any scene touch by the first pointer while no animation runs re-applies the
				// clamp to the current x; returning false leaves the event unconsumed.
				if(pSceneTouchEvent.getPointerID() == 0 && !moveing){
					move(mScrollRectangle.getX());
				}
				return false;
			}
		});
	}

	/**
	 * Animates the strip toward x over 0.3 s, clamped so its left edge is never right of 0 and
	 * its right edge never left of the screen edge.
	 */
	private void move(float x) {
		moveing = true;
		float toX = x;
		// keep the scroll content within its bounds
		if (mScrollRectangle.getWidth() < clipRectangle.getWidth()) {
			toX = mScreenWidth / 2;
		} else {
			if (toX > mScrollRectangle.getWidth() / 2) {
				toX = mScrollRectangle.getWidth() / 2;
			} else if (toX < mScrollRectangle.getWidth() / 2 - (mScrollRectangle.getWidth()
					- mScreenWidth)) {
				toX = mScrollRectangle.getWidth() / 2 - (mScrollRectangle.getWidth()
						- mScreenWidth);
			}

		}
		// Eases from the current x over 0.3 s with a quadratic ease-out.
		moveModifier = new MoveXModifier(0.3f,mScrollRectangle.getX(), toX, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// Clearing the flag lets the scene touch listener clamp again.
				moveing = false;
			}
			
		}, EaseQuadOut.getInstance());
		mScrollRectangle.registerEntityModifier(moveModifier);
	}

	public void setChapter(Chapter chapter) {
		mChapter = chapter;
		String title = chapter.getTitle();
		// The title reads as the 1-based chapter number, then "、", then the title: id 0 titled
		// "Start" shows "1、Start".
		mTitleText.setText((chapter.getId() + 1) + "、" + title);
		// Y grows upward, so the title's top edge sits 15 dp below the screen top.
		mTitleText.setPosition(mScreenWidth / 2, mScreenHeight
				- mTitleText.getHeight() / 2 - ScreenUtils.dip2px(15));
		// With more than two levels the cells are one cell width apart after a 10 dp margin and
		// zig-zag, odd indices 0.3 cell heights lower. Example: with cells 200 wide and 10 dp = 20
		// px, index 3 is centred at 100 + 20 + 600 = 720.
		if (chapter.getLevels().size() > 2) {
			for (int i = 0; i < chapter.getLevels().size(); i++) {
				LevelEntity levelEntity = new LevelEntity(this);
				levelEntity.setZIndex(10);
				levelEntity
						.setData(chapter, chapter.getLevels().get(i));
				levelEntity.setTag(i);
				if (i % 2 == 0) {
					levelEntity.setPosition(
							levelEntity.getCellWidth()
									/ 2
									+ ScreenUtils.dip2px(10)
									+ i
									* levelEntity.getCellWidth(), mScreenHeight / 2
									+ ScreenUtils.dip2px(20));
				} else {
					levelEntity.setPosition(
							levelEntity.getCellWidth()
									/ 2
									+ ScreenUtils.dip2px(10)
									+ i
									* levelEntity.getCellWidth(), mScreenHeight / 2
									+ ScreenUtils.dip2px(20) - levelEntity.getCellHeight()
									* 0.3f);
				}
				levelEntities.add(levelEntity);
				mScrollRectangle.attachChild(levelEntity);
			}
		} else if (chapter.getLevels().size() == 2) {
			for (int i = 0; i < chapter.getLevels().size(); i++) {
				LevelEntity levelEntity = new LevelEntity(this);
				levelEntity.setZIndex(10);
				levelEntity
						.setData(chapter, chapter.getLevels().get(i));
				levelEntity.setTag(i);
				if (i % 2 == 0) {
					levelEntity.setPosition(levelEntity.getCellWidth() / 2,
							mScreenHeight / 2);
				} else {
					levelEntity.setPosition(levelEntity.getCellWidth() / 2
							+ mScreenWidth * 0.4f, mScreenHeight / 2);
				}
				levelEntities.add(levelEntity);
				mScrollRectangle.attachChild(levelEntity);
			}
		} else {
			// Any other count is laid out as a single cell from the first level.
			LevelEntity levelEntity = new LevelEntity(this);
			levelEntity.setZIndex(10);
			levelEntity.setData(chapter, chapter.getLevels().get(0));
			levelEntity.setTag(0);
			levelEntity.setPosition(levelEntity.getCellWidth() / 2,
					mScreenHeight / 2);
			levelEntities.add(levelEntity);
			mScrollRectangle.attachChild(levelEntity);
		}
		// The strip is as wide as the right edge of the last cell: in the example above, five
		// cells put the last at x 920, giving width 1020.
		LevelEntity last = levelEntities.get(levelEntities.size() - 1);
		mScrollRectangle
				.setWidth(last.getX() + last.getCellWidth() / 2);

		// A strip wider than the screen starts with its left edge at 0 (its centre at half its
		// width); a narrower one is centred.
		if (mScrollRectangle.getWidth() > clipRectangle.getWidth()) {
			mScrollRectangle.setPosition(
					mScrollRectangle.getWidth() / 2,
					mScrollRectangle.getY());
		} else {
			mScrollRectangle.setPosition(mScreenWidth / 2, mScrollRectangle.getY());
		}
	}

	private void checkClick() {
		if (mTouchLevelEntity != null) {
			// Scene loading is posted to the UI thread; the entity is taken at click time, so a
			// touch before the runnable runs cannot change it.
			final LevelEntity levelEntity = mTouchLevelEntity;
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mActivity.getSoundPlayManager().playClickSound();
					levelEntity.resetBg();
					// Plays the click sound and clears the highlight, then opens the tapped
					// level's StoryScene for the same chapter.
					mActivity.getSceneManager().loadScene(LevelChooseScene.this,
							new StoryScene(mActivity, mChapter,
									levelEntity.mLevel), false, null);
				}
			});
		}
	}

	/**
	 * Returns the first clickable cell whose background sprite contains the point and also stores
	 * it in mTouchLevelEntity. With no match it returns null, which the caller then assigns to the
	 * field.
	 */
	private LevelEntity getTouchLevelEntity(float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		LevelEntity levelEntity = null;
		for (LevelEntity entity : levelEntities) {
			if (entity.mBgSprite.contains(pTouchAreaLocalX, pTouchAreaLocalY)
					&& entity.clickAble) {
				levelEntity = entity;
				mTouchLevelEntity = levelEntity;
				break;
			}
		}
		return levelEntity;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		super.onManagedDraw(pGLState, pCamera);
		// refresh the level entities when the chapter progress changed
		int progress = mActivity.getChapterManager().getProgress();
		if(preProgress != progress){
			for(LevelEntity entity:levelEntities){
				entity.setData(mChapter, entity.mLevel);
			}
			preProgress = progress;
		}
	}
	
	/**
	 * Highlights the pressed cell; resetBg undoes it when the press turns into a drag or the click
	 * runs.
	 */
	public void addEffect() {
		if (mTouchLevelEntity != null && mTouchLevelEntity.clickAble) {
			mTouchLevelEntity.toClickBg();
		}
	}

}
