// Stand-in for AndEngine's EngineOptions: the camera and the render/audio options an engine is built with.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
    private final Camera mCamera;
    private final RenderOptions mRenderOptions = new RenderOptions();
    private final AudioOptions mAudioOptions = new AudioOptions();

    /**
     * The fullscreen flag, orientation and resolution policy are dropped in this stub, unlike
     * AndEngine's EngineOptions, which keeps them for the engine to read back.
     */
    public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation, RatioResolutionPolicy pResolutionPolicy, Camera pCamera) {
        mCamera = pCamera;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public RenderOptions getRenderOptions() {
        return mRenderOptions;
    }

    public AudioOptions getAudioOptions() {
        return mAudioOptions;
    }
}
