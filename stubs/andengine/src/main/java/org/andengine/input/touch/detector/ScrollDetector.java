// Stand-in for AndEngine's ScrollDetector: reports a drag of one pointer (in surface pixels, y down) once it passes 10 px.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

import android.view.MotionEvent;

public class ScrollDetector extends BaseDetector {
    private static final float TRIGGER_DISTANCE = 10;
    private final IScrollDetectorListener mListener;
    private int mPointerID = -1;
    private boolean mTriggered;
    private float mLastX, mLastY;

    public ScrollDetector(IScrollDetectorListener pListener) {
        mListener = pListener;
    }

    @Override
    protected boolean onManagedTouchEvent(TouchEvent pTouchEvent) {
        MotionEvent motionEvent = pTouchEvent.getMotionEvent();
        int index = motionEvent.findPointerIndex(pTouchEvent.getPointerID());
        if (index < 0) return false;
        // Reads surface coordinates from the MotionEvent even in this base class; AndEngine's
        // ScrollDetector uses the TouchEvent's scene coordinates, and only SurfaceScrollDetector
        // uses surface ones.
        float x = motionEvent.getX(index), y = motionEvent.getY(index);
        boolean tracked = pTouchEvent.getPointerID() == mPointerID;
        switch (pTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                start(pTouchEvent.getPointerID(), x, y);
                return true;
            case TouchEvent.ACTION_MOVE:
                if (mPointerID == -1) {
                    start(pTouchEvent.getPointerID(), x, y);
                    return true;
                }
                if (!tracked) return false;
                float dx = x - mLastX, dy = y - mLastY;
                if (mTriggered) {
                    mListener.onScroll(this, mPointerID, dx, dy);
                } else if (Math.abs(dx) > TRIGGER_DISTANCE || Math.abs(dy) > TRIGGER_DISTANCE) {
                    mTriggered = true;
                    mListener.onScrollStarted(this, mPointerID, dx, dy);
                } else {
                    return true;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case TouchEvent.ACTION_UP:
            case TouchEvent.ACTION_CANCEL:
                if (!tracked) return false;
                if (mTriggered) mListener.onScrollFinished(this, mPointerID, x - mLastX, y - mLastY);
                mPointerID = -1;
                return true;
        }
        return false;
    }

    private void start(int pPointerID, float pX, float pY) {
        mPointerID = pPointerID;
        mTriggered = false;
        mLastX = pX;
        mLastY = pY;
    }

    public interface IScrollDetectorListener {
        void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);

        void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);

        void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);
    }
}
