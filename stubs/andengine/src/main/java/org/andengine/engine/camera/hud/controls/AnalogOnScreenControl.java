// Stand-in for AndEngine's AnalogOnScreenControl: the joystick whose values lie on a unit circle, plus a quick-tap click.
package org.andengine.engine.camera.hud.controls;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnalogOnScreenControl extends BaseOnScreenControl {
    private final IAnalogOnScreenControlListener mListener;

    public AnalogOnScreenControl(float pX, float pY, Camera pCamera, ITextureRegion pControlBaseTextureRegion,
                                 ITextureRegion pControlKnobTextureRegion, float pTimeBetweenUpdates, long pOnControlClickMaximumMilliseconds,
                                 VertexBufferObjectManager pVertexBufferObjectManager, IAnalogOnScreenControlListener pAnalogOnScreenControlListener) {
        super(pX, pY, pCamera, pControlBaseTextureRegion, pControlKnobTextureRegion, pTimeBetweenUpdates, pOnControlClickMaximumMilliseconds,
                pVertexBufferObjectManager, pAnalogOnScreenControlListener);
        mListener = pAnalogOnScreenControlListener;
    }

    @Override
    protected void onHandleControlClick() {
        mListener.onControlClick(this);
    }

    public interface IAnalogOnScreenControlListener extends IOnScreenControlListener {
        void onControlClick(AnalogOnScreenControl pAnalogOnScreenControl);
    }
}
