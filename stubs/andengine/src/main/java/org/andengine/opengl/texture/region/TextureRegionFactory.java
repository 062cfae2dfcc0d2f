// Stand-in for AndEngine's TextureRegionFactory: makes regions covering a whole texture.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public final class TextureRegionFactory {
    private TextureRegionFactory() {
    }

    public static TextureRegion extractFromTexture(ITexture pTexture) {
        return new TextureRegion(pTexture, pTexture.getWidth(), pTexture.getHeight());
    }
}
