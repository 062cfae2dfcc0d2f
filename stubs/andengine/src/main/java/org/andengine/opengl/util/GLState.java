// Stand-in for AndEngine's GLState: GL state changes, inert here.
package org.andengine.opengl.util;

public class GLState {
    public void pushModelViewGLMatrix() {
    }

    public void popModelViewGLMatrix() {
    }

    public void enableScissorTest() {
    }

    public void disableScissorTest() {
    }
}
