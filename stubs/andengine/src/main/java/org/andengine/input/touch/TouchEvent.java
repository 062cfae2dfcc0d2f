// Stand-in for AndEngine's TouchEvent: one pointer's action at a scene position, with the surface MotionEvent it came from.
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
    public static final int ACTION_DOWN = 0, ACTION_UP = 1, ACTION_MOVE = 2, ACTION_CANCEL = 3;
    private final float mX, mY;
    private final int mAction, mPointerID;
    private final MotionEvent mMotionEvent;

    public TouchEvent(float pX, float pY, int pAction, int pPointerID, MotionEvent pMotionEvent) {
        mX = pX;
        mY = pY;
        mAction = pAction;
        mPointerID = pPointerID;
        mMotionEvent = pMotionEvent;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getAction() {
        return mAction;
    }

    public int getPointerID() {
        return mPointerID;
    }

    public boolean isActionDown() {
        return mAction == ACTION_DOWN;
    }

    public MotionEvent getMotionEvent() {
        return mMotionEvent;
    }
}
