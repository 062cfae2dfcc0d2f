// Stand-in for AndEngine's EaseQuadOut: decelerating quadratic curve.
package org.andengine.util.modifier.ease;

public class EaseQuadOut implements IEaseFunction {
    private static final EaseQuadOut INSTANCE = new EaseQuadOut();

    public static EaseQuadOut getInstance() {
        return INSTANCE;
    }

    public float getPercentage(float pSecondsElapsed, float pDuration) {
        float p = pSecondsElapsed / pDuration;
        return -p * (p - 2);
    }
}
