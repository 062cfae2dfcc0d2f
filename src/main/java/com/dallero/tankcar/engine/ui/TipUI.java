/*
 * Builds a panel on a program scene that shows a tip line over a background and a
 * sideways-scrolling strip of step pictures, with a close button and an invisible full-screen
 * cover that also closes it. The constructor builds all children and then hides the panel at once.
 * showUI swaps the scene's touch areas for the panel's three and drops the panel in. hideUI
 * restores the saved areas, lifts the panel off the top and then shows the top entity's pull
 * sprite. setText and setStep refill the tip and the strip.
 */
package com.dallero.tankcar.engine.ui;

import android.graphics.Typeface;
import android.opengl.GLES20;

import com.dallero.tankcar.engine.rectangle.ClickRectangle;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.model.Step;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBounceOut;

public class TipUI extends Entity {
    public TipUI(ProgramScene scene) {
        this.mScene = scene;
        // init must come first because hideUI moves mBg and hides mCoverRectangle and mUpSprite;
        // with no saved areas yet, hideUI restores nothing here.
        init();
        hideUI(false);
    }

    ProgramScene mScene;
    private ClickRectangle mCoverRectangle;

    private BaseSprite mBg;
    private Rectangle mScrollRectangle;
    private Rectangle mClipRectangle;
    private BaseSprite mTipBg;
    private Text mTipText;
    private BaseClickSprite mUpSprite;
    private int preFontSize;

    public Font mFont;
    public Font mFont4;
    public Font mFont5;

    private float mMoveStartY,mMoveToY;

    /**
     * Touch areas the scene had before showUI, put back by hideUI.
     */
    private SmartList<ITouchArea> mPreTouchAreas = new SmartList<>();



    /**
     * Order matters: initBg creates mBg and the fonts that initScroll, initTip and initUp size,
     * place or draw with.
     */
    private void init(){
        initBg();
        initScroll();
        initTip();
        initUp();

    }

    private void initBg(){
        // A full-screen, fully transparent rectangle centred on the screen; tapping anywhere
        // outside the panel's own touch areas closes the panel with animation.
        mCoverRectangle = new ClickRectangle(0f,0f,mScene.mScreenWidth,mScene.mScreenHeight,mScene.mActivity.getVertexBufferObjectManager());
        mCoverRectangle.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {
            @Override
            public void onClick() {
                hideUI(true);
            }
        });
        mCoverRectangle.setPosition(mScene.mScreenWidth/2,mScene.mScreenHeight/2);
        mCoverRectangle.setAlpha(0f);
        attachChild(mCoverRectangle);

        mBg = new BaseSprite(mScene.mActivity,0f,0f,mScene.getTextureRegion("title_open.png"));
        mBg.setWidth(1170f);
        mBg.setHeight(575f);
        // The 1170-wide background is scaled to 85% of the screen width, e.g. 1280 px gives 1088 /
        // 1170 ≈ 0.93.
        float scale = mScene.mScreenWidth * 0.85f / mBg.getWidth();
        mBg.setScale(scale);


        preFontSize = (int) (26f* ScreenUtils.getScreenH()/720f);
        preFontSize = (int)(0.04f*ScreenUtils.getScreenH());
        // The size that reaches the fonts is 4% of the screen height, divided by the background's
        // scale so that text drawn inside the scaled panel keeps that on-screen height; e.g. 720
        // px high gives 28, and with scale 0.5 the font becomes 56.
        preFontSize = (int) (preFontSize/scale);

