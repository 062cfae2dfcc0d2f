// Stand-in for AndEngine's LoopEntityModifier: repeats a modifier (resetting it each round) a number of times, or forever for -1.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;

public class LoopEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
    private final IEntityModifier mModifier;
    private final int mLoopCount;
    private int mLoop;

    public LoopEntityModifier(IEntityModifier pModifier) {
        this(pModifier, -1);
    }

    public LoopEntityModifier(IEntityModifier pModifier, int pLoopCount) {
        super(null);
        mModifier = pModifier;
        mLoopCount = pLoopCount;
    }

    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (isFinished()) return 0;
        onModifierStarted(pItem);
        float left = pSecondsElapsed;
        while (true) {
            float used = mModifier.onUpdate(left, pItem);
            left -= used;
            if (!mModifier.isFinished()) break;
            if (mLoopCount >= 0 && ++mLoop >= mLoopCount) {
                onModifierFinished(pItem);
                break;
            }
            mModifier.reset();
            if (used == 0) break;
        }
        return pSecondsElapsed - left;
    }

    @Override
    public void reset() {
        super.reset();
        mLoop = 0;
        mModifier.reset();
    }
}
