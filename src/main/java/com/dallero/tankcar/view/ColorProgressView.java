/*
 * Wraps a SeekBar from the view_color_progress layout: the constructor inflates it unattached, and
 * callers insert getView() into their own hierarchy and drive the bar through setProgress and the
 * listener setter.
 */
package com.dallero.tankcar.view;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.dallero.tankcar.R;

public class ColorProgressView {

	private Context mContext;
	private View mView;
	private SeekBar mSeekBar;

	public ColorProgressView(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.view_color_progress, null);
		initView();
	}

	private void initView() {
		mSeekBar = (SeekBar) mView.findViewById(R.id.seekbar);
	}

	public void setProgress(int progress) {
		mSeekBar.setProgress(progress);
	}

	public void setOnSeekBarChangeListener(
			SeekBar.OnSeekBarChangeListener pListener) {
		mSeekBar.setOnSeekBarChangeListener(pListener);
	}

	public View getView() {
		return mView;
	}
}
