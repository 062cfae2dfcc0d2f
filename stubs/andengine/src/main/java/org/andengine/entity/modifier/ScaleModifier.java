// Stand-in for AndEngine's ScaleModifier: scales uniformly from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class ScaleModifier extends DurationEntityModifier {
    private final float mFrom, mTo;

    public ScaleModifier(float pDuration, float pFromScale, float pToScale) {
        this(pDuration, pFromScale, pToScale, null);
    }

    protected ScaleModifier(float pDuration, float pFromScale, float pToScale, IEntityModifierListener pListener) {
        super(pDuration, pListener, null);
        mFrom = pFromScale;
        mTo = pToScale;
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
        pEntity.setScale(mFrom + (mTo - mFrom) * pPercentage);
    }
}
