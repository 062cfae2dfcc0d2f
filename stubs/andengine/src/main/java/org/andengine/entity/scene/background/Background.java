// Stand-in for AndEngine's Background: a scene's clear colour; nothing is drawn here.
package org.andengine.entity.scene.background;

import org.andengine.util.adt.color.Color;

public class Background {
    /**
     * The colour is dropped here; AndEngine's Background keeps it.
     */
    public Background(Color pColor) {
    }
}
