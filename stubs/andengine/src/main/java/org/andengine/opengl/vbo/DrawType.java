// Stand-in for AndEngine's DrawType: vertex buffer usage hint, inert here.
package org.andengine.opengl.vbo;

public enum DrawType {
    STATIC
}
