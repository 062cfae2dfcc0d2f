// Stand-in for AndEngine's ITexture: an image with a pixel size.
package org.andengine.opengl.texture;

public interface ITexture {
    int getWidth();

    int getHeight();
}
