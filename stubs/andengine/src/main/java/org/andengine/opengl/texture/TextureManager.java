// Stand-in for AndEngine's TextureManager: texture uploads, inert here.
package org.andengine.opengl.texture;

public class TextureManager {
}
