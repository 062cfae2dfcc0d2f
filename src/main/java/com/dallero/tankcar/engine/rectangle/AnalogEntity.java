/*
 * Wraps an AndEngine analog on-screen control sized to the screen and turns stick movement into
 * coarse change events for one listener. The control reports deflections to an inner listener,
 * which scales them by 100 and drops steps too close to the last reported point. A return to
 * centre is reported once as onStop.
 */
package com.dallero.tankcar.engine.rectangle;

import com.dallero.tankcar.engine.scene.BaseScene;
import com.dallero.tankcar.util.NumberUtil;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.engine.camera.hud.controls.AnalogOnScreenControl;
import org.andengine.engine.camera.hud.controls.BaseOnScreenControl;
import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.TextureRegion;

public class AnalogEntity extends Entity {

	AnalogOnScreenControl mAnalogOnScreenControl;
	float mPreX;
	float mPreY;
	boolean moveing= false;
	
	public interface OnAnalogOnChangedListener {
		void onChange(float x, float y);
		void onStop();
	}

	OnAnalogOnChangedListener mOnAnalogOnChangedListener;

	public void setOnAnalogOnChangedListener(OnAnalogOnChangedListener listener) {
		mOnAnalogOnChangedListener = listener;
	}

	public AnalogEntity(BaseScene baseScene, TextureRegion mBaseRegion,
			TextureRegion mControlRegion) {
		// 0.1f is the number of seconds between control updates, and 200 is the longest press, in
		// milliseconds, that counts as a click.
		mAnalogOnScreenControl = new AnalogOnScreenControl(0, 0,
				baseScene.mActivity.getZoomCamera(), mBaseRegion,
				mControlRegion, 0.1f, 200, baseScene.mActivity
						.getVertexBufferObjectManager(),
				mIAnalogOnScreenControlListener);
		mAnalogOnScreenControl.getControlBase().setWidth(baseScene.mScreenHeight*0.45f);
		mAnalogOnScreenControl.getControlBase().setHeight(baseScene.mScreenHeight*0.45f);
		// The knob is scaled by the same factor as the base: with a screen height of 720 the base
		// becomes 324, and a base region 162 high gives a factor of 2, doubling the knob.
		mAnalogOnScreenControl.getControlKnob().setHeight(baseScene.mScreenHeight*0.45f/mBaseRegion.getHeight()*mAnalogOnScreenControl.getControlKnob().getHeight());
		mAnalogOnScreenControl.getControlKnob().setWidth(baseScene.mScreenHeight*0.45f/mBaseRegion.getHeight()*mAnalogOnScreenControl.getControlKnob().getWidth());
		mAnalogOnScreenControl.refreshControlKnobPosition();
		 
		// Offsetting by half the base size puts the base's edge, not its centre, 10 dp from the
		// origin on each axis.
		mAnalogOnScreenControl.setPosition(ScreenUtils.dip2px(10)+mAnalogOnScreenControl.getControlBase().getWidthScaled()/2, 
				ScreenUtils.dip2px(10)+ mAnalogOnScreenControl.getControlBase().getHeight()/2);
		
	}

	public AnalogOnScreenControl getAnalogOnScreenControl(){
		return mAnalogOnScreenControl;
	}
	
	private void stopMove() {
		// Only the first centred event after movement reports onStop. Resetting the last point
		// makes the next move compare against the centre.
		if(moveing){
			moveing = false;
			mPreX = 0;
			mPreY = 0;
			mOnAnalogOnChangedListener.onStop();
		}
	}

	AnalogOnScreenControl.IAnalogOnScreenControlListener mIAnalogOnScreenControlListener = new AnalogOnScreenControl.IAnalogOnScreenControlListener() {

		@Override
		public void onControlClick(AnalogOnScreenControl pAnalogOnScreenControl) {

		}

		@Override
		public void onControlChange(final BaseOnScreenControl pBaseOnScreenControl, final float pValueX,
				final float pValueY) {

			if (pValueX == 0 && pValueY == 0)
				stopMove();
			else {
				float x = 100 * pValueX;
				float y = 100 * pValueY;
				// only report changes larger than a small threshold
				if (NumberUtil.getDistance(mPreX, mPreY, x, y) > 10) {
					mPreX = x;
					mPreY = y;
					moveing = true;
					mOnAnalogOnChangedListener.onChange(x, y);
				}
			}
		}
	};
}
