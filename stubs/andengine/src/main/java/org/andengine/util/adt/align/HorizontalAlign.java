// Stand-in for AndEngine's HorizontalAlign: text line alignment (only affects glyph placement, not size).
package org.andengine.util.adt.align;

/**
 * Only CENTER exists here; AndEngine's HorizontalAlign also has LEFT and RIGHT.
 */
public enum HorizontalAlign {
    CENTER
}
