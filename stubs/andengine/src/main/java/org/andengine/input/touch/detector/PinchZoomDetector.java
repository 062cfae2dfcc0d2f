// Stand-in for AndEngine's PinchZoomDetector: reports two-finger zoom as the ratio of finger distances.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

import android.view.MotionEvent;

public class PinchZoomDetector extends BaseDetector {
    private static final float TRIGGER_DISTANCE = 10;
    private final IPinchZoomDetectorListener mListener;
    private boolean mZooming;
    private float mStartDistance, mZoomFactor = 1;

    public PinchZoomDetector(IPinchZoomDetectorListener pListener) {
        mListener = pListener;
    }

    public boolean isZooming() {
        return mZooming;
    }

    @Override
    protected boolean onManagedTouchEvent(TouchEvent pTouchEvent) {
        MotionEvent motionEvent = pTouchEvent.getMotionEvent();
        int action = motionEvent.getActionMasked();
        boolean twoPointers = motionEvent.getPointerCount() >= 2;
        if (!mZooming) {
            if (action == MotionEvent.ACTION_POINTER_DOWN && twoPointers && distance(motionEvent) > TRIGGER_DISTANCE) {
                mStartDistance = distance(motionEvent);
                mZoomFactor = 1;
                mZooming = true;
                mListener.onPinchZoomStarted(this, pTouchEvent);
            }
        } else if (action == MotionEvent.ACTION_MOVE && twoPointers) {
            mZoomFactor = distance(motionEvent) / mStartDistance;
            mListener.onPinchZoom(this, pTouchEvent, mZoomFactor);
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL || !twoPointers) {
            mZooming = false;
            mListener.onPinchZoomFinished(this, pTouchEvent, mZoomFactor);
        }
        return true;
    }

    private static float distance(MotionEvent pMotionEvent) {
        return (float) Math.hypot(pMotionEvent.getX(0) - pMotionEvent.getX(1), pMotionEvent.getY(0) - pMotionEvent.getY(1));
    }

    public interface IPinchZoomDetectorListener {
        void onPinchZoomStarted(PinchZoomDetector pPinchZoomDetector, TouchEvent pSceneTouchEvent);

        void onPinchZoom(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor);

        void onPinchZoomFinished(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor);
    }
}
