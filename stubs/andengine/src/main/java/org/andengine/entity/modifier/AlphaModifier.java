// Stand-in for AndEngine's AlphaModifier: fades alpha from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class AlphaModifier extends DurationEntityModifier {
    private final float mFrom, mTo;

    public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
        this(pDuration, pFromAlpha, pToAlpha, null);
    }

    public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha, IEntityModifierListener pListener) {
        super(pDuration, pListener, null);
        mFrom = pFromAlpha;
        mTo = pToAlpha;
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
        pEntity.setAlpha(mFrom + (mTo - mFrom) * pPercentage);
    }
}
