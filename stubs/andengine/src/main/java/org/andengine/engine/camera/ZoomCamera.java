// Stand-in for AndEngine's ZoomCamera: a camera showing width/zoom by height/zoom around its centre.
package org.andengine.engine.camera;

public class ZoomCamera extends Camera {
    private float mZoomFactor = 1;

    public ZoomCamera(float pX, float pY, float pWidth, float pHeight) {
        super(pX, pY, pWidth, pHeight);
    }

    public void setZoomFactor(float pZoomFactor) {
        mZoomFactor = pZoomFactor;
    }

    @Override
    public float getZoomFactor() {
        return mZoomFactor;
    }
}
