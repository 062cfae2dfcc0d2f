// Stand-in for AndEngine's ScreenCapture: on its next draw writes a PNG of the requested size (a blank frame, nothing is rendered here) and calls back.
package org.andengine.entity.util;

import android.graphics.Bitmap;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.opengl.util.GLState;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCapture extends Entity {
    private int mCaptureWidth, mCaptureHeight;
    private String mFilePath;
    private IScreenCaptureCallback mCallback;

    public void capture(int pCaptureWidth, int pCaptureHeight, String pFilePath, IScreenCaptureCallback pScreenCaptureCallback) {
        mCaptureWidth = pCaptureWidth;
        mCaptureHeight = pCaptureHeight;
        mFilePath = pFilePath;
        mCallback = pScreenCaptureCallback;
    }

    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        super.onManagedDraw(pGLState, pCamera);
        if (mCallback == null) return;
        IScreenCaptureCallback callback = mCallback;
        mCallback = null;
        try (FileOutputStream out = new FileOutputStream(mFilePath)) {
            // Writes an all-white bitmap, unlike AndEngine's ScreenCapture, which reads the
            // rendered frame's pixels from GL.
            Bitmap bitmap = Bitmap.createBitmap(mCaptureWidth, mCaptureHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFFFFFFF);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            callback.onScreenCaptureFailed(mFilePath, e);
            return;
        }
        callback.onScreenCaptured(mFilePath);
    }

    public interface IScreenCaptureCallback {
        void onScreenCaptured(String pFilePath);

        void onScreenCaptureFailed(String pFilePath, Exception pException);
    }
}
