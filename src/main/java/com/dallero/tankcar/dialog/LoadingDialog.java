/*
 * Full-screen loading dialog that inflates dialog_loading with the CustomDialog style and
 * stretches the window to the screen size. It has no scaling or click handling of its own.
 */
package com.dallero.tankcar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dallero.tankcar.R;
import com.dallero.tankcar.util.ScreenUtils;

public class LoadingDialog extends Dialog {

    protected Context mContext;
    protected View mView;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_loading, null);
        setContentView(mView);
        setWindowParam();
        // Lets the back key cancel the dialog as well as an explicit dismiss().
        setCancelable(true);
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

}
