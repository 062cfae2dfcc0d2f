// Stand-in for AndEngine's TextOptions: wrap mode, wrap width and alignment of a Text.
package org.andengine.entity.text;

import org.andengine.util.adt.align.HorizontalAlign;

public class TextOptions {
    final AutoWrap mAutoWrap;
    final float mAutoWrapWidth;

    /**
     * Alignment is dropped here; AndEngine's TextOptions keeps it.
     */
    public TextOptions(AutoWrap pAutoWrap, float pAutoWrapWidth, HorizontalAlign pHorizontalAlign) {
        mAutoWrap = pAutoWrap;
        mAutoWrapWidth = pAutoWrapWidth;
    }
}
