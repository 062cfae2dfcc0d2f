// Stand-in for AndEngine's Font: fixed metric model (half the size per Latin letter, the full size for wide CJK ones); loading is inert.
package org.andengine.opengl.font;

public class Font implements IFont {
    private final float mSize;

    Font(float pSize) {
        mSize = pSize;
    }

    public void load() {
    }

    public float getLineHeight() {
        return 1.17f * mSize;
    }

    public float getLetterAdvance(char pCharacter) {
        return pCharacter >= 0x2E80 ? mSize : 0.5f * mSize;
    }
}
