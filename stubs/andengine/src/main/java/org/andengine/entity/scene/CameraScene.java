// Stand-in for AndEngine's CameraScene: a scene tied to its own camera (the game's are screen-sized at zoom 1, so coordinates pass unchanged).
package org.andengine.entity.scene;

import org.andengine.engine.camera.Camera;

public class CameraScene extends Scene {
    private Camera mCamera;

    public void setCamera(Camera pCamera) {
        mCamera = pCamera;
    }
}
