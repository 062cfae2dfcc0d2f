// Stand-in for AndEngine's Camera: the scene rectangle shown on the surface.
package org.andengine.engine.camera;

public class Camera {
    private final float mX, mY, mWidth, mHeight;

    public Camera(float pX, float pY, float pWidth, float pHeight) {
        mX = pX;
        mY = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getCenterX() {
        return mX + mWidth / 2;
    }

    public float getCenterY() {
        return mY + mHeight / 2;
    }

    public float getZoomFactor() {
        return 1;
    }
}
