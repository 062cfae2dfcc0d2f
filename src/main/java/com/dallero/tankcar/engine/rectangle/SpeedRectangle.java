/*
 * Builds a vertical speed control 9 % of the screen wide and the full screen high: a dial with a
 * needle at the top and, under it, a drag strip that holds a bar background, a colour bar clipped
 * to the current level and a rocket marker. Dragging on the strip maps the finger height to an int
 * speed from 0 to Config.MAX_SPEED. setSpeedValue then sets the needle angle, the rocket height
 * and the stored speed that the colour bar reads when it draws. Construction starts at half the
 * maximum, and the listener hears every drag change.
 */
package com.dallero.tankcar.engine.rectangle;

import android.opengl.GLES20;

import com.dallero.tankcar.core.Config;
import com.dallero.tankcar.engine.scene.BaseScene;
import com.dallero.tankcar.engine.sprite.BaseSprite;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;

public class SpeedRectangle extends Rectangle{

    OnSpeedListener mListener;

    /**
     * Current speed, 0 to Config.MAX_SPEED when it comes from touches; read on every draw to size
     * the colour bar's clip.
     */
    private int mSpeed;

    BaseScene mBaseScene;

    BaseSprite mSpeedBgSprite;

    /**
     * A fully transparent dial that serves only as the size and position reference for layout and
     * touch maths; mSpeedViewBgSpeedCopy is the dial that shows.
     */
    BaseSprite mSpeedViewBgSpeed;

    BaseSprite mSpeedNeedleSpeed;

    BaseSprite mSpeedViewBgSpeedCopy;

    BaseSprite mSpeedColorSprite;

    BaseSprite mMoveSprite;

    Rectangle mTouchRectangle;

    public SpeedRectangle(BaseScene scene) {
        super(0, 0, scene.mScreenWidth * 0.09f, scene.mScreenHeight, scene.mActivity.getVertexBufferObjectManager());
        mBaseScene = scene;
        setAlpha(0.0f);
        init();
        setSpeedValue(Config.MAX_SPEED / 2);
    }


    public void setOnSpeedListener(OnSpeedListener listener) {
        mListener = listener;
    }

    private void init() {
        mSpeedViewBgSpeed = new BaseSprite(mBaseScene.mActivity, getWidth() / 2, getHeight() - getWidth() / 2, mBaseScene.getTextureRegion("speed_meter.png"));
        mSpeedViewBgSpeed.setWidth(getWidth());
        mSpeedViewBgSpeed.setHeight(mSpeedViewBgSpeed.getWidth());
        attachChild(mSpeedViewBgSpeed);
        mSpeedViewBgSpeed.setAlpha(0.0f);


        mSpeedBgSprite = new BaseSprite(mBaseScene.mActivity, 0, 0, mBaseScene.getTextureRegion("speed_bg.png"));
        mSpeedBgSprite.setHeight(mBaseScene.mScreenHeight * 0.6f);
        // The bar is 60 % of the screen height, with the 42:492 aspect ratio of its texture.
        mSpeedBgSprite.setWidth(mSpeedBgSprite.getHeight() * 42f / 492);


        mSpeedColorSprite = new BaseSprite(mBaseScene.mActivity, 0, 0, mBaseScene.getTextureRegion("speed_color.png")) {
            @Override
            protected void onManagedDraw(GLState pGL, Camera pCamera) {
                pGL.pushModelViewGLMatrix();

                pGL.enableScissorTest();

                // clip the colour bar so only the part up to the current speed is drawn
                float scissorY = mBaseScene.mScreenHeight - SpeedRectangle.this.getY() - SpeedRectangle.this.getHeight() / 2.0f;
                // scissorY starts as the distance from the screen top to this rectangle's top.
                // Adding the dial and bar heights gives the distance down to the bar's bottom, and
                // subtracting from the screen height turns that into the bottom-up coordinate
                // glScissor expects.
                scissorY = scissorY + mSpeedViewBgSpeed.getHeight() + mSpeedColorSprite.getHeight();
                scissorY = mBaseScene.mScreenHeight - scissorY;
                // The cast binds to the height alone, so the clip height is the whole-number bar
                // height times mSpeed divided by MAX_SPEED in integer arithmetic; a 600-high bar
                // at half speed draws only its lower 300 pixels.
                GLES20.glScissor((int) (SpeedRectangle.this.getX() - mSpeedColorSprite.getWidth() / 2.0f), (int) (scissorY), (int) mSpeedColorSprite.getWidth(), (int) mSpeedColorSprite.getHeight() * mSpeed / Config.MAX_SPEED);
                super.onManagedDraw(pGL, pCamera);

                // The scissor test is switched off right after this sprite so that later draws are
                // not clipped.
                pGL.disableScissorTest();
                pGL.popModelViewGLMatrix();
            }
        };
        mSpeedColorSprite.setWidth(mSpeedBgSprite.getWidth());
        mSpeedColorSprite.setHeight(mSpeedBgSprite.getHeight());


        mMoveSprite = new BaseSprite(mBaseScene.mActivity, 0, 0, mBaseScene.getTextureRegion("rocket.png"));
        mMoveSprite.setWidth(mSpeedViewBgSpeed.getWidth() * 0.6f);
        mMoveSprite.setHeight(mMoveSprite.getWidth());


        // The visible dial, raised by 30 % of the rocket's height above the reference dial.
        mSpeedViewBgSpeedCopy = new BaseSprite(mBaseScene.mActivity, getWidth() / 2, getHeight() - getWidth() / 2 + mMoveSprite.getHeight() * 0.3f, mBaseScene.getTextureRegion("speed_meter.png"));
        mSpeedViewBgSpeedCopy.setWidth(getWidth());
        mSpeedViewBgSpeedCopy.setHeight(mSpeedViewBgSpeedCopy.getWidth());
        attachChild(mSpeedViewBgSpeedCopy);


        mSpeedNeedleSpeed = new BaseSprite(mBaseScene.mActivity, 0, 0, mBaseScene.getTextureRegion("speed_meter_finger.png"));
        mSpeedNeedleSpeed.setHeight(mSpeedViewBgSpeed.getWidth() * 0.3f);
        mSpeedNeedleSpeed.setWidth(mSpeedNeedleSpeed.getHeight() * 9f / 48);
        // The copy's X equals half its own width because the copy is as wide as this rectangle, so
        // the needle is centred horizontally with its base at the dial centre.
        mSpeedNeedleSpeed.setPosition(mSpeedViewBgSpeedCopy.getX(), mSpeedViewBgSpeedCopy.getHeight() / 2 + mSpeedNeedleSpeed.getHeight() / 2);
        mSpeedViewBgSpeedCopy.attachChild(mSpeedNeedleSpeed);


        // The drag strip is as wide as the dial and 100 units taller than the bar, so a drag a
        // little below the bar's bottom still registers and clamps to 0.
        mTouchRectangle = new Rectangle(0, mSpeedViewBgSpeed.getHeight(), mSpeedViewBgSpeed.getWidth(), mSpeedColorSprite.getHeight() + 100, mBaseScene.mActivity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if (!isVisible()) {
                    return false;
                } else {
                    int action = pSceneTouchEvent.getAction();

                    switch (action) {
                        case TouchEvent.ACTION_MOVE:
                            // Distance of the finger below the bar's top, which lies directly
                            // under the reference dial.
                            float y = SpeedRectangle.this.getY() + SpeedRectangle.this.getHeight() / 2 - mSpeedViewBgSpeed.getHeight() - pSceneTouchEvent.getY();
                            // The bar top gives MAX_SPEED and its bottom gives 0; with a 600-high
                            // bar and MAX_SPEED 100, a touch 150 below the top gives (600 - 150) *
                            // 100 / 600 = 75, truncated to an int. Only moves change the speed, so
                            // a tap without moving leaves it as it was.
                            int value = (int) ((mSpeedColorSprite.getHeight() - y) * Config.MAX_SPEED / mSpeedColorSprite.getHeight());
                            if (value > Config.MAX_SPEED) {
                                value = Config.MAX_SPEED;

                            }
                            if (value < 0) {
                                value = 0;

                            }

                            setSpeedValue(value);

                            if (mListener != null) {
                                mListener.onChange(value);
                            }

                            break;
                        // A release only plays the click sound; the speed keeps the value the last
                        // move set.
                        case TouchEvent.ACTION_UP:
                            mBaseScene.mActivity.getSoundPlayManager().playClickSound();
                            break;
                    }
                    // While visible, every event is consumed, including down events, which change
                    // nothing.
                    return true;
                }
            }

            @Override
            protected void onManagedDraw(GLState pGLState, Camera pCamera) {
                super.onManagedDraw(pGLState, pCamera);
            }
        };


