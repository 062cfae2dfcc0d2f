// Stand-in for AndEngine's MoveByModifier: moves relative to the current position by a total offset.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class MoveByModifier extends DurationEntityModifier {
    private final float mX, mY;
    private float mApplied;

    public MoveByModifier(float pDuration, float pX, float pY) {
        this(pDuration, pX, pY, null);
    }

    public MoveByModifier(float pDuration, float pX, float pY, IEntityModifierListener pListener) {
        super(pDuration, pListener, null);
        mX = pX;
        mY = pY;
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
        float step = pPercentage - mApplied;
        mApplied = pPercentage;
        pEntity.setPosition(pEntity.getX() + mX * step, pEntity.getY() + mY * step);
    }

    @Override
    public void reset() {
        super.reset();
        mApplied = 0;
    }
}
