/*
 * Custom square view drawing two concentric discs and a ring of 12 eyes, each taken from the
 * supplied Eye list. onMeasure derives all radii from the square size, and onDraw paints the
 * backgrounds and then the eyes. A tap that ends on an eye flips its enabled flag and redraws. The
 * list must hold at least EYE_NUM entries, since drawing and hit testing index it up to 11.
 */
package com.dallero.tankcar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class EyeCircle extends View {

	public static final int EYE_NUM = 12;
	// 点点的圆的半径
	private float mEyeRadius;
	// 大环
	private float mFirstRadius;
	// 小环
	private float mSecondRadius;
	private int mEyeColor;
	private int mFirstBgColor;
	private int mSecondBgColor;

	private List<Eye> eyes;
	private Paint mPaint;

	public EyeCircle(Context context) {
		this(context, null);
	}

	public EyeCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setEyes(List<Eye> eyes) {
		this.eyes = eyes;
		this.invalidate();
	}

	// 设置点点的颜色
	public void setEyeColor(int eyeColor) {
		this.mEyeColor = eyeColor;
		this.invalidate();
	}

	public List<Eye> getEyes() {
		return eyes;
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFirstBgColor = Color.parseColor("#ade3f8");
		mSecondBgColor = Color.parseColor("#6aa1ca");
		mEyeColor = Color.WHITE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expectWidth = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);

		int expectHeight = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);

		// 正方形
		int size = Math.min(expectWidth, expectHeight);
		// Integer division: size 260 gives radius 130, a second ring of 130/12*11 ≈ 119.2 and an
		// eye radius of 20; an odd size of 261 also gives 130.
		mFirstRadius = (size / 2);
		mSecondRadius = (mFirstRadius / 12) * 11;
		mEyeRadius = mFirstRadius / 6.5f;

		// 设置当前宽高
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawFirstBg(canvas);
		drawSecondBg(canvas);
		drawEyes(canvas);

	}

	// 画第一个大圆
	private void drawFirstBg(Canvas canvas) {
		mPaint.setColor(mFirstBgColor);
		canvas.drawCircle(mFirstRadius, mFirstRadius, mFirstRadius, mPaint);
	}

	// 画第二个圆
	private void drawSecondBg(Canvas canvas) {
		mPaint.setColor(mSecondBgColor);
		canvas.drawCircle(mFirstRadius, mFirstRadius, mSecondRadius, mPaint);
	}

	// 画点点
	private void drawEyes(Canvas canvas) {
		if (eyes == null) {
			return;
		}

		canvas.save();
		canvas.translate(mFirstRadius, mFirstRadius);
		for (int i = 0; i < EYE_NUM; i++) {
			drawOnceEye(i, canvas);
		}
		canvas.restore();
	}

	// 画一个点点
	private void drawOnceEye(int index, Canvas canvas) {
		canvas.save();
		// 坐标系旋转
		canvas.rotate(360 / EYE_NUM * index);
		canvas.translate(mEyeRadius * 4.5f, 0);
		Eye eye = eyes.get(index);
		// The color is reset before each eye because Eye.draw may have switched the paint to the
		// disabled color.
		mPaint.setColor(mEyeColor);
		eye.draw(canvas, mPaint, mEyeRadius);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			// 判断是哪个索引的眼睛被点击了
			int index = getEyeIndex(x, y);
			// eyes is null until setEyes is called; a tap before that is ignored, as drawing is.
			if (index != -1 && eyes != null) {
				Eye eye = eyes.get(index);
				eye.setEnable(!eye.isEnable());
				invalidate();
			}
		}
		// Returning true for every event, ACTION_DOWN included, keeps the gesture routed here so
		// ACTION_UP arrives.
		return true;
	}

	private int getEyeIndex(float x, float y) {
		float dx = x - mFirstRadius;
		float dy = y - mFirstRadius;
		for (int i = 0; i < EYE_NUM; i++) {
			// 点点对应的坐标
			double degress = i * 360 / EYE_NUM;
			// Uses the same angles as drawOnceEye; with y growing downward, canvas rotation and
			// cos/sin both run clockwise, so hit spots match the drawn eyes.
			double eyeX = mEyeRadius * 4.5 * Math.cos(Math.toRadians(degress));
			double eyeY = mEyeRadius * 4.5 * Math.sin(Math.toRadians(degress));
			// The hit area is a square two eye radii wide around each center, not the circle
			// itself.
			if (Math.abs(eyeX - dx) < mEyeRadius
					&& Math.abs(eyeY - dy) < mEyeRadius) {
				return i;
			}
		}
		return -1;
	}

}
