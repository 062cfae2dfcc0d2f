/*
 * Full-screen notice shown when a run succeeds: it inflates dialog_runsuccess, scales it to the
 * screen width and closes itself one second after each show(). It offers no buttons or click
 * handling.
 */
package com.dallero.tankcar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dallero.tankcar.R;
import com.dallero.tankcar.util.ScreenUtils;

public class RunSuccessDialog extends Dialog {

    protected Context mContext;
    protected View mView;

    public RunSuccessDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_runsuccess, null);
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
        // Example: a 1080-pixel-wide screen at density 3 gives 1080 / 1334 * 2 / 3 ≈ 0.54.
        float dc = ScreenUtils.getScreenW()
                / 1334.0F * 2 / ScreenUtils.getDensity();
        mView.setScaleX(dc);
        mView.setScaleY(dc);
    }

    @Override
    public void show() {
        super.show();
        // The dismiss is posted after super.show() to the queue of the calling thread's looper, so
        // it fires 1000 ms after the dialog appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);

    }
}
