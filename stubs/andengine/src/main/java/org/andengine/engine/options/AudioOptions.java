// Stand-in for AndEngine's AudioOptions: whether the engine offers sound.
package org.andengine.engine.options;

public class AudioOptions {
    private boolean mNeedsSound;

    public void setNeedsSound(boolean pNeedsSound) {
        mNeedsSound = pNeedsSound;
    }

    public boolean needsSound() {
        return mNeedsSound;
    }
}
