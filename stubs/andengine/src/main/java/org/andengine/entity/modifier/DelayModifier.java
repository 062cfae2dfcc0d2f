// Stand-in for AndEngine's DelayModifier: waits for its duration.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class DelayModifier extends DurationEntityModifier {
    public DelayModifier(float pDuration) {
        this(pDuration, null);
    }

    public DelayModifier(float pDuration, IEntityModifierListener pListener) {
        super(pDuration, pListener, null);
    }

    @Override
    protected void onSetValues(Entity pEntity, float pPercentage) {
    }
}
