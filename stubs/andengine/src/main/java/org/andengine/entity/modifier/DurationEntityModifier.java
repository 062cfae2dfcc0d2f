// Stand-in for AndEngine's DurationEntityModifier: runs for a duration, applying eased progress; a zero duration finishes at once.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class DurationEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
    private final float mDuration;
    private final IEaseFunction mEaseFunction;
    private float mSecondsElapsed;

    protected DurationEntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        super(pListener);
        mDuration = pDuration;
        mEaseFunction = pEaseFunction;
    }

    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (isFinished()) return 0;
        onModifierStarted(pItem);
        float remaining = mDuration - mSecondsElapsed;
        float used = Math.min(pSecondsElapsed, remaining);
        mSecondsElapsed = used < remaining ? mSecondsElapsed + used : mDuration;
        boolean done = mSecondsElapsed >= mDuration;
        float percentage = done ? 1 : mEaseFunction == null ? mSecondsElapsed / mDuration : mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
        onSetValues((Entity) pItem, percentage);
        if (done) onModifierFinished(pItem);
        return used;
    }

    @Override
    public void reset() {
        super.reset();
        mSecondsElapsed = 0;
    }

    protected abstract void onSetValues(Entity pEntity, float pPercentage);
}
