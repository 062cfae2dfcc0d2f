// Stand-in for AndEngine's SurfaceScrollDetector: a ScrollDetector on surface coordinates.
package org.andengine.input.touch.detector;

public class SurfaceScrollDetector extends ScrollDetector {
    public SurfaceScrollDetector(IScrollDetectorListener pListener) {
        super(pListener);
    }
}
