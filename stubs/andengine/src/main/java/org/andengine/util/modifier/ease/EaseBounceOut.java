// Stand-in for AndEngine's EaseBounceOut: the usual bounce-out curve.
package org.andengine.util.modifier.ease;

public class EaseBounceOut implements IEaseFunction {
    private static final EaseBounceOut INSTANCE = new EaseBounceOut();

    public static EaseBounceOut getInstance() {
        return INSTANCE;
    }

    public float getPercentage(float pSecondsElapsed, float pDuration) {
        float p = pSecondsElapsed / pDuration;
        if (p < 1 / 2.75f) return 7.5625f * p * p;
        if (p < 2 / 2.75f) return bounce(p - 1.5f / 2.75f, 0.75f);
        if (p < 2.5f / 2.75f) return bounce(p - 2.25f / 2.75f, 0.9375f);
        return bounce(p - 2.625f / 2.75f, 0.984375f);
    }

    private static float bounce(float pOffset, float pBase) {
        return 7.5625f * pOffset * pOffset + pBase;
    }
}
