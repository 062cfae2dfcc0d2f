// Stand-in for AndEngine's ParallelEntityModifier: runs modifiers together until the longest finishes.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;

public class ParallelEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
    private final IEntityModifier[] mModifiers;

    public ParallelEntityModifier(IEntityModifier... pModifiers) {
        super(null);
        mModifiers = pModifiers;
    }

    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (isFinished()) return 0;
        onModifierStarted(pItem);
        float used = 0;
        boolean allFinished = true;
        for (IEntityModifier modifier : mModifiers) {
            used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
            allFinished &= modifier.isFinished();
        }
        if (allFinished) onModifierFinished(pItem);
        return used;
    }

    @Override
    public void reset() {
        super.reset();
        for (IEntityModifier modifier : mModifiers) modifier.reset();
    }
}
