/*
 * Turns phone tilt into a joystick-style offset while the on-screen touch sprite is held. Gravity
 * and magnetic-field events are combined into pitch and roll. The first usable reading after a
 * touch becomes the baseline, and later readings are reported relative to it, scaled and clamped
 * to -100..100. onChange fires only when the point has moved more than 20 units since the last
 * report. Releasing the sprite calls onStop. The sensor listeners stay registered from
 * construction until unregistSensorManager is called.
 */
package com.dallero.tankcar.engine.rectangle;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dallero.tankcar.engine.scene.BaseScene;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.engine.sprite.TouchSprite;
import com.dallero.tankcar.util.NumberUtil;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.TextureRegion;

public class GravityControlEntity extends Entity
{
	private TouchSprite mTouchSprite;
	private BaseSprite mTouchBgSprite;
	// 手机传感器
	SensorManager sm;
	private Sensor accelerometer;
	private Sensor magnetic;
	OnGravityControlListener mOnGravityControlListener;
	boolean isTouching;
	/**
	 * -100 in either coordinate means that no baseline has been taken yet since the last touch
	 * start.
	 */
	int mTouchX;
	int mTouchY;
	Point mPoint = new Point();

	public void setOnGravityControlListener(OnGravityControlListener onGravityControlListener)
	{
		this.mOnGravityControlListener = onGravityControlListener;
	}

	TouchSprite.OnTouchSpriteListener mTouchListener = new TouchSprite.OnTouchSpriteListener()
	{
		@Override
		public void onTouch()
		{
			// A listener must be set before the sprite is touched. Tracking starts only when the
			// listener's onTouch returns true, which also resets the baseline and the last
			// reported point.
			if (mOnGravityControlListener.onTouch())
			{
				isTouching = true;
				mTouchX = -100;
				mTouchY = -100;
				mPoint.x = 0;
				mPoint.y = 0;
			}
		}

		@Override
		public void onDisableTouch()
		{
			mOnGravityControlListener.onStop();
			isTouching = false;
		}
	};
	SensorEventListener mSensorEventListener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			// Events that arrive while the sprite is not held are dropped, so the stored sensor
			// arrays can be stale at the next touch.
			if (isTouching)
			{
				if (event.sensor.getType() == Sensor.TYPE_GRAVITY)
				{
					accelerometerValues = event.values;
				}
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				{
					magneticFieldValues = event.values;
				}
				calculateOrientation();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};
	// 姿态信息数组
	float values[] = new float[3];
	// 旋转矩阵
	float R[] = new float[9];
	// 重力
	private float accelerometerValues[] = new float[3];
	// 磁场
	private float magneticFieldValues[] = new float[3];

	/**
	 * Builds a background sprite with the touch sprite as its child and registers both sensors
	 * straight away.
	 */
	public GravityControlEntity(BaseScene scene, TextureRegion textureRegion)
	{
		super();
		// 初始化
		mTouchBgSprite = new BaseSprite(scene.mActivity, ScreenUtils.dip2px(10.0f), 0, textureRegion);
		// Both sprites are squares whose side is 45% of the screen height.
		mTouchBgSprite.setWidth(scene.mScreenHeight * 0.45f);
		mTouchBgSprite.setHeight(scene.mScreenHeight * 0.45f);
		mTouchBgSprite.setPosition(ScreenUtils.dip2px(10.0f) + mTouchBgSprite.getWidthScaled() / 2, ScreenUtils.dip2px(10.0f) + mTouchBgSprite.getHeight() / 2);
		mTouchSprite = new TouchSprite(scene.mActivity, 0, 0, scene.getTextureRegion("kinect.png"));
		mTouchSprite.setWidth(scene.mScreenHeight * 0.45f);
		mTouchSprite.setHeight(scene.mScreenHeight * 0.45f);
		mTouchSprite.setPosition(mTouchSprite.getWidth() / 2, mTouchSprite.getHeight() / 2);
		mTouchSprite.setOnTouchSpriteListener(mTouchListener);
		mTouchBgSprite.attachChild(mTouchSprite);
		// If the device lacks either sensor, getDefaultSensor returns null and that registration
		// has no source.
		sm = (SensorManager) scene.mActivity.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
		magnetic = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// The third argument is the delay rate, here given the sensor type constant.
		sm.registerListener(mSensorEventListener, accelerometer, Sensor.TYPE_GRAVITY);
		sm.registerListener(mSensorEventListener, magnetic, Sensor.TYPE_MAGNETIC_FIELD);
	}

	public BaseSprite getTouchBgSprite()
	{
		return mTouchBgSprite;
	}

	public TouchSprite getTouchSprite()
	{
		return mTouchSprite;
	}

	/**
	 * Needs to be called when the control is discarded, since nothing else removes the sensor
	 * listener.
	 */
	public void unregistSensorManager()
	{
		sm.unregisterListener(mSensorEventListener);
	}

	/**
	 * 地磁场(x-y-z轴)，测量重力(x-y-z轴) 计算出倾斜矩阵R来判断机器移动方向
	 */
	private void calculateOrientation()
	{
		// 根据重力传感器和地磁场传感器集合 计算旋转矩阵R
		SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
		// 根据旋转矩阵R计算方向
		SensorManager.getOrientation(R, values);
		// 转换成角度
		values[1] = (float) Math.toDegrees(values[1]);
		values[2] = (float) Math.toDegrees(values[2]);
		// getOrientation yields azimuth, pitch and roll in radians. Only pitch and roll are used,
		// and a reading is skipped when either is exactly 0 or when roll is outside -100..50
		// degrees.
		if (values[1] != 0 && values[2] != 0)
		{
			// 超出范围则忽略
			if (values[2] < -100)
				return;
			if (values[2] > 50)
				return;
			int fullTiltDegrees = 20;
			// 20 degrees of tilt maps to 100. The angle is truncated first, so a pitch of 7.9
			// becomes 7 and then 7·100/20 = 35.
			int x = (int) (values[1]) * 100 / fullTiltDegrees;
			int y = (int) (values[2]) * 100 / fullTiltDegrees;
			if (mTouchX == -100 || mTouchY == -100)
			{
				mTouchX = x;
				mTouchY = y;
				mPoint.x = 0;
				mPoint.y = 0;
			}
			// The pitch axis is inverted relative to the baseline and the roll axis is not. For
			// example, a baseline roll of 10 (50) followed by a roll of 16 (80) gives y = 30.
			x = mTouchX - x;
			y = y - mTouchY;
			if (x > 100)
				x = 100;
			else if (x < -100)
				x = -100;
			if (y > 100)
				y = 100;
			else if (y < -100)
				y = -100;
			// The point is compared with the last reported point, which is (0,0) after a touch
			// start. So (0, 30) is reported, while a move of 20 or less is not.
			if (NumberUtil.getDistance(mPoint.x, mPoint.y, x, y) > 20)
			{
				mPoint.x = x;
				mPoint.y = y;
				mOnGravityControlListener.onChange(x, y);
			}
		}
	}

	/**
	 * 操作监听器
	 */
	public interface OnGravityControlListener
	{
		/**
		 * Returning false ignores the touch, so no tilt is tracked for it.
		 */
		boolean onTouch();

		void onChange(float x, float y);

		void onStop();
	}
}
