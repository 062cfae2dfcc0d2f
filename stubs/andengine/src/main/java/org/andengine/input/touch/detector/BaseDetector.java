// Stand-in for AndEngine's BaseDetector: a gesture detector that can be switched off.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public abstract class BaseDetector {
    private boolean mEnabled = true;

    public void setEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
    }

    public boolean onTouchEvent(TouchEvent pTouchEvent) {
        return mEnabled && onManagedTouchEvent(pTouchEvent);
    }

    protected abstract boolean onManagedTouchEvent(TouchEvent pTouchEvent);
}
