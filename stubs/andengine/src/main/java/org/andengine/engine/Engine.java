// Stand-in for AndEngine's Engine: ticks the current scene on the main looper (SystemClock time), then runs a draw pass; turns surface touches into scene touches.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Engine {
    private static final long FRAME_MILLIS = 16;
    private final EngineOptions mEngineOptions;
    private final EngineLock mEngineLock = new EngineLock();
    private final SoundManager mSoundManager = new SoundManager();
    private final GLState mGLState = new GLState();
    private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::onTick;
    private Scene mScene;
    private boolean mRunning;
    private long mLastTickMillis;

    public Engine(EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
    }

    public EngineLock getEngineLock() {
        return mEngineLock;
    }

    public Scene getScene() {
        return mScene;
    }

    public void setScene(Scene pScene) {
        mScene = pScene;
    }

    public SoundManager getSoundManager() {
        if (!mEngineOptions.getAudioOptions().needsSound()) throw new IllegalStateException("Sound is not enabled in the EngineOptions");
        return mSoundManager;
    }

    public void runOnUpdateThread(Runnable pRunnable) {
        synchronized (mUpdateThreadRunnables) {
            mUpdateThreadRunnables.add(pRunnable);
        }
    }

    public void start() {
        if (mRunning) return;
        mRunning = true;
        mLastTickMillis = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, FRAME_MILLIS);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Runs on the main looper, unlike AndEngine, whose Engine updates on its own update thread and
     * draws on the GL thread. Here each tick runs the queued runnables, the scene update and the
     * draw together, so idling the main looper drives all three.
     */
    private void onTick() {
        long now = SystemClock.uptimeMillis();
        float secondsElapsed = (now - mLastTickMillis) / 1000f;
        mLastTickMillis = now;
        mEngineLock.lock();
        try {
            ArrayList<Runnable> runnables;
            synchronized (mUpdateThreadRunnables) {
                runnables = new ArrayList<>(mUpdateThreadRunnables);
                mUpdateThreadRunnables.clear();
            }
            for (Runnable runnable : runnables) runnable.run();
            if (mScene != null) mScene.onUpdate(secondsElapsed);
            if (mScene != null) mScene.onDraw(mGLState, mEngineOptions.getCamera());
        } finally {
            mEngineLock.unlock();
        }
        if (mRunning) mHandler.postDelayed(mTick, FRAME_MILLIS);
    }

    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
        switch (pMotionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onTouchPointer(pView, pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onTouchPointer(pView, pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_UP);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                int action = pMotionEvent.getActionMasked() == MotionEvent.ACTION_MOVE ? TouchEvent.ACTION_MOVE : TouchEvent.ACTION_CANCEL;
                for (int i = 0; i < pMotionEvent.getPointerCount(); i++) onTouchPointer(pView, pMotionEvent, i, action);
                break;
        }
        return true;
    }

    // Surface pixels (y down) to camera scene coordinates (y up), honouring the camera's centre and zoom.
    private void onTouchPointer(View pView, MotionEvent pMotionEvent, int pIndex, int pAction) {
        // Touches go straight to the scene on the calling thread under the engine lock; nothing is
        // queued for a later tick.
        Camera camera = mEngineOptions.getCamera();
        float surfaceWidth = pView.getWidth() > 0 ? pView.getWidth() : camera.getWidth();
        float surfaceHeight = pView.getHeight() > 0 ? pView.getHeight() : camera.getHeight();
        float zoom = camera.getZoomFactor();
        float x = camera.getCenterX() + (pMotionEvent.getX(pIndex) / surfaceWidth - 0.5f) * camera.getWidth() / zoom;
        float y = camera.getCenterY() + (0.5f - pMotionEvent.getY(pIndex) / surfaceHeight) * camera.getHeight() / zoom;
        TouchEvent touchEvent = new TouchEvent(x, y, pAction, pMotionEvent.getPointerId(pIndex), pMotionEvent);
        mEngineLock.lock();
        try {
            if (mScene != null) mScene.onSceneTouchEvent(touchEvent);
        } finally {
            mEngineLock.unlock();
        }
    }

    public static class EngineLock extends ReentrantLock {
    }
}
