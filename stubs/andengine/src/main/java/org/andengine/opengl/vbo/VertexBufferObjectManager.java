// Stand-in for AndEngine's VertexBufferObjectManager: vertex buffers, inert here.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
