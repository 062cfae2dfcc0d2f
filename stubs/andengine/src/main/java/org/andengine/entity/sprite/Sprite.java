// Stand-in for AndEngine's Sprite: a shape showing a texture region (kept private; no getter, see the game's BaseScene).
package org.andengine.entity.sprite;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Shape {
    private ITextureRegion mRegion;

    public Sprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
                  VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType) {
        super(pX, pY, pWidth, pHeight);
        mRegion = pTextureRegion;
    }

    // Swaps the region only; the size stays.
    public void setTextureRegion(ITextureRegion pTextureRegion) {
        mRegion = pTextureRegion;
    }

    // Sets the size and puts the top-left corner (y-up) at (pX, pY).
    public void setLeftTopPosition(float pX, float pY, float pWidth, float pHeight) {
        setSize(pWidth, pHeight);
        setPosition(pX + pWidth / 2, pY - pHeight / 2);
    }
}
