/*
 * Builds a banner at the top of the screen with three alternative layouts, each in its own child
 * entity: a simple title with a key button, a tip line, and a wider story bar with a pull button.
 * The int mode set by setMode decides which child is visible, which sprites checkConflict tests
 * and which text setText writes, so setMode has to come before setText and
 * setSimpleTextOnClickListener. The key button calls the scene's upload, and the pull button
 * forwards its clicks to the listener stored by setPullListener.
 */
package com.dallero.tankcar.engine.rectangle;

import com.dallero.tankcar.core.Colors;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.engine.text.ClickText;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.text.Text;

public class PromgramTopEntity extends Entity {

    /**
     * Mode values for setMode. The mode starts at 0 (simple), but visibility changes only inside
     * setMode, so all three layouts stay visible until it is first called.
     */
    public static int simple = 0;
    public static int tip = 1;
    public static int story = 2;

    private BaseClickSprite mSimpleSprite;
    private Entity mSimpleEntity;

    private ClickText mSimpleText;

    private BaseClickSprite mStoreSprite;

    private Entity mStoryEntity;

    private BaseSprite mStorySprite;
    private BaseClickSprite mPullSprite;

    private Text mStoryText;

    private Entity mTipEntity;
    private BaseSprite mTipSprite;

    private Text mTipText;

    private int mode;

    private ProgramScene mScene;

    private BaseClickSprite.OnShapeClickListener mPullOnShapeClickListener;


    public PromgramTopEntity(ProgramScene scene) {
        mScene = scene;
        init();
    }

    private void init() {
        mSimpleEntity = new Entity();
        mSimpleSprite = new BaseClickSprite(mScene.mActivity, 0, 0, mScene.getTextureRegion("prog_name.png"));
        mSimpleSprite.setWidth(mScene.mScreenWidth / 2);
        // Keeps the texture's 715:80 aspect ratio: on a 1080-wide screen the banner is 540 wide
        // and about 60.4 high, and the next line puts its top edge at the screen top.
        mSimpleSprite.setHeight(mSimpleSprite.getWidth() * 80f / 715);

        mSimpleSprite.setPosition(mScene.mScreenWidth / 2, mScene.mScreenHeight - mSimpleSprite.getHeight() / 2);
        mSimpleEntity.attachChild(mSimpleSprite);
        // The 100 sizes the text buffer for at most 100 characters; the text stays empty until
        // setText.
        mSimpleText = new ClickText(mScene.mActivity, 0, 0, mScene.mFont16, "", 100, mScene.mActivity.getVertexBufferObjectManager());
        mSimpleText.setColor(Colors.YellowColor);
        mSimpleEntity.attachChild(mSimpleText);

        mStoreSprite = new BaseClickSprite(mScene.mActivity, 0, 0, mScene.getTextureRegion("pro_key.png"));
        // A square key icon at 80 % of the banner height, placed to the right of the banner with a
        // 10 dp gap between their edges.
        mStoreSprite.setWidth(mSimpleSprite.getHeight() * 0.8f);
        mStoreSprite.setHeight(mStoreSprite.getWidth());
        mStoreSprite.setPosition(mSimpleSprite.getX() + mSimpleSprite.getWidth() / 2f + mStoreSprite.getWidth() / 2f + ScreenUtils.dip2px(10), mSimpleSprite.getY());
        mSimpleEntity.attachChild(mStoreSprite);

        // Registering with the scene is what lets the key receive touches; the tip sprite is never
        // registered, so the tip layout has nothing clickable.
        mScene.registerTouchArea(mStoreSprite);
        mStoreSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {
            @Override
            public void onClick() {
                mScene.upload();
            }
        });


        attachChild(mSimpleEntity);

        mTipEntity = new Entity();
        mTipSprite = new BaseClickSprite(mScene.mActivity, 0, 0, mScene.getTextureRegion("prog_name.png"));
        mTipSprite.setWidth(mScene.mScreenWidth / 2);
        mTipSprite.setHeight(mTipSprite.getWidth() * 80f / 715);

        mTipSprite.setPosition(mScene.mScreenWidth / 2, mScene.mScreenHeight - mTipSprite.getHeight() / 2);
        mTipEntity.attachChild(mTipSprite);

        mTipText = new Text(0, 0, mScene.mFont16, "", 100, mScene.mActivity.getVertexBufferObjectManager());
        mTipText.setColor(Colors.YellowColor);

        mTipEntity.attachChild(mTipText);

        attachChild(mTipEntity);

