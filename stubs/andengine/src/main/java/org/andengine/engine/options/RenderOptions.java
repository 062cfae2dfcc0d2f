// Stand-in for AndEngine's RenderOptions: GL settings, inert here.
package org.andengine.engine.options;

public class RenderOptions {
    /**
     * Ignored here; AndEngine keeps the flag.
     */
    public void setDithering(boolean pDithering) {
    }
}