        mFont = FontFactory.create(mScene.mActivity.getFontManager(), mScene.mActivity.getTextureManager(), 1024, 512, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), preFontSize, Color.WHITE_ABGR_PACKED_INT);



        mFont.load();

        // A smaller font at three quarters of the base size (56 gives 42), used by setText for
        // four-line tips.
        mFont4 = FontFactory.create(mScene.mActivity.getFontManager(), mScene.mActivity.getTextureManager(), 1024, 512, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), preFontSize*3/4, Color.WHITE_ABGR_PACKED_INT);
        mFont4.load();

        // Three fifths of the base size (56 gives 33), used by setText for tips of five or more
        // lines.
        mFont5 = FontFactory.create(mScene.mActivity.getFontManager(), mScene.mActivity.getTextureManager(), 1024, 512, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), preFontSize*3/5, Color.WHITE_ABGR_PACKED_INT);
        mFont5.load();



        // With centre-anchored positions and y growing upward, mMoveStartY puts the panel's top
        // edge at the top of the screen. mMoveToY raises it by its whole scaled height, so the
        // panel sits just above the visible area.
        mMoveStartY = mScene.mScreenHeight-mBg.getHeightScaled()/2;
        mMoveToY = mMoveStartY+mBg.getHeightScaled();
        mBg.setPosition(mScene.mScreenWidth/2,mMoveStartY);
        attachChild(mBg);

        // Gives the panel a higher z index than the cover rectangle, which keeps the default.
        mBg.setZIndex(10);


    }

    private void initScroll(){
        // The clip rectangle is 80% of the unscaled background width and its full height, centred
        // inside mBg; it is both the visible window onto the strip and the touch area that drags
        // it.
        mClipRectangle = new Rectangle(0f,0f,mBg.getWidth()*0.8f,mBg.getHeight(),mScene.mActivity.getVertexBufferObjectManager()){
            @Override
            protected void onManagedDraw(GLState pGL, Camera pCamera) {
                pGL.pushModelViewGLMatrix();
                pGL.enableScissorTest();
                // Restricts drawing of the strip to a box centred on the background, 80% of its
                // scaled width and its full scaled height, so pictures outside the window are cut
                // off.
                GLES20.glScissor((int)(mBg.getX()-mBg.getWidthScaled()*0.8f/2),(int)(mBg.getY()-mBg.getHeightScaled()*0.5f),(int) (mBg.getWidthScaled()*0.8f), (int) (mBg.getHeightScaled()));
                super.onManagedDraw(pGL, pCamera);
                pGL.disableScissorTest();
                pGL.popModelViewGLMatrix();
            }


            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // A strip narrower than the window has nothing to scroll, but the touch is still
                // consumed.
                if(mScrollRectangle.getWidth() < mClipRectangle.getWidth()){
                    return true;
                }
                switch (pSceneTouchEvent.getAction()){
                    case TouchEvent.ACTION_DOWN:
                        mFromX = pTouchAreaLocalX;
                        //记录滚动层起始位置
                        mStartX = mScrollRectangle.getX();
                        break;
                    case TouchEvent.ACTION_MOVE:
                        // The drag distance is added to the strip's x recorded at the down event,
                        // not to its current x, so the strip follows the finger without drifting.
                        float dx = pTouchAreaLocalX-mFromX;
                        float toX = mStartX+dx;
                        // The strip is clamped so its left edge never moves right of the window's
                        // left edge and its right edge never moves left of the window's right
                        // edge. E.g. a 2000-wide strip in a 936-wide window ranges from x = 1000
                        // down to 1000 - 1064 = -64.
                        if(toX > mScrollRectangle.getWidth()/2){
                            mScrollRectangle.setPosition(mScrollRectangle.getWidth()/2,mScrollRectangle.getY());
                        }else if(toX < mScrollRectangle.getWidth()/2 - (mScrollRectangle.getWidth()-mBg.getWidth()*0.8f)){
                            mScrollRectangle.setPosition(mScrollRectangle.getWidth()/2 - (mScrollRectangle.getWidth()-mBg.getWidth()*0.8f),mScrollRectangle.getY());
                        }else{
                            mScrollRectangle.setPosition(toX,mScrollRectangle.getY());
                        }
                        break;
                }
                return true;
            }
        };
        mClipRectangle.setAlpha(0f);
        mClipRectangle.setPosition(mBg.getWidth()/2,mBg.getHeight()/2);
        mBg.attachChild(mClipRectangle);

        // The strip starts with zero width; setStep sets its width from the pictures it adds.
        mScrollRectangle = new Rectangle(0f,0f,0f,mBg.getHeight(),mScene.mActivity.getVertexBufferObjectManager());
        mScrollRectangle.setAlpha(0f);
        mClipRectangle.attachChild(mScrollRectangle);

    }


    private void initTip(){
        mTipBg = new BaseSprite(mScene.mActivity,0f,0f,mScene.getTextureRegion("title_openpro1.png"));
        // Horizontally centred in the panel, with its bottom edge 60 units above the panel's
        // bottom.
        mTipBg.setPosition(mBg.getWidth()/2,mTipBg.getHeight()/2+60);
        mBg.attachChild(mTipBg);

        // A placeholder capped at 100 characters, wrapped by letters at 900 units and centred;
        // setText replaces it.
        mTipText = new Text(0f,0f,mFont,"",100,new TextOptions(AutoWrap.LETTERS,900f,HorizontalAlign.CENTER),mScene.mActivity.getVertexBufferObjectManager());
        mBg.attachChild(mTipText);
    }

    private void initUp(){
        mUpSprite = new BaseClickSprite(mScene.mActivity,0f,0f,mScene.getTextureRegion("btn_close.png"));
        // The close button sits at the horizontal centre of the panel, 50 units above its bottom.
        mUpSprite.setPosition(mBg.getWidth()/2,50);
        mBg.attachChild(mUpSprite);
        mUpSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {
            @Override
            public void onClick() {
                mScene.mActivity.getSoundPlayManager().playClickSound();
                hideUI(true);
            }
        });
    }

    public void showUI(boolean animation){
        // The scene's forbidenScroll flag stays set while the panel is open; hideUI clears it.
        mScene.forbidenScroll = true;

        // The scene's current touch areas are saved and cleared, so while the panel is open only
        // the close button, the clip window and the cover receive touches.
        mPreTouchAreas.clear();
        mPreTouchAreas.addAll(mScene.getTouchAreas());
        mScene.clearTouchAreas();

        mScene.registerTouchArea(mUpSprite);
        mScene.registerTouchArea(mClipRectangle);
        mScene.registerTouchArea(mCoverRectangle);
        mCoverRectangle.setVisible(true);

        if(animation){

            // The panel falls from above the screen to its resting place with a bouncing ease over
            // 0.8 s, while the close button fades in over 0.2 s.
            mBg.registerEntityModifier(new MoveYModifier(0.8f,mMoveToY,mMoveStartY, EaseBounceOut.getInstance()));
            mUpSprite.registerEntityModifier(new AlphaModifier(0.2f,0f,1f));

        }else{
            mBg.setPosition(mScene.mScreenWidth/2,mMoveStartY);
            mUpSprite.setAlpha(1f);
        }

    }


    public void hideUI(boolean animation){
        mScene.forbidenScroll = false;

        // Each panel area is removed only if present, so hiding an already hidden panel removes
        // nothing.
        if(mScene.getTouchAreas().contains(mUpSprite)){
            mScene.getTouchAreas().remove(mUpSprite);
        }
        if(mScene.getTouchAreas().contains(mClipRectangle)){
            mScene.getTouchAreas().remove(mClipRectangle);
        }
        if(mScene.getTouchAreas().contains(mCoverRectangle)){
            mScene.getTouchAreas().remove(mCoverRectangle);
        }
        mScene.addAllTouchAreas(mPreTouchAreas);

        mCoverRectangle.setVisible(false);

        IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                // Runs once the panel has left the screen; both arguments go unused, which lets
                // the non-animated branch call it directly with nulls.
                mScene.getPromgramTopEntity().setPullSpriteVisible(true);
            }
        };

        if(animation){
            // The panel rises from its resting place to just above the screen over 0.2 s as the
            // button fades out, and the pull sprite reappears when the rise ends.
            mBg.registerEntityModifier(new MoveYModifier(0.2f,mMoveStartY,mMoveToY,listener));
            mUpSprite.registerEntityModifier(new AlphaModifier(0.2f,1f,0f));
        }else{
            mBg.setPosition(mBg.getX(),mMoveToY);
            mUpSprite.setAlpha(0f);
            listener.onModifierFinished(null,null);
        }

    }

    /**
     * tip must not be null. The old text is detached and disposed while holding the engine lock,
     * so the update thread cannot touch it in the meantime.
     */
    public void setText(String tip){
        Engine.EngineLock engineLock = mScene.mActivity.getEngine().getEngineLock();
        engineLock.lock();
        mBg.detachChild(mTipText);
        mTipText.dispose();
        mTipText = null;
        engineLock.unlock();


        // A new text sized exactly to the tip is built with the base font, only so that its
        // auto-wrapped line count can be read.
        mTipText = new Text(0f,0f,mFont,"",tip.length(),new TextOptions(AutoWrap.LETTERS,900f,HorizontalAlign.CENTER),mScene.mActivity.getVertexBufferObjectManager());
        mTipText.setText(tip);
        int lineCount = mTipText.getLineCount();
        // A tip of two or more lines gets the second background texture; a single line keeps the
        // first. Either way the background is resized to the texture and re-placed 60 units above
        // the panel's bottom.
        if(lineCount > 1){
            TextureRegion textureRegion = mScene.getTextureRegion("title_openpro2.png");
            mTipBg.setWidth(textureRegion.getWidth());
            mTipBg.setHeight(textureRegion.getHeight());
            mTipBg.setTextureRegion(textureRegion);
            mTipBg.setPosition(mBg.getWidth()/2,mTipBg.getHeight()/2+60);
        }else{
            TextureRegion textureRegion = mScene.getTextureRegion("title_openpro1.png");
            mTipBg.setWidth(textureRegion.getWidth());
            mTipBg.setHeight(textureRegion.getHeight());
            mTipBg.setTextureRegion(textureRegion);
            mTipBg.setPosition(mBg.getWidth()/2,mTipBg.getHeight()/2+60);
        }

        // Four lines switch to the three-quarter font and five or more to the three-fifths font; a
        // text of one to three lines keeps the base font.
        if(lineCount == 4){
            mTipText = new Text(0f,0f,mFont4,"",tip.length(),new TextOptions(AutoWrap.LETTERS,900f,HorizontalAlign.CENTER),mScene.mActivity.getVertexBufferObjectManager());
            mTipText.setText(tip);
        }else if(lineCount >= 5){
            mTipText = new Text(0f,0f,mFont5,"",tip.length(),new TextOptions(AutoWrap.LETTERS,900f,HorizontalAlign.CENTER),mScene.mActivity.getVertexBufferObjectManager());
            mTipText.setText(tip);
        }




        mBg.attachChild(mTipText);
        // The text is centred on the tip background.
        mTipText.setPosition(mTipBg.getX(),mTipBg.getY());

}

    public void setStep(Step step){
        Engine.EngineLock engineLock = mScene.mActivity.getEngine().getEngineLock();
        engineLock.lock();
        // The old pictures and labels are detached under the engine lock before new ones are
        // added.
        mScrollRectangle.detachChildren();
        engineLock.unlock();


        int size = 0;
        if(step.getTipPics() != null){
            size = step.getTipPics().size();
        }

        // Each picture takes one cell as wide as its texture, laid left to right with its bottom
        // edge at the strip's bottom; e.g. cells 300 wide are centred at 150, 450, 750.
        for(int i = 0;i < size;i ++){
            String picName=step.getTipPics().get(i);
            TextureRegion textureRegion = mScene.getTextureRegion(picName+".png");
            cellW = textureRegion.getWidth();


            BaseSprite baseSprite = new BaseSprite(mScene.mActivity,0f,0f,textureRegion);
            baseSprite.setWidth(cellW);
            baseSprite.setPosition(baseSprite.getWidth()/2+i*baseSprite.getWidth(),baseSprite.getHeight()/2);
            mScrollRectangle.attachChild(baseSprite);

            // A "stepN" label, numbered from 1, is left-aligned under each picture and 20 units
            // below it, but only when there are two or more pictures.
            if(step.getTipPics() != null && step.getTipPics().size() > 1){
                Text text = new Text(0f,0f,mScene.mFont14,"step"+(i+1),mScene.mActivity.getVertexBufferObjectManager());
                text.setPosition(baseSprite.getX()-baseSprite.getWidthScaled()/2+text.getWidthScaled()/2,baseSprite.getY()+baseSprite.getHeightScaled()/2+text.getHeightScaled()/2+20);
                mScrollRectangle.attachChild(text);
            }






             // These named pictures are raised by 50 units, and the last two names below by 90;
             // every other picture keeps its place.
             if(picName.equals("tra0_0_2")||picName.equals("tra0_1_2")||picName.equals("tra0_2_3")||picName.equals("tra0_2_6")||picName.equals("tra0_3_3")){
                 baseSprite.setPosition(baseSprite.getX(),baseSprite.getY()+50);
            }else if(picName.equals("tra1_0_0")||picName.equals("tra1_0_1")||picName.equals("tra1_1_0")||picName.equals("tra1_1_1")||picName.equals("tra1_2_0")||picName.equals("tra1_2_1")||picName.equals("tra1_3_0")||picName.equals("tra2_1_0")||picName.equals("tra2_3_0")||picName.equals("tra2_3_1")){
                 baseSprite.setPosition(baseSprite.getX(),baseSprite.getY()+50);
             }else if(picName.equals("tra3_0_0")||picName.equals("tra3_0_1")||picName.equals("tra3_1_0")||picName.equals("tra3_1_1")){
                 baseSprite.setPosition(baseSprite.getX(),baseSprite.getY()+50);
             }else if(picName.equals("tra4_0_1")||picName.equals("tra4_0_2")){
                 baseSprite.setPosition(baseSprite.getX(),baseSprite.getY()+90);
             }


        }

        // The strip's width is the picture count times the width of the last picture. A strip
        // wider than the window starts with its left edge at the window's left edge; otherwise, or
        // with no pictures, it is centred in the window. In both cases it is raised by 50 units.
        mScrollRectangle.setWidth(size*cellW);
        if(mScrollRectangle.getWidth() > mClipRectangle.getWidth()){
            mScrollRectangle.setPosition(mScrollRectangle.getWidth()/2,mScrollRectangle.getHeight()/2+50);
        }else{
            mScrollRectangle.setPosition(mClipRectangle.getWidth()/2,mScrollRectangle.getHeight()/2+50);
        }
    }






    /**
     * Finger x at the down event on the clip window, in the window's local coordinates.
     */
    private float mFromX;
    /**
     * The strip's x at that down event, the base that each move adds the drag distance to.
     */
    private float mStartX;
    /**
     * Width of the last picture placed by setStep; it stays 0 until a step with pictures is set.
     */
    float cellW = 0f;
}
