/*
 * Builds a vertical value picker from an inflated layout: a seek bar, minus and plus buttons, and
 * a text label that moves with the value. Dragging, tapping a button, or calling setProgress leads
 * to change(), which sets the button states, moves the label and notifies the listener. mProgress
 * mirrors the seek bar and is the state that add() and sub() step from. A long press sets
 * longTouch and starts a Handler loop that repeats the step until longTouch returns to 0. The
 * context must be a GameActivity, because button clicks cast it to play a sound.
 */
package com.dallero.tankcar.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.util.ScreenUtils;

public class VerticalProgress {
	private Context mContext;
	private View mView;
	private TextView mRightTextView;
	private VerticalSeekBar mSeekBar;
	/**
	 * Copy of the seek bar value, written by onProgressChanged; add() and sub() step from it and
	 * write it back.
	 */
	private int mProgress;
	private ImageView mSubImageView;
	private ImageView mAddImageView;
	/**
	 * 1 repeats add(), -1 repeats sub(), and 0 stops the repeat loop.
	 */
	private int longTouch;
	private Handler mHandler;
	/**
	 * One LayoutParams object shared by both labels, so margins and rules set in updatePosition
	 * apply to whichever label gets it.
	 */
	private RelativeLayout.LayoutParams mTextLayoutParams;
	private HorizontalProgress.OnSeekListener mOnSeekListener;
	private ImageView mProgressBg;
	private TextView mLeftTextView;

	public VerticalProgress(Context pContext) {
		this.mContext = pContext;
		mView = View.inflate(mContext, R.layout.view_vertical_progress, null);
		initView();
	}

