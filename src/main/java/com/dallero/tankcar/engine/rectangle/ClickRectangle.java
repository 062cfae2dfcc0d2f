/*
 * A rectangle that fires its click listener when a touch starts and ends on it and the finger
 * moved less than 10 dp between the two.
 */
package com.dallero.tankcar.engine.rectangle;

import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.util.NumberUtil;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ClickRectangle extends Rectangle {

	private boolean mEnable = true;
	
	public ClickRectangle(float pX, float pY, float pWidth, float pHeight,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
	}

	private BaseClickSprite.OnShapeClickListener mListener;
	
	public void setOnClickListener(BaseClickSprite.OnShapeClickListener pListener){
		mListener = pListener;
	}
	
	private float mFromX;
	private float mFromY;
	private float mToX;
	private float mToY;
	protected boolean isTouch;
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// An invisible rectangle lets touches pass on to other areas. A visible one always returns
		// true, consuming every event even when it is disabled or has no listener.
		if (!this.isVisible())
			return false;
			switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
				isTouch = true;
				mFromX = pTouchAreaLocalX;
				mFromY = pTouchAreaLocalY;
				break;
			case TouchEvent.ACTION_UP:
				// An up without a preceding down on this rectangle is ignored. The flag is cleared
				// either way, so the next click needs a fresh down.
				if(isTouch){
					mToX = pTouchAreaLocalX;
					mToY = pTouchAreaLocalY;
					
					// a short drag still counts as a click
					if(mListener!=null&&mEnable){
						double distance = NumberUtil.getDistance(mFromX, mFromY, mToX, mToY);
						if(distance < ScreenUtils.dip2px(10)){
							mListener.onClick();
						}
					}
				}
				isTouch = false;
				break;
			}
		return true;
	};
	
	public void setEnable(boolean value){
		mEnable = value;
	}
	
	public boolean getEnable(){
		return mEnable;
	}
	
	
}
