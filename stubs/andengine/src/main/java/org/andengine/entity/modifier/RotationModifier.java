// Stand-in for AndEngine's RotationModifier: turns from one angle to another (degrees, clockwise).
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class RotationModifier extends DurationEntityModifier {
    private final float mFrom, mTo;

    public RotationModifier(float pDuration, float pFromRotation, float pToRotation) {
        super(pDuration, null, null);
        mFrom = pFromRotation;
        mTo = pToRotation;
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
        pEntity.setRotation(mFrom + (mTo - mFrom) * pPercentage);
    }
}
