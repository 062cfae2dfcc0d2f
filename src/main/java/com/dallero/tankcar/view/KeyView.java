/*
 * Shows a key string under the string_69 title in the view_key layout; the confirm image does
 * nothing until the caller supplies a click listener through setOnClickListener.
 */
package com.dallero.tankcar.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallero.tankcar.R;

public class KeyView {

	private Context mContext;
	private View mView;
	private TextView titleText;
	private TextView keyText;

	private ImageView mImageView;

	public KeyView(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.view_key, null);
		initView();
	}

	private void initView() {
		keyText = (TextView) mView.findViewById(R.id.key);
		titleText = (TextView) mView.findViewById(R.id.tv_title);

		mImageView = (ImageView) mView.findViewById(R.id.iv_sure);

		titleText.setText(mContext.getString(R.string.string_69));
	}

	public View getView() {
		return mView;
	}

	/**
	 * Attaches the caller's listener directly to the confirm image, so the caller decides what a
	 * tap does.
	 */
	public void setOnClickListener(View.OnClickListener pListener) {
		mImageView.setOnClickListener(pListener);
	}

	public void setKeyText(String key) {
		keyText.setText(key);
	}

	public interface OnEditListener {
		public void onFinish(String name, String detail);
	}
}
