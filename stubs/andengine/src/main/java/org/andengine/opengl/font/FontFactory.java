// Stand-in for AndEngine's FontFactory: makes a font of a typeface at a pixel size.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.TextureManager;

public final class FontFactory {
    private FontFactory() {
    }

    /**
     * Only pSize is used here; AndEngine's font also uses the typeface and colour.
     */
    public static Font create(FontManager pFontManager, TextureManager pTextureManager, int pTextureWidth, int pTextureHeight,
                              Typeface pTypeface, float pSize, int pColor) {
        return new Font(pSize);
    }
}
