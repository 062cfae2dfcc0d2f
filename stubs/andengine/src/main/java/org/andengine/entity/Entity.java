// Stand-in for AndEngine's Entity: scene-graph node with centre-anchored, y-up transforms, modifiers and update handlers.
package org.andengine.entity;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;

import java.util.ArrayList;

public class Entity implements IEntity {
    protected SmartList<IEntity> mChildren = new SmartList<>();
    private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<>();
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private Entity mParentEntity;
    private boolean mVisible = true;
    private float mX, mY, mWidth, mHeight, mRotation, mAlpha = 1;
    private float mScaleX = 1, mScaleY = 1;
    private float mRotationCenterX = 0.5f, mRotationCenterY = 0.5f, mScaleCenterX = 0.5f, mScaleCenterY = 0.5f;
    private int mZIndex, mTag;
    private Color mColor = Color.WHITE;

    public Entity() {
    }

    protected Entity(float pX, float pY, float pWidth, float pHeight) {
        mX = pX;
        mY = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public void attachChild(IEntity pEntity) {
        mChildren.add(pEntity);
        ((Entity) pEntity).mParentEntity = this;
    }

    public boolean detachChild(IEntity pEntity) {
        if (!mChildren.remove(pEntity)) return false;
        ((Entity) pEntity).mParentEntity = null;
        return true;
    }

    public void detachChildren() {
        for (IEntity child : mChildren) ((Entity) child).mParentEntity = null;
        mChildren.clear();
    }

    public boolean detachSelf() {
        return mParentEntity != null && mParentEntity.detachChild(this);
    }

    public IEntity getParent() {
        return mParentEntity;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean pVisible) {
        mVisible = pVisible;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setX(float pX) {
        mX = pX;
    }

    public void setY(float pY) {
        mY = pY;
    }

    public void setPosition(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setWidth(float pWidth) {
        mWidth = pWidth;
    }

    public void setHeight(float pHeight) {
        mHeight = pHeight;
    }

    public void setSize(float pWidth, float pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getWidthScaled() {
        return getWidth() * mScaleX;
    }

    public float getHeightScaled() {
        return getHeight() * mScaleY;
    }

    public void setScale(float pScale) {
        mScaleX = mScaleY = pScale;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void setScaleCenter(float pScaleCenterX, float pScaleCenterY) {
        mScaleCenterX = pScaleCenterX;
        mScaleCenterY = pScaleCenterY;
    }

    public void setRotation(float pRotation) {
        mRotation = pRotation;
    }

    public void setRotationCenter(float pRotationCenterX, float pRotationCenterY) {
        mRotationCenterX = pRotationCenterX;
        mRotationCenterY = pRotationCenterY;
    }

    public void setRotationCenterX(float pRotationCenterX) {
        mRotationCenterX = pRotationCenterX;
    }

    public void setRotationCenterY(float pRotationCenterY) {
        mRotationCenterY = pRotationCenterY;
    }

    public void setAlpha(float pAlpha) {
        mAlpha = pAlpha;
    }

    public void setColor(Color pColor) {
        mColor = pColor;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public void setZIndex(int pZIndex) {
        mZIndex = pZIndex;
    }

    public void sortChildren() {
        ZIndexSorter.getInstance().sort(mChildren);
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int pTag) {
        mTag = pTag;
    }

    public void dispose() {
    }

    // Affine map {a, b, c, d, tx, ty}: x' = a*x + c*y + tx, y' = b*x + d*y + ty.
    private static float[] multiply(float[] m, float[] n) {
        return new float[]{m[0] * n[0] + m[2] * n[1], m[1] * n[0] + m[3] * n[1], m[0] * n[2] + m[2] * n[3],
                m[1] * n[2] + m[3] * n[3], m[0] * n[4] + m[2] * n[5] + m[4], m[1] * n[4] + m[3] * n[5] + m[5]};
    }

    // The stored size, not getWidth(): a game entity may override that (ProgramBottomMenuEntity) and still place children around its position.
    private float[] getLocalToSceneTransformation() {
        float w = mWidth, h = mHeight;
        float cx = mScaleCenterX * w, cy = mScaleCenterY * h, rx = mRotationCenterX * w, ry = mRotationCenterY * h;
        double angle = -Math.toRadians(mRotation);
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        float[] scale = {mScaleX, 0, 0, mScaleY, cx * (1 - mScaleX), cy * (1 - mScaleY)};
        float[] rotate = {cos, sin, -sin, cos, rx - cos * rx + sin * ry, ry - sin * rx - cos * ry};
        float[] local = multiply(new float[]{1, 0, 0, 1, mX - 0.5f * w, mY - 0.5f * h}, multiply(rotate, scale));
        return mParentEntity == null ? local : multiply(mParentEntity.getLocalToSceneTransformation(), local);
    }

    private float[] getSceneCorners() {
        float[] m = getLocalToSceneTransformation();
        float w = getWidth(), h = getHeight();
        float[] local = {0, 0, w, 0, w, h, 0, h};
        float[] corners = new float[8];
        for (int i = 0; i < 8; i += 2) {
            corners[i] = m[0] * local[i] + m[2] * local[i + 1] + m[4];
            corners[i + 1] = m[1] * local[i] + m[3] * local[i + 1] + m[5];
        }
        return corners;
    }

    public float[] convertSceneCoordinatesToLocalCoordinates(float pX, float pY) {
        float[] m = getLocalToSceneTransformation();
        float det = m[0] * m[3] - m[1] * m[2];
        float dx = pX - m[4], dy = pY - m[5];
        return new float[]{(m[3] * dx - m[2] * dy) / det, (m[0] * dy - m[1] * dx) / det};
    }

    public boolean contains(float pX, float pY) {
        float[] m = getLocalToSceneTransformation();
        if (m[0] * m[3] - m[1] * m[2] == 0) return false;
        float[] local = convertSceneCoordinatesToLocalCoordinates(pX, pY);
        return local[0] >= 0 && local[0] <= getWidth() && local[1] >= 0 && local[1] <= getHeight();
    }

    public boolean collidesWith(IEntity pOther) {
        float[] a = getSceneCorners(), b = ((Entity) pOther).getSceneCorners();
        return !separated(a, b, 1, 0) && !separated(a, b, 0, 1) && !hasSeparatingEdge(a, a, b) && !hasSeparatingEdge(b, a, b);
    }

    private static boolean hasSeparatingEdge(float[] edges, float[] a, float[] b) {
        for (int i = 0; i < 8; i += 2) {
            float ex = edges[(i + 2) % 8] - edges[i], ey = edges[(i + 3) % 8] - edges[i + 1];
            if ((ex != 0 || ey != 0) && separated(a, b, -ey, ex)) return true;
        }
        return false;
    }

    private static boolean separated(float[] a, float[] b, float ax, float ay) {
        float minA = Float.MAX_VALUE, maxA = -Float.MAX_VALUE, minB = Float.MAX_VALUE, maxB = -Float.MAX_VALUE;
        for (int i = 0; i < 8; i += 2) {
            float pa = a[i] * ax + a[i + 1] * ay, pb = b[i] * ax + b[i + 1] * ay;
            minA = Math.min(minA, pa);
            maxA = Math.max(maxA, pa);
            minB = Math.min(minB, pb);
            maxB = Math.max(maxB, pb);
        }
        return maxA < minB || maxB < minA;
    }

    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        return false;
    }

    public void registerEntityModifier(IEntityModifier pEntityModifier) {
        mEntityModifiers.add(pEntityModifier);
    }

    public void clearEntityModifiers() {
        mEntityModifiers.clear();
    }

    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) {
        return mUpdateHandlers.remove(pUpdateHandler);
    }

    public void clearUpdateHandlers() {
        mUpdateHandlers.clear();
    }

    public final void onUpdate(float pSecondsElapsed) {
        onManagedUpdate(pSecondsElapsed);
    }

    // Index loops over counts taken at the start: callbacks may add to or remove from these lists.
    protected void onManagedUpdate(float pSecondsElapsed) {
        for (int i = mEntityModifiers.size() - 1; i >= 0; i--) {
            if (i >= mEntityModifiers.size()) continue;
            IEntityModifier modifier = mEntityModifiers.get(i);
            modifier.onUpdate(pSecondsElapsed, this);
            if (modifier.isFinished() && modifier.isAutoUnregisterWhenFinished()) mEntityModifiers.remove(modifier);
        }
        for (int i = mUpdateHandlers.size() - 1; i >= 0; i--) {
            if (i < mUpdateHandlers.size()) mUpdateHandlers.get(i).onUpdate(pSecondsElapsed);
        }
        int count = mChildren.size();
        for (int i = 0; i < count && i < mChildren.size(); i++) ((Entity) mChildren.get(i)).onUpdate(pSecondsElapsed);
    }

    public final void onDraw(GLState pGLState, Camera pCamera) {
        if (mVisible) onManagedDraw(pGLState, pCamera);
    }

    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        for (int i = 0; i < mChildren.size(); i++) ((Entity) mChildren.get(i)).onDraw(pGLState, pCamera);
    }
}
