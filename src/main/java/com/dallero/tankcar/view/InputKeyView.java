/*
 * Single-field variant of EditNameView: it inflates view_inputkey and titles it with string_81. On
 * a confirm tap it plays the click sound and passes the typed text to an
 * EditNameView.OnEditListener. The Context must be a GameActivity for that sound call.
 */
package com.dallero.tankcar.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;

public class InputKeyView {

	private Context mContext;
	private View mView;
	private TextView titleText;
	private EditText nameEditText;
	private int maxLength = 100;

	private ImageView mImageView;
	private EditNameView.OnEditListener mListener;

	public InputKeyView(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.view_inputkey, null);
		initView();
	}

	private void initView() {
		titleText = (TextView) mView.findViewById(R.id.tv_title);
		nameEditText = (EditText) mView.findViewById(R.id.name_edit);
		mImageView = (ImageView) mView.findViewById(R.id.iv_sure);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GameActivity) mContext).getSoundPlayManager()
						.playAndroidClickSound();

				if (mListener != null) {
					// The detail is always the empty string here, so one listener type serves both
					// panels.
					mListener.onFinish(nameEditText.getText().toString(), "");
				}
			}
		});
		titleText.setText(mContext.getString(R.string.string_81));
	}

	public View getView() {
		return mView;
	}

	public void setOnEditListener(EditNameView.OnEditListener listener) {
		mListener = listener;
	}

	public void setName(String name) {
		nameEditText.setText(name);
		// name must not be null; the cursor goes to the end.
		nameEditText.setSelection(name.length());
	}

}
