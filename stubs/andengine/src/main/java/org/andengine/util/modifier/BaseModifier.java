// Stand-in for AndEngine's BaseModifier: finished flag, auto-unregister flag and listener calls.
package org.andengine.util.modifier;

public abstract class BaseModifier<T> implements IModifier<T> {
    /**
     * One listener only, where AndEngine's BaseModifier keeps a list that addModifierListener can
     * grow.
     */
    private final IModifierListener<T> mModifierListener;
    private boolean mFinished, mStarted, mAutoUnregisterWhenFinished = true;

    protected BaseModifier(IModifierListener<T> pModifierListener) {
        mModifierListener = pModifierListener;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public boolean isAutoUnregisterWhenFinished() {
        return mAutoUnregisterWhenFinished;
    }

    public void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished) {
        mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
    }

    public void reset() {
        mFinished = false;
        mStarted = false;
    }

    protected void onModifierStarted(T pItem) {
        if (mStarted) return;
        mStarted = true;
        if (mModifierListener != null) mModifierListener.onModifierStarted(this, pItem);
    }

    protected void onModifierFinished(T pItem) {
        mFinished = true;
        if (mModifierListener != null) mModifierListener.onModifierFinished(this, pItem);
    }
}
