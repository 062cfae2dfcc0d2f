/*
 * Full-screen dialog that places a KeyView in the dialog_editname layout, scales it to the screen
 * width and dismisses on a tap on the outer view. The click listener and key text given by the
 * caller are forwarded to the KeyView.
 */
package com.dallero.tankcar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dallero.tankcar.R;
import com.dallero.tankcar.util.ScreenUtils;
import com.dallero.tankcar.view.KeyView;

public class KeyDialog extends Dialog {
    protected Context mContext;
    protected View mView;

    private KeyView mKeyView;
    private RelativeLayout mBgLayout;

    public KeyDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_editname, null);
        setContentView(mView);
        setWindowParam();
        initView();
    }

    /**
     * dialog全屏
     */
    private void setWindowParam() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ScreenUtils.getScreenW();
        wlp.height = ScreenUtils.getScreenH();
        window.setAttributes(wlp);
    }

    private void initView() {
        // Example: a screen 2668 px wide at density 2 gives 2668 / 1334 * 2 / 2 = 2, doubling the
        // layout.
        float dc = ScreenUtils.getScreenW()
                / 1334.0F * 2 / ScreenUtils.getDensity();
        mView.setScaleX(dc);
        mView.setScaleY(dc);
        // 点击空白处dismiss
        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The background layout gets no click listener of its own here; only the KeyView is added
        // to it.
        mBgLayout = (RelativeLayout) findViewById(R.id.bg);
        mKeyView = new KeyView(mContext);
        mBgLayout.addView(mKeyView.getView());

    }

    /**
     * Sets the listener on the KeyView, not on the dialog's own views; the method does not dismiss
     * the dialog itself.
     */
    public void setOnClickListener(View.OnClickListener pListener) {
        mKeyView.setOnClickListener(pListener);
    }

    public void setKeyText(String key) {
        mKeyView.setKeyText(key);
    }
}
