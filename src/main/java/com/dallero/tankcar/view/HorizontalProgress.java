/*
 * Wraps a seek bar with minus and plus buttons and a label that slides above the thumb. Every
 * progress change, from dragging, a tap or a repeat step, reaches onProgressChanged, which copies
 * it into mProgress and calls change() to set button states, move the label and notify the
 * OnSeekListener. A long press starts a Handler loop that steps once every 100 ms while longTouch
 * stays nonzero. The Context must be a GameActivity for the click sound.
 */
package com.dallero.tankcar.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.util.ScreenUtils;

public class HorizontalProgress {
	private Context mContext;
	private View mView;
	private TextView mTextView;
	private SeekBar mSeekBar;
	private ImageView mSubImageView, mAddImageView;
	private ImageView mProgressBg;
	/**
	 * Mirrors the seek bar value; it is set from onProgressChanged, and add/sub change it just
	 * before pushing it back.
	 */
	private int mProgress;
	private OnSeekListener mOnSeekListener;
	private LinearLayout.LayoutParams mTextLayoutParams;
	private Handler mHandler;
	/**
	 * 1 repeats add, -1 repeats sub, 0 stops; ACTION_UP, or change() disabling the button at an
	 * end, resets it to stop the repeat loop.
	 */
	private int longTouch;

	public HorizontalProgress(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.view_horizontal_progress, null);
		initView();
	}

	private void initView() {
		mTextView = (TextView) mView.findViewById(R.id.text);
		mSubImageView = (ImageView) mView.findViewById(R.id.sub);
		mAddImageView = (ImageView) mView.findViewById(R.id.add);
		mProgressBg = (ImageView) mView.findViewById(R.id.progress_bg);
		mSeekBar = (SeekBar) mView.findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mProgress = progress;
				change();
			}
		});
		mSubImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GameActivity)mContext).getSoundPlayManager().playAndroidClickSound();
				sub();
			}
		});
		mAddImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GameActivity) mContext).getSoundPlayManager()
						.playAndroidClickSound();
				add();
			}
		});
		// Returning false lets the event continue to click and long-click handling; only ACTION_UP
		// is watched, to end the repeat.
		mSubImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					longTouch = 0;
					break;
				}
				return false;
			}
		});
		mSubImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((GameActivity) mContext).getSoundPlayManager()
						.playAndroidClickSound();
				longTouch = -1;
				// The first step runs at once; handleMessage then reschedules itself.
				mHandler.sendEmptyMessage(0);
				// Returning false leaves the long press unconsumed, so Android also performs a
				// click on release, one extra step.
				return false;
			}
		});
		mAddImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					longTouch = 0;
					break;
				}
				return false;
			}
		});
		mAddImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((GameActivity) mContext).getSoundPlayManager()
						.playAndroidClickSound();
				longTouch = 1;
				mHandler.sendEmptyMessage(0);
				return false;
			}
		});
		// Created in initView, so it binds to the Looper of the thread building the view.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// longTouch == 1属于长按的加方法
				if (longTouch == 1) {
					add();
					// A pending message that runs after longTouch has dropped to 0 does nothing,
					// which ends the loop.
					mHandler.sendEmptyMessageDelayed(0, 100);
					// longTouch == -1属于长按的减方法
				} else if (longTouch == -1) {
					sub();
					mHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
		};
		mTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private void sub() {
		mProgress--;
		if (mProgress < 0) {
			mProgress = 0;
		}
		// If clamping leaves the value unchanged, the seek bar fires no callback and change() does
		// not run.
		mSeekBar.setProgress(mProgress);
	}

	private void add() {
		mProgress++;
		if (mProgress > mSeekBar.getMax()) {
			mProgress = mSeekBar.getMax();
		}
		mSeekBar.setProgress(mProgress);
	}

	private void change() {
		// Disables the button at either end so the user cannot step past 0 or the max. A disabled
		// button gets no ACTION_UP, so the long-press repeat is stopped here.
		if (mProgress == 0) {
			longTouch = 0;
			mSubImageView.setEnabled(false);
			mSubImageView.setImageResource(R.drawable.popul_minus_active);
			mAddImageView.setEnabled(true);
			mAddImageView.setImageResource(R.drawable.popul_plius);
		} else if (mProgress == mSeekBar.getMax()) {
			longTouch = 0;
			mSubImageView.setEnabled(true);
			mSubImageView.setImageResource(R.drawable.popul_minus);
			mAddImageView.setEnabled(false);
			mAddImageView.setImageResource(R.drawable.popul_plius_active);
		} else {
			mSubImageView.setEnabled(true);
			mSubImageView.setImageResource(R.drawable.popul_minus);
			mAddImageView.setEnabled(true);
			mAddImageView.setImageResource(R.drawable.popul_plius);
		}

		updatePosition();

		if (mOnSeekListener != null) {
			mOnSeekListener.onChanged(mProgress);
		}
	}

	private void updatePosition() {
		// Margin = 40 dp + (bar width − 20 dp) × progress / max, multiplied before dividing; at
		// density 2, width 400, max 100 and progress 50: 80 + 360×50/100 = 260 px.
		mTextLayoutParams.leftMargin = ScreenUtils
				.dip2px(40)
				+ (mSeekBar.getWidth() - ScreenUtils
						.dip2px(20)) * mProgress / mSeekBar.getMax();
		mTextView.setLayoutParams(mTextLayoutParams);

	}

	public void setMax(int max) {
		mSeekBar.setMax(max);
	}

	public void setProgress(int progress) {
		mSeekBar.setProgress(progress);
		// Called directly because the seek bar skips onProgressChanged when the value is
		// unchanged, so the label is placed even then.
		updatePosition();
	}

	public View getView() {
		return mView;
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public void setOnSeekListener(OnSeekListener pListener) {
		mOnSeekListener = pListener;
	}

	public void setProgressBg(int resId) {
		mProgressBg.setImageResource(resId);
	}

	public interface OnSeekListener {
		public void onChanged(int progress);
	}
}
