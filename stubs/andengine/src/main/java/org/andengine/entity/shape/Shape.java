// Stand-in for AndEngine's Shape: a sized entity; drawing and buffers are inert here.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;

public abstract class Shape extends Entity implements IShape {
    protected Shape(float pX, float pY, float pWidth, float pHeight) {
        super(pX, pY, pWidth, pHeight);
    }
}
