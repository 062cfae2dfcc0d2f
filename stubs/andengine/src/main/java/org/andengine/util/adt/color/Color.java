// Stand-in for AndEngine's Color: an RGB colour (alpha 1).
package org.andengine.util.adt.color;

public class Color {
    public static final Color WHITE = new Color(1, 1, 1);
    public static final Color RED = new Color(1, 0, 0);
    public static final int WHITE_ABGR_PACKED_INT = 0xFFFFFFFF;
    /**
     * Unlike AndEngine's mutable Color, no alpha or getters.
     */
    private final float mRed, mGreen, mBlue;

    public Color(float pRed, float pGreen, float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }
}