        mStoryEntity = new Entity();
        mStorySprite = new BaseClickSprite(mScene.mActivity, 0, 0, mScene.getTextureRegion("title_close.png"));

        // Ratio of the target width to the texture's own width, read before the resize; the pull
        // button is scaled by the same factor so it grows with the story bar.
        final float xScale = mScene.mScreenWidth * 0.85f / mStorySprite.getWidth();

        mStorySprite.setWidth(mScene.mScreenWidth * 0.85f);
        // 85 % of the screen width, with the texture's 1170:120 aspect ratio.
        mStorySprite.setHeight(mStorySprite.getWidth() * 120 / 1170f);

        mStorySprite.setPosition(mScene.mScreenWidth / 2, mScene.mScreenHeight - mStorySprite.getHeight() / 2);
        mStoryEntity.attachChild(mStorySprite);

        mStoryText = new Text(0, 0, mScene.mFont16, "", 100, mScene.mActivity.getVertexBufferObjectManager());
        mStoryText.setColor(Colors.YellowColor);

        mStoryEntity.attachChild(mStoryText);

        mPullSprite = new BaseClickSprite(mScene.mActivity, 0, 0, mScene.getTextureRegion("btn_open.png"));

        // Centred on the story bar horizontally and lowered by 20 % of the bar's height.
        mPullSprite.setPosition(mStorySprite.getX(), mStorySprite.getY() - mStorySprite.getHeight() * 0.2f);

        mPullSprite.setScale(xScale);
        mStoryEntity.attachChild(mPullSprite);

        attachChild(mStoryEntity);

        mPullSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {
            @Override
            public void onClick() {
                // The pull listener is read at click time, so a listener set later still takes
                // effect, and with none set the click does nothing.
                if (mPullOnShapeClickListener != null) {
                    mPullOnShapeClickListener.onClick();
                }
            }
        });


        mScene.registerTouchArea(mPullSprite);

        // Touches on the title banner reach the listener that setSimpleTextOnClickListener
        // installs.
        mScene.registerTouchArea(mSimpleSprite);

    }

    /**
     * Tests only the sprites of the current mode; an unknown mode value reports no overlap.
     */
    public boolean checkConflict(IShape pOtherShape) {
        if (mode == simple) {
            return mSimpleSprite.collidesWith(pOtherShape) || mStoreSprite.collidesWith(pOtherShape);
        } else if (mode == tip) {
            return mTipSprite.collidesWith(pOtherShape);
        } else if (mode == story) {
            return mStorySprite.collidesWith(pOtherShape) || mPullSprite.collidesWith(pOtherShape);
        }
        return false;
    }

    /**
     * Values other than the three constants still change the mode but leave visibility as it was.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == simple) {
            mSimpleEntity.setVisible(true);
            mTipEntity.setVisible(false);
            mStoryEntity.setVisible(false);
        } else if (mode == tip) {
            mSimpleEntity.setVisible(false);
            mTipEntity.setVisible(true);
            mStoryEntity.setVisible(false);
        } else if (mode == story) {
            mSimpleEntity.setVisible(false);
            mTipEntity.setVisible(false);
            mStoryEntity.setVisible(true);
        }
    }

    /**
     * Writes only the current mode's text and then repositions it, because the position depends on
     * the new text size; simple and tip text is centred on its banner.
     */
    public void setText(String title) {

        if (mode == simple) {
            mSimpleText.setText(title);
            mSimpleText.setPosition(mSimpleSprite.getX(), mSimpleSprite.getY());
        } else if (mode == tip) {
            mTipText.setText(title);
            mTipText.setPosition(mTipSprite.getX(), mTipSprite.getY());
        } else if (mode == story) {
            mStoryText.setText(title);
            // The anchor is the centre, so adding half the text width puts the text's left edge 20
            // % of the bar width in from the bar's left edge, and the Y term lifts the text by
            // half its height.
            mStoryText.setPosition(mStorySprite.getX() - mStorySprite.getWidth() / 2 + mStoryText.getWidth() / 2 + mStorySprite.getWidth() * 0.2f, mStorySprite.getY() + mStoryText.getHeight() / 2);

        }
    }

    public void setPullListener(BaseClickSprite.OnShapeClickListener pullListener) {
        mPullOnShapeClickListener = pullListener;
    }

    public void setPullSpriteVisible(boolean visible) {
        mPullSprite.setVisible(visible);
    }


    /**
     * Ignored outside simple mode.
     */
    public void setSimpleTextOnClickListener(BaseClickSprite.OnShapeClickListener listener) {
        if (mode == simple) {
            mSimpleSprite.setOnClickListener(listener);
        }
    }


}
