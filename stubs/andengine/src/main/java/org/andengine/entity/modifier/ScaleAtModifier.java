// Stand-in for AndEngine's ScaleAtModifier: a ScaleModifier about a scale centre given relative to the entity's size.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class ScaleAtModifier extends ScaleModifier {
    private final float mScaleCenterX, mScaleCenterY;

    public ScaleAtModifier(float pDuration, float pFromScale, float pToScale, float pScaleCenterX, float pScaleCenterY) {
        this(pDuration, pFromScale, pToScale, pScaleCenterX, pScaleCenterY, null);
    }

    public ScaleAtModifier(float pDuration, float pFromScale, float pToScale, float pScaleCenterX, float pScaleCenterY,
                           IEntityModifierListener pListener) {
        super(pDuration, pFromScale, pToScale, pListener);
        mScaleCenterX = pScaleCenterX;
        mScaleCenterY = pScaleCenterY;
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
        pEntity.setScaleCenter(mScaleCenterX, mScaleCenterY);
        super.onSetValues(pEntity, pPercentage);
    }
}