        // Left-aligns the strip in this rectangle and puts its top directly below the reference
        // dial.
        mTouchRectangle.setPosition(mTouchRectangle.getWidth() / 2, getHeight() - mTouchRectangle.getHeight() / 2 - mSpeedViewBgSpeed.getHeight());

        // The bar's top meets the strip's top, which leaves the extra 100 units below the bar.
        mSpeedBgSprite.setPosition(mTouchRectangle.getX(), mTouchRectangle.getHeight() - mSpeedBgSprite.getHeight() / 2);
        mSpeedColorSprite.setPosition(mSpeedBgSprite.getX(), mSpeedBgSprite.getY());
        mMoveSprite.setPosition(mSpeedBgSprite.getX(), mSpeedColorSprite.getHeight() / 2);
        mTouchRectangle.setAlpha(0);
        mTouchRectangle.attachChild(mSpeedBgSprite);
        mTouchRectangle.attachChild(mSpeedColorSprite);
        mTouchRectangle.attachChild(mMoveSprite);

        attachChild(mTouchRectangle);

    }

    /**
     * No clamping happens here, so callers pass 0 to MAX_SPEED; the touch handler clamps before it
     * calls.
     */
    public void setSpeedValue(int speed) {

        // Speed and MAX_SPEED are ints, so the angle is truncated to whole degrees before it
        // becomes a float; after the -90 offset, 0 points the needle at -90 and MAX_SPEED at +90.
        float angle = (speed) * 180 / Config.MAX_SPEED;


        mSpeedNeedleSpeed.setRotation(angle - 90);
        mSpeedNeedleSpeed.setRotationCenter(0, 0);

        mSpeed = speed;

        // The rocket rises linearly from the bar's bottom to its top; at half of MAX_SPEED it sits
        // at the bar's centre.
        mMoveSprite.setPosition(mMoveSprite.getX(), mSpeedColorSprite.getY() - mSpeedColorSprite.getHeight() / 2 + mSpeedColorSprite.getHeight() / Config.MAX_SPEED * speed);

    }


    public interface OnSpeedListener {

        public void onChange(float value);

    }

    /**
     * Exposed so that the owning scene can register the strip for touches; this class never
     * registers it.
     */
    public Rectangle getTouchRectangle() {
        return mTouchRectangle;
    }
}
