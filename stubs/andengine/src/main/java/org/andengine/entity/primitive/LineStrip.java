// Stand-in for AndEngine's LineStrip: a polyline of up to a given number of points, drawn only.
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class LineStrip extends Shape {
    private final float[] mPointXs, mPointYs;
    private int mPointCount;

    /**
     * pLineWidth is ignored here, unlike AndEngine's LineStrip, where it sets the stroke width.
     */
    public LineStrip(float pX, float pY, float pLineWidth, int pCapacity, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, 0, 0);
        mPointXs = new float[pCapacity];
        mPointYs = new float[pCapacity];
    }

    public void add(float pX, float pY) {
        mPointXs[mPointCount] = pX;
        mPointYs[mPointCount++] = pY;
    }

    public void setX(int pIndex, float pX) {
        checkIndex(pIndex);
        mPointXs[pIndex] = pX;
    }

    public void setY(int pIndex, float pY) {
        checkIndex(pIndex);
        mPointYs[pIndex] = pY;
    }

    private void checkIndex(int pIndex) {
        if (pIndex < 0 || pIndex >= mPointCount) throw new IndexOutOfBoundsException("index " + pIndex);
    }
}
