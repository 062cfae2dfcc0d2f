// Stand-in for AndEngine's SequenceEntityModifier: runs modifiers one after another, carrying unused time forward.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;

public class SequenceEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
    private final IEntityModifier[] mModifiers;
    private int mCurrent;

    public SequenceEntityModifier(IEntityModifier... pModifiers) {
        this(null, pModifiers);
    }

    /**
     * An empty modifier list is accepted here, unlike AndEngine's SequenceEntityModifier, which
     * throws IllegalArgumentException for it.
     */
    public SequenceEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
        super(pListener);
        mModifiers = pModifiers;
    }

    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (isFinished()) return 0;
        onModifierStarted(pItem);
        float left = pSecondsElapsed;
        while (mCurrent < mModifiers.length) {
            left -= mModifiers[mCurrent].onUpdate(left, pItem);
            if (!mModifiers[mCurrent].isFinished()) break;
            if (++mCurrent == mModifiers.length) onModifierFinished(pItem);
        }
        return pSecondsElapsed - left;
    }

    @Override
    public void reset() {
        super.reset();
        mCurrent = 0;
        for (IEntityModifier modifier : mModifiers) modifier.reset();
    }
}
