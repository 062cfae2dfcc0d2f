// Stand-in for AndEngine's RatioResolutionPolicy: surface sizing, inert here (the surface fills its parent).
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
    /**
     * Ignored here; AndEngine fits the surface to this ratio.
     */
    public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
    }
}
