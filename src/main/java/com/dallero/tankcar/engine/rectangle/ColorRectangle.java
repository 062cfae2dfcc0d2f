/*
 * Builds a transparent horizontal slider whose knob is dragged along a colour-bar sprite, with the
 * knob's position reported as a value from 0 to 180. An invisible touch rectangle on the knob
 * drives the drag. While the drag lasts, onManagedUpdate sends periodic values, and the release
 * sends the final one, all through one OnColorSelectListener.
 */
package com.dallero.tankcar.engine.rectangle;

import android.util.Log;

import com.dallero.tankcar.engine.scene.BaseScene;
import com.dallero.tankcar.engine.sprite.BaseSprite;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.input.touch.TouchEvent;

public class ColorRectangle extends Rectangle {

	BaseSprite mBgSprite;
	BaseSprite mMoveSprite;
	Rectangle rectangle;

	BaseScene mBaseScene;
	OnColorSelectListener mListener;

	public interface OnColorSelectListener {
		boolean onSelect(int position);
	}

	public ColorRectangle(BaseScene scene) {
		super(0, 0, scene.mScreenWidth * 0.45f, scene.mScreenWidth * 0.055f,
				scene.mActivity.getVertexBufferObjectManager());
		mBaseScene = scene;
		this.setAlpha(0);
		init();
	}
	
	public void setOnColorSelectListener(OnColorSelectListener listener){
		mListener = listener;
	}

	private void init() {
		mMoveSprite=new BaseSprite(mBaseScene.mActivity, 0, 0, 
				mBaseScene.getTextureRegion("light_sel.png"));
		mMoveSprite.setWidth(this.getHeight());
		mMoveSprite.setHeight(this.getHeight());
		
		// invisible, larger touch area attached to the slider knob
		rectangle = new Rectangle(0, 0, mMoveSprite.getWidth()*1.5f, 1.5f*mMoveSprite.getHeight(), mBaseScene.mActivity.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!this.isVisible())
					return false;
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// onSelect(0) doubles as a gate: a drag starts only if the listener
						// returns true, and that same call also reports 0.
						if (mListener!=null&& mListener.onSelect(0)) {
							isTouch = true;
							mStartX = pSceneTouchEvent.getX();
							mPreX = mMoveSprite.getX();
						}
						break;
					case TouchEvent.ACTION_MOVE:
						if (isTouch) {
							float addX = pSceneTouchEvent.getX()-mStartX;
							// The knob follows the finger's scene-X offset from where the drag
							// began, clamped to 0..bar width; for example, a knob at 50 with the
							// finger moved 30 ends up at 80.
							if(mPreX+addX<=0)
								mMoveSprite.setPosition(0, mMoveSprite.getY());
							else
							if (mPreX+addX> mBgSprite.getWidth())
								mMoveSprite.setPosition(mBgSprite.getWidth(), mMoveSprite.getY());
							else
							mMoveSprite.setPosition(mPreX+addX, mMoveSprite.getY());
							Log.i("test","+"+mMoveSprite.getX());
						}
						break;
					case TouchEvent.ACTION_UP:
						// the release reports the final position once and ends the reports
						if (isTouch && mListener != null)
							mListener.onSelect((int) (mMoveSprite.getX()/mBgSprite.getWidth()*180));
						isTouch = false;
						break;
					}
				return true;
			}
		};
		// The area is placed at the knob's centre in the knob's own coordinates, so the
		// 1.5-times-larger area stays centred on the knob as it moves.
		rectangle.setPosition(mMoveSprite.getWidth()/2, mMoveSprite.getHeight()/2);
		rectangle.setAlpha(0);
		mBaseScene.registerTouchArea(rectangle);
		mBgSprite = new BaseSprite(mBaseScene.mActivity, 0, 0, 
				mBaseScene.getTextureRegion("light_color.png"));
		mBgSprite.setWidth(this.getWidth());
		// Keeps the bar texture's 870 by 63 proportions at the new width.
		mBgSprite.setHeight(mBgSprite.getWidth() * 63 / 870);
		mBgSprite.setPosition(mBgSprite.getWidth()/2,
				this.getHeight()/2);
		mMoveSprite.setPosition(mMoveSprite.getWidth()/2,mMoveSprite.getHeight()/2);
		attachChild(mBgSprite);
		attachChild(mMoveSprite);
		mMoveSprite.attachChild(rectangle);
	}
	
	private float mTimePassed;
	
	public boolean isTouch;
	
	private float mStartX;
	
	private float mPreX;
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {

		super.onManagedUpdate(pSecondsElapsed);
		// while dragging, report the knob position as a value in 0..180 every 0.3s
		if (isTouch) {
			mTimePassed += pSecondsElapsed;
			if (mTimePassed > 0.3f) {
				// The value is x / bar width * 180, truncated; on a bar 300 wide, x = 150 gives
				// 90.
				int value =  (int) (mMoveSprite.getX()/mBgSprite.getWidth()*180);
				if (mListener!=null)
					mListener.onSelect(value);
				mTimePassed = 0;
			}
		} else
			mTimePassed = 0;
	}

	/**
	 * Ends a drag without sending the final release report.
	 */
	public void onDisableTouchOnFullScreen() {
		isTouch = false;
	}
}
