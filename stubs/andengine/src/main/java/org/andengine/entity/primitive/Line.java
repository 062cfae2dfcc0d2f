// Stand-in for AndEngine's Line: a segment between two points, drawn only.
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Line extends Shape {
    private float mX2, mY2;

    /**
     * pLineWidth is ignored in this stub, unlike AndEngine's Line, which keeps it as the stroke
     * width.
     */
    public Line(float pX1, float pY1, float pX2, float pY2, float pLineWidth, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX1, pY1, 0, 0);
        mX2 = pX2;
        mY2 = pY2;
    }

    public void setPosition(float pX1, float pY1, float pX2, float pY2) {
        setPosition(pX1, pY1);
        mX2 = pX2;
        mY2 = pY2;
    }
}
