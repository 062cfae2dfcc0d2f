// Stand-in for AndEngine's HUD: a camera scene laid over another scene (the game uses it as a child scene).
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.CameraScene;

public class HUD extends CameraScene {
}
