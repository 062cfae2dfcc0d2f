/*
 * Full-screen dialog that hosts an InputKeyView inside the same dialog_editname layout used for
 * name editing, scaled to the screen width. A tap on the outer view dismisses it, and taps on the
 * background layout are consumed. The one setter passes an EditNameView.OnEditListener through to
 * the hosted view.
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
import com.dallero.tankcar.view.EditNameView;
import com.dallero.tankcar.view.InputKeyView;

public class InputKeyDialog extends Dialog {
    protected Context mContext;
    protected View mView;

    private InputKeyView mInputKeyView;

    private RelativeLayout mBgLayout;

    public InputKeyDialog(Context context) {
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
        // Same scale rule as the other dialogs: screen width over a 1334 design width, times 2,
        // divided by density; 1334 px at density 2 gives exactly 1.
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

        // 拦截边框的点击事件
        mBgLayout = (RelativeLayout) findViewById(R.id.bg);
        // Built during construction, so setOnEditListener can be called as soon as the dialog
        // exists.
        mInputKeyView = new InputKeyView(mContext);
        mBgLayout.addView(mInputKeyView.getView());
        mBgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setOnEditListener(EditNameView.OnEditListener pListener) {
        mInputKeyView.setOnEditListener(pListener);
    }

}
