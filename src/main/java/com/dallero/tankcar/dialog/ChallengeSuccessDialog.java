/*
 * Full-screen success notice. Both the sure image and a tap on the root view close it, and nothing
 * reports back to the caller when it closes.
 */
package com.dallero.tankcar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.util.ScreenUtils;

public class ChallengeSuccessDialog extends Dialog {
    protected Context mContext;
    protected View mView;
    private ImageView sure;
    public ChallengeSuccessDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;

        this.mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_challengesuccess, null);
        setContentView(mView);
        setWindowParam();
        initView();
    }

    private void setWindowParam() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ScreenUtils.getScreenW();
        wlp.height = ScreenUtils.getScreenH();
        window.setAttributes(wlp);
    }

    private void initView() {
        // Same width and density scale as the other dialogs, based on a 1334-wide design.
        float contentScale = ScreenUtils.getScreenW() / (float) 1334 * 2 / ScreenUtils.getDensity();
        mView.setScaleX(contentScale);
        mView.setScaleY(contentScale);
        // The layout must contain the sure id, since the click listener is attached without a null
        // check.
        sure=(ImageView)findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeSuccessDialog.this.dismiss();
            }
        });
        // A click on the root view also closes the dialog, so the sure button is not the only way
        // out.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeSuccessDialog.this.dismiss();
            }
        });
    }
}
