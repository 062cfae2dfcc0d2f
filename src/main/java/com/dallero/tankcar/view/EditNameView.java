/*
 * Builds a name-and-detail editing panel from view_edit and shows how many detail characters
 * remain. On a confirm tap it plays a click sound and hands both texts to the registered
 * OnEditListener. The Context must be a GameActivity, as the tap handler casts it to reach the
 * sound manager.
 */
package com.dallero.tankcar.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;

public class EditNameView {

	private Context mContext;
	private View mView;
	private TextView titleText;
	private TextView watchingText;
	private EditText nameEditText;
	private EditText detailEditText;
	/**
	 * Only feeds the remaining-count label.
	 */
	private int maxLength = 100;

	private ImageView mImageView;
	private OnEditListener mListener;

	public EditNameView(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.view_edit, null);
		initView();
	}

	private void initView() {
		titleText = (TextView) mView.findViewById(R.id.tv_title);
		nameEditText = (EditText) mView.findViewById(R.id.name_edit);
		detailEditText = (EditText) mView.findViewById(R.id.detail_edit);
		watchingText = (TextView) mView.findViewById(R.id.watching);
		
		detailEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The label is string_67 followed by 100 minus the detail length, so 30 characters
				// show 70; it refreshes on every edit, including setDetail.
				watchingText.setText(mContext.getString(R.string.string_67) + (maxLength - detailEditText.getText().toString().length()));
			}
		});

		mImageView = (ImageView) mView.findViewById(R.id.iv_sure);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GameActivity) mContext).getSoundPlayManager()
						.playAndroidClickSound();

				// With no listener, a tap still plays the sound but delivers nothing.
				if (mListener != null) {
					mListener.onFinish(nameEditText.getText().toString(),
							detailEditText.getText().toString());
				}
			}
		});

		titleText.setText(mContext.getString(R.string.string_68));
	}

	public View getView() {
		return mView;
	}

	public void setOnEditListener(OnEditListener listener) {
		mListener = listener;
	}

	public void setName(String name) {
		nameEditText.setText(name);
		// Puts the cursor at the end of the text; name must not be null.
		nameEditText.setSelection(name.length());
	}

	public void setDetail(String detail) {
		detailEditText.setText(detail);
		detailEditText.setSelection(detail.length());
	}

	public interface OnEditListener {
		public void onFinish(String name, String detail);
	}
}
