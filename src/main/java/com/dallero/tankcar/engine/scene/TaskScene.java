/*
 * Builds a horizontally scrolling map of five chapter markers joined by path sprites, and opens
 * the level chooser for the chapter that is tapped. Every marker and line hangs off mScrollEntity,
 * which sits inside mClipRectangle. The clip rectangle clips drawing to the screen and takes the
 * touches: it drags the scroll entity while the finger moves, then snaps it back into the [minX,
 * maxX] range through move() on release. A release within 10 pixels of the press counts as a tap
 * and is hit-tested against chapterSprites.
 */
package com.dallero.tankcar.engine.scene;

import android.graphics.Typeface;
import android.opengl.GLES20;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.engine.sprite.ChapterSprite;
import com.dallero.tankcar.model.Chapter;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class TaskScene extends BaseScene {
    
	/**
	 * The five chapter markers, each attached as a child of the matching baseSprite and centred on
	 * it.
	 */
	ChapterSprite mChapterSprite1, mChapterSprite2, mChapterSprite3, mChapterSprite4, mChapterSprite5;
	BaseSprite baseSprite1, baseSprite2, baseSprite3, baseSprite4, baseSprite5;
	/**
	 * Path segments drawn between consecutive bases, kept below them by z-index.
	 */
	BaseSprite line1, line2, line3, line4;
	/**
	 * True while a move() snap animation runs, so the scene touch listener does not start another.
	 */
	boolean moveing;
	/**
	 * Clamp range for mScrollEntity's X, set only when the scaled content is wider than the
	 * screen.
	 */
	float maxX, minX;

    public TaskScene(GameActivity mActivity) {
        super(mActivity, "common", "taskscene");
        // Created before init() because initContent() adds the markers to this list.
        chapterSprites = new ArrayList<ChapterSprite>();
        init();
    }

    private void init() {
        initUI();
    }

    private void initUI() {
        // Both fonts are loaded before the builders below and refreshData() run, so they are ready
        // when those calls need them.
        mFont14 = FontFactory.create(this.mActivity.getFontManager(), this.mActivity.getTextureManager(), 1024, 512, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 19f, Color.WHITE_ABGR_PACKED_INT);
        mFont14.load();

        mFont12 = FontFactory.create(this.mActivity.getFontManager(), this.mActivity.getTextureManager(), 256, 256, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 21f, Color.WHITE_ABGR_PACKED_INT);
        mFont12.load();

        initBgUI();
        initContent();
        initTopUI();
        refreshData();
        // Must follow initContent(), which is where mClipRectangle is created.
        registerTouchArea(mClipRectangle);
	}
    
    /**
     * Unscaled size of the scroll content in mScrollEntity's local units.
     */
    float scrollWidth, scrollHeight;
    /**
     * Set once a drag has moved more than 10 pixels, which turns the release into a scroll instead
     * of a tap.
     */
    private boolean hasMoved;

	/**
	 * Index i here is the index passed to chooseChapter(), so list order decides which chapter
	 * each marker opens.
	 */
	ArrayList<ChapterSprite> chapterSprites;
	Rectangle mClipRectangle;
	Rectangle mScrollEntity;

	public Font mFont12;
    public Font mFont14;
    
    /**
     * mStartX is the local touch X at press time, and mPreX is mScrollEntity's X at that moment.
     */
    private float mStartX, mPreX;

	/**
	 * Animates mScrollEntity to x over 0.3s with a quad ease-out, after clamping x into [minX,
	 * maxX]. For example, with screen width 800 and scaled content 1200 wide, the range is 200 to
	 * 600, so a target of 700 becomes 600. When the content fits on screen, it is centred at
	 * mScreenWidth / 2.
	 */
	private void move(float x) {
		
		moveing = true;
		
		if (scrollWidth * mScrollEntity.getScaleX() > mScreenWidth) {
			if (x < minX) {
				x = minX;
			} else if (x > maxX){
				x = maxX;
			}
		} else {
			x = mScreenWidth / 2;
		}
		
		MoveXModifier moveModifier = new MoveXModifier(0.3f, mScrollEntity.getX(), x, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				moveing = false;
			}
		}, EaseQuadOut.getInstance());

		mScrollEntity.registerEntityModifier(moveModifier);
	}
	
	private void initContent() {
		
		setBgSpriteTextRegion(getTextureRegion("story_bg.png"));

		// Clips its children to the screen area and handles horizontal scrolling
		mClipRectangle = new Rectangle(0, 0, mScreenWidth, mScreenHeight, mActivity.getVertexBufferObjectManager()) {
			
			// Turns on the GL scissor test for the screen rectangle while children draw, so
			// scrolled content is cut off at the screen edges. The test is disabled again before
			// returning so the rest of the scene draws normally.
			protected void onManagedDraw(GLState pGLState,
					org.andengine.engine.camera.Camera pCamera)
			{
				final GLState gls = pGLState;
				gls.pushModelViewGLMatrix();
				{
					gls.enableScissorTest();
					GLES20.glScissor(0,0,mScreenWidth,mScreenHeight);
					super.onManagedDraw(gls, pCamera);
					gls.disableScissorTest();
					
				}
				gls.popModelViewGLMatrix();
			};

			@Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {								
                final int action = pSceneTouchEvent.getAction();
                switch (action) {
	                case TouchEvent.ACTION_DOWN:
	                	// a new touch ends a snap still running, so it does not fight the drag
	                	mScrollEntity.clearEntityModifiers();
	                	mStartX = pTouchAreaLocalX;
	                	mPreX = mScrollEntity.getX();
	                	hasMoved = false;
	                	break;
	                case TouchEvent.ACTION_MOVE:
	                	float moveX = pTouchAreaLocalX - mStartX;

	                	// Offsets the position saved at press time by the finger's total travel,
	                	// not by the per-event delta, so no error builds up.
	                	mScrollEntity.setPosition(mPreX + moveX, mScrollEntity.getY());
	                	
	                	if (Math.abs(moveX) > 10) {
	                    	hasMoved = true;                		
	                	}
	                	break;
	                case TouchEvent.ACTION_UP:
	                	float upMoveX = pTouchAreaLocalX - mStartX;
	                	
	                	// Snaps to the release position clamped into range; this runs on taps too,
	                	// where the clamp leaves the position almost unchanged.
	                	move(mPreX + upMoveX);
	                	
	                	if (!hasMoved) {
		                    for (int i = 0; i < chapterSprites.size(); i++) {
		                        if (chapterSprites.get(i).hasContain(pTouchAreaLocalX,
		                                pTouchAreaLocalY)) {
		                        	
		                        	// Uses the zero-based list index, so tapping the first marker
		                        	// loads getChapters().get(0).
		                        	chooseChapter(i);
		                        }
		                    }
	                	}
	                	break;
                }

                // Always consumes the event.
                return true;
            }
		};
		// Positions here are entity centres, so centring a full-screen rectangle makes its local
		// coordinates match the scene's.
		mClipRectangle.setPosition(mScreenWidth / 2, mScreenHeight / 2);
		mClipRectangle.setAlpha(0);				
		attachChild(mClipRectangle);
		
		mScrollEntity = new Rectangle(0, 0, mScreenWidth, mScreenHeight, mActivity.getVertexBufferObjectManager());
		mScrollEntity.setPosition(mScreenWidth / 2, mScreenHeight / 2);
		mScrollEntity.setAlpha(0);				
		mClipRectangle.attachChild(mScrollEntity);
		
		baseSprite1 = new BaseSprite(mActivity, 0, 0, getTextureRegion("story_base.png"));
		mScrollEntity.attachChild(baseSprite1);

		baseSprite2 = new BaseSprite(mActivity, 0, 0, getTextureRegion("story_base.png"));
		mScrollEntity.attachChild(baseSprite2);

		baseSprite3 = new BaseSprite(mActivity, 0, 0, getTextureRegion("story_base.png"));
		mScrollEntity.attachChild(baseSprite3);
		
		baseSprite4 = new BaseSprite(mActivity, 0, 0, getTextureRegion("story_base.png"));
		mScrollEntity.attachChild(baseSprite4);
		
		baseSprite5 = new BaseSprite(mActivity, 0, 0, getTextureRegion("story_base.png"));
		mScrollEntity.attachChild(baseSprite5);
		
		line1 = new BaseSprite(mActivity, 0, 0, getTextureRegion("story_line1.png"));
		mScrollEntity.attachChild(line1);

		line2 = new BaseSprite(mActivity, 0, 0, getTextureRegion("story_line2.png"));
		mScrollEntity.attachChild(line2);

		line3 = new BaseSprite(mActivity, 0, 0, getTextureRegion("story_line3.png"));
		mScrollEntity.attachChild(line3);

		line4 = new BaseSprite(mActivity, 0, 0, getTextureRegion("story_line4.png"));
		mScrollEntity.attachChild(line4);		
		
		// Lays the path out as a zigzag: each base or line is placed from the edges of the one
		// before it, plus fixed pixel offsets, so changing one texture size shifts everything
		// after it.
		baseSprite1.setPosition(50 + baseSprite1.getWidth() / 2, mScreenHeight / 2 + 60);

		line1.setPosition(baseSprite1.getX() + line1.getWidth() / 2, 
				baseSprite1.getY() - baseSprite1.getHeight() / 2 - line1.getHeight() / 2 + 10);

		baseSprite2.setPosition(line1.getX() + line1.getWidth() / 2 + baseSprite2.getWidth() / 2 - 30,
				line1.getY() - line1.getHeight() / 2 - baseSprite2.getHeight() / 2 + 10);

		line2.setPosition(baseSprite2.getX() + baseSprite2.getWidth() / 2 + line2.getWidth() / 2 - 30, 
				baseSprite2.getY() + line2.getHeight() / 2 + 10);
		
		baseSprite3.setPosition(line2.getX() + line2.getWidth() / 2 + baseSprite3.getWidth() / 2 - 80, 
				line2.getY() + line2.getHeight() / 2 + baseSprite3.getHeight() / 2 - 10);

		line3.setPosition(baseSprite3.getX() + baseSprite3.getWidth() / 2 - 80 + line2.getWidth() / 2, 
				baseSprite3.getY() - baseSprite3.getHeight() / 2 - line3.getHeight() / 2 + 10);
		
		baseSprite4.setPosition(line3.getX() + line3.getWidth() / 2 + baseSprite4.getWidth() / 2 - 40, 
				line3.getY() - line3.getHeight() / 2 - baseSprite4.getHeight() / 2 + 20);

		line4.setPosition(baseSprite4.getX() + baseSprite4.getWidth() / 2 + line4.getWidth() / 2 - 40, 
				baseSprite4.getY() + baseSprite4.getHeight() / 2 + line4.getHeight() / 2 - 20);		
		
		baseSprite5.setPosition(line4.getX() + line4.getWidth() / 2, 
				line4.getY() + line4.getHeight() / 2 + baseSprite5.getHeight() / 2 - 10);
				
		mChapterSprite1 = new ChapterSprite(this);
		baseSprite1.attachChild(mChapterSprite1);
		mChapterSprite1.setPosition(baseSprite1.getWidth() / 2, baseSprite1.getHeight() / 2);

		mChapterSprite2 = new ChapterSprite(this);
		baseSprite2.attachChild(mChapterSprite2);
		mChapterSprite2.setPosition(baseSprite2.getWidth() / 2, baseSprite2.getHeight() / 2);
		
		mChapterSprite3 = new ChapterSprite(this);
		baseSprite3.attachChild(mChapterSprite3);
		mChapterSprite3.setPosition(baseSprite3.getWidth() / 2, baseSprite3.getHeight() / 2);
		
		mChapterSprite4 = new ChapterSprite(this);
		baseSprite4.attachChild(mChapterSprite4);
		mChapterSprite4.setPosition(baseSprite4.getWidth() / 2, baseSprite4.getHeight() / 2);
		
		mChapterSprite5 = new ChapterSprite(this);
		baseSprite5.attachChild(mChapterSprite5);
		mChapterSprite5.setPosition(baseSprite5.getWidth() / 2, baseSprite5.getHeight() / 2);		
		
		// Bases get a higher z-index than lines so markers draw over the path; sortChildren() is
		// needed for the new z-indices to take effect.
		baseSprite1.setZIndex(10);
		baseSprite2.setZIndex(10);
		baseSprite3.setZIndex(10);
		baseSprite4.setZIndex(10);
		baseSprite5.setZIndex(10);
		
		line1.setZIndex(5);
		line2.setZIndex(5);
		line3.setZIndex(5);
		line4.setZIndex(5);		
		mScrollEntity.sortChildren();
		
		// Content width runs to the right edge of the last marker.
		scrollWidth = baseSprite5.getX() + mChapterSprite5.getAllWidth() / 2;
		mScrollEntity.setWidth(scrollWidth);
		mScrollEntity.setPosition(mScreenWidth / 2, mScrollEntity.getY());
		
		// Content height spans from the top of marker 1 down to the bottom of base 4. The scale
		// fits it into 80% of the screen height, for example 480 * 0.8 / 600 = 0.64.
		scrollHeight = baseSprite1.getY() + mChapterSprite1.getAllHeight() - baseSprite4.getY() - baseSprite4.getHeight() / 2;
		mScrollEntity.setScale(mScreenHeight * 0.8f / scrollHeight);

		if (scrollWidth * mScrollEntity.getScaleX() > mScreenWidth) {
			// With the entity scaled about its centre, X = maxX puts its left edge at 0, showing
			// the first chapter, and X = minX puts its right edge at mScreenWidth.
			maxX = mScreenWidth / 2 + (scrollWidth * mScrollEntity.getScaleX() - mScreenWidth) / 2;
			minX = mScreenWidth / 2 - (scrollWidth * mScrollEntity.getScaleX() - mScreenWidth) / 2;
			

			// Starts scrolled to the first chapter.
			mScrollEntity.setPosition(maxX, mScrollEntity.getY());
		}
		
		chapterSprites.add(mChapterSprite1);
		chapterSprites.add(mChapterSprite2);
		chapterSprites.add(mChapterSprite3);
		chapterSprites.add(mChapterSprite4);
		chapterSprites.add(mChapterSprite5);
		
		setOnSceneTouchListener(new IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				
				// Ignores touches from pointers other than the first, and any touch while a snap
				// is animating.
				if (pSceneTouchEvent.getPointerID() != 0 || moveing) {
					return false;
				}
				
				// Re-snaps the current position into range; returning false leaves the event
				// unconsumed.
				move(mScrollEntity.getX());
				
				return false;
			}
		});
	}
	
    public void refreshData() {
    	// Markers are numbered 1 to 5, one more than the index chooseChapter() receives for them.
    	mChapterSprite1.setData(1);
    	mChapterSprite2.setData(2);
    	mChapterSprite3.setData(3);
    	mChapterSprite4.setData(4);
    	mChapterSprite5.setData(5);
    }
	
    
    /**
     * Builds a new LevelChooseScene for the chapter at index cid and hands it to the scene
     * manager, passing this scene as the current one.
     */
    private void chooseChapter(int cid) {
        Chapter chapter = mActivity
                .getChapterManager().getChapters().get(cid);
        LevelChooseScene levelChooseScene = new LevelChooseScene(
                mActivity);
        levelChooseScene.setChapter(chapter);
        mActivity.getSceneManager().loadScene(TaskScene.this,
                levelChooseScene, false, null);
    }
}
