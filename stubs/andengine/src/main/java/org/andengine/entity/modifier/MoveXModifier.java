// Stand-in for AndEngine's MoveXModifier: moves x from one value to another.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveXModifier extends DurationEntityModifier {
    private final float mFrom, mTo;

    public MoveXModifier(float pDuration, float pFromX, float pToX, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        super(pDuration, pListener, pEaseFunction);
        mFrom = pFromX;
        mTo = pToX;
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
        pEntity.setX(mFrom + (mTo - mFrom) * pPercentage);
    }
}