	private void initView() {
		mLeftTextView = (TextView) mView.findViewById(R.id.lefttext);
		mRightTextView = (TextView) mView.findViewById(R.id.righttext);
		mSubImageView = (ImageView) mView.findViewById(R.id.sub);
		mAddImageView = (ImageView) mView.findViewById(R.id.add);
		mProgressBg = (ImageView) mView.findViewById(R.id.progress_bg);
		mSeekBar = (VerticalSeekBar) mView.findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar pSeekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar pSeekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar pSeekBar, int pProgress,
					boolean pFromUser) {
				// The seek bar calls this for user drags and for setProgress from add() and sub(),
				// but only when the value actually changes.
				mProgress = pProgress;
				change();
			}
		});
		mSubImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				((GameActivity)mContext).getSoundPlayManager().playAndroidClickSound();
				sub();
			}
		});
		mAddImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				((GameActivity)mContext).getSoundPlayManager().playAndroidClickSound();
				add();
			}
		});
		mSubImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View pV, MotionEvent pEvent) {
				switch (pEvent.getAction()) {
				case MotionEvent.ACTION_UP:
					longTouch = 0;
					break;
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the click and long-click
				// listeners still receive it.
				return false;
			}
		});
		mSubImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View pV) {
				((GameActivity)mContext).getSoundPlayManager().playAndroidClickSound();
				// A value of -1 makes the handler loop keep calling sub(); it stops when a touch up
				// on this view, or change() reaching 0, resets it to 0.
				longTouch = -1;
				// mHandler is assigned later in initView, but long presses can only arrive after
				// initView has returned.
				mHandler.sendEmptyMessage(0);
				// Not consuming the long press lets the view still treat the release as a click,
				// which adds one more step.
				return false;
			}
		});
		mAddImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View pV, MotionEvent pEvent) {
				switch (pEvent.getAction()) {
				case MotionEvent.ACTION_UP:
					longTouch = 0;
					break;
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				default:
					break;
				}
				return false;
			}
		});

		mAddImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View pV) {
				((GameActivity)mContext).getSoundPlayManager().playAndroidClickSound();
				longTouch = 1;
				mHandler.sendEmptyMessage(0);
				return false;
			}
		});
		// Repeats add/sub every 100 ms while a long press is held
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message pMsg) {
				super.handleMessage(pMsg);
				if (longTouch == 1) {
					add();
					// Re-posting keeps the loop going. Once longTouch is 0, the next message does
					// nothing and posts nothing, so the loop ends.
					mHandler.sendEmptyMessageDelayed(0, 100);
				} else if (longTouch == -1) {
					sub();
					mHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
		};
		mTextLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	private void sub() {
		mProgress--;
		// Clamping to 0 means setProgress gets an unchanged value at the bottom, so the seek bar
		// reports no change.
		if (mProgress < 0) {
			mProgress = 0;
		}
		mSeekBar.setProgress(mProgress);
	}

	private void add() {
		mProgress++;
		// Clamps to the seek bar's max the same way sub() clamps to 0.
		if (mProgress > mSeekBar.getMax()) {
			mProgress = mSeekBar.getMax();
		}
		mSeekBar.setProgress(mProgress);
	}
	private void change(){
		// Disables the button that can no longer move the value, so 0 and max each turn one button
		// off and show its other image. A disabled button gets no touch up, so the long-press
		// repeat is stopped here.
		if(mProgress==0){
			longTouch=0;
			mSubImageView.setEnabled(false);
			mSubImageView.setImageResource(R.drawable.popul_minus_active);
			mAddImageView.setEnabled(true);
			mAddImageView.setImageResource(R.drawable.popul_plius);
		}else if(mProgress == mSeekBar.getMax()){
			longTouch=0;
			mSubImageView.setEnabled(true);
			mSubImageView.setImageResource(R.drawable.popul_minus);
			mAddImageView.setEnabled(false);
			mAddImageView.setImageResource(R.drawable.popul_plius_active);
		}else{
			mSubImageView.setEnabled(true);
			mSubImageView.setImageResource(R.drawable.popul_minus);
			mAddImageView.setEnabled(true);
			mAddImageView.setImageResource(R.drawable.popul_plius);
		}
		updatePosition();
		if(mOnSeekListener!=null){
			mOnSeekListener.onChanged(mProgress);
		}
	}

	private void updatePosition() {
		// The label moves linearly from 205 dp down to 35 dp as progress goes from 0 to max. For
		// example, max 10 and progress 5 gives 205 − 170·5/10 = 120 dp, in pixels. Multiplying
		// before dividing keeps integer precision.
		mTextLayoutParams.topMargin = ScreenUtils.dip2px(205)
				- (ScreenUtils.dip2px(190) - ScreenUtils.dip2px(20)) * mProgress
				/ mSeekBar.getMax();
		mRightTextView.setLayoutParams(mTextLayoutParams);
		if(mLeftTextView.getVisibility()==View.VISIBLE){
			mTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			mLeftTextView.setLayoutParams(mTextLayoutParams);
		}
	}
	
	public void setMax(int pValue){
		// change() reads the max, but this call alone does not refresh the buttons or the label; a
		// later setProgress does.
		mSeekBar.setMax(pValue);
	}
	public View getView() {
		return mView;
	}
	public void setText(String pText) {
		mLeftTextView.setText(pText);
		mRightTextView.setText(pText);
	}
	/**
	 * True shows the left label and false shows the right one. Each choice also swaps the seek
	 * bar's top and bottom padding and its thumb drawable. The hidden label is INVISIBLE, not
	 * GONE, so it still takes layout space.
	 */
	public void setDiraction(boolean pIsLeft){
		if(pIsLeft){
			mLeftTextView.setVisibility(View.VISIBLE);
			mRightTextView.setVisibility(View.INVISIBLE);
			mSeekBar.setPadding(ScreenUtils.dip2px(10), 0, ScreenUtils.dip2px(10), ScreenUtils.dip2px(5));
			mSeekBar.setThumb(mContext.getResources().getDrawable(R.drawable.popul_mpoint));
		}else{
			mLeftTextView.setVisibility(View.INVISIBLE);
			mRightTextView.setVisibility(View.VISIBLE);
			mSeekBar.setPadding(ScreenUtils.dip2px(10), ScreenUtils.dip2px(5), ScreenUtils.dip2px(10),0);
			mSeekBar.setThumb(mContext.getResources().getDrawable(R.drawable.popul_mpoint_down));
		}
	}

	/**
	 * Gets every value that passes through change(), including the ones produced by the repeat
	 * loop.
	 */
	public void setOnSeekListener(HorizontalProgress.OnSeekListener pListener) {
		mOnSeekListener = pListener;
	}
	public void setProgressBg(int pId) {
		mProgressBg.setImageResource(pId);
	}

	/**
	 * Calls change() directly when the seek bar value doesn't change, so the buttons and label
	 * update then too; a changed value already runs it through onProgressChanged.
	 */
	public void setProgress(int point) {
		int old = mSeekBar.getProgress();
		mSeekBar.setProgress(point);
		if (mSeekBar.getProgress() == old) {
			change();
		}
	}

}
