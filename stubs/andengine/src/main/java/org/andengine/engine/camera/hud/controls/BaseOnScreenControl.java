// Stand-in for AndEngine's BaseOnScreenControl: a joystick scene (base sprite with a centred knob) reporting its values on a timer.
package org.andengine.engine.camera.hud.controls;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import android.os.SystemClock;

public abstract class BaseOnScreenControl extends HUD {
    private final Sprite mControlBase, mControlKnob;
    private final IOnScreenControlListener mOnScreenControlListener;
    private final float mTimeBetweenUpdates;
    private final long mOnControlClickMaximumMilliseconds;
    private float mSecondsSinceUpdate, mValueX, mValueY;
    private int mActivePointerID = -1;
    private long mDownMillis;

    protected BaseOnScreenControl(float pX, float pY, Camera pCamera, ITextureRegion pControlBaseTextureRegion,
                                  ITextureRegion pControlKnobTextureRegion, float pTimeBetweenUpdates, long pOnControlClickMaximumMilliseconds,
                                  VertexBufferObjectManager pVertexBufferObjectManager, IOnScreenControlListener pOnScreenControlListener) {
        setCamera(pCamera);
        mTimeBetweenUpdates = pTimeBetweenUpdates;
        mOnControlClickMaximumMilliseconds = pOnControlClickMaximumMilliseconds;
        mOnScreenControlListener = pOnScreenControlListener;
        mControlBase = new Sprite(pX, pY, pControlBaseTextureRegion.getWidth(), pControlBaseTextureRegion.getHeight(),
                pControlBaseTextureRegion, pVertexBufferObjectManager, DrawType.STATIC);
        mControlKnob = new Sprite(0, 0, pControlKnobTextureRegion.getWidth(), pControlKnobTextureRegion.getHeight(),
                pControlKnobTextureRegion, pVertexBufferObjectManager, DrawType.STATIC);
        mControlBase.attachChild(mControlKnob);
        attachChild(mControlBase);
        refreshControlKnobPosition();
    }

    public Sprite getControlBase() {
        return mControlBase;
    }

    public Sprite getControlKnob() {
        return mControlKnob;
    }

    public void refreshControlKnobPosition() {
        mControlKnob.setPosition(mControlBase.getWidth() * (0.5f + mValueX / 2), mControlBase.getHeight() * (0.5f + mValueY / 2));
    }

    // A DOWN on the base binds its pointer; that pointer's later events go to the control even outside the base.
    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        int pointerID = pSceneTouchEvent.getPointerID();
        if (mActivePointerID == -1 && pSceneTouchEvent.isActionDown() && mControlBase.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
            mActivePointerID = pointerID;
            mDownMillis = SystemClock.uptimeMillis();
        }
        if (pointerID != mActivePointerID) return super.onSceneTouchEvent(pSceneTouchEvent);
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP || pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
            mActivePointerID = -1;
            mValueX = mValueY = 0;
            if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && SystemClock.uptimeMillis() - mDownMillis <= mOnControlClickMaximumMilliseconds) {
                onHandleControlClick();
            }
        } else {
            float[] local = mControlBase.convertSceneCoordinatesToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
            float width = mControlBase.getWidth(), height = mControlBase.getHeight();
            float relX = Math.max(0, Math.min(width, local[0])) / width - 0.5f, relY = Math.max(0, Math.min(height, local[1])) / height - 0.5f;
            float length = (float) Math.hypot(relX, relY);
            if (length > 0.5f) {
                relX *= 0.5f / length;
                relY *= 0.5f / length;
            }
            mValueX = 2 * relX;
            mValueY = 2 * relY;
        }
        refreshControlKnobPosition();
        return true;
    }

    protected abstract void onHandleControlClick();

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        mSecondsSinceUpdate += pSecondsElapsed;
        if (mSecondsSinceUpdate >= mTimeBetweenUpdates) {
            mSecondsSinceUpdate -= mTimeBetweenUpdates;
            mOnScreenControlListener.onControlChange(this, mValueX, mValueY);
        }
    }

    public interface IOnScreenControlListener {
        void onControlChange(BaseOnScreenControl pBaseOnScreenControl, float pValueX, float pValueY);
    }
}
