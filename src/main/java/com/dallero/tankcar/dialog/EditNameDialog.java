/*
 * Full-screen dialog that hosts an EditNameView for editing a name and a detail text, with its
 * layout scaled to the screen width. A tap on the outer view dismisses it, while taps on the
 * panel's background layout are consumed. The setters forward to the hosted view, so the caller
 * supplies the text and the edit listener after construction.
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

public class EditNameDialog extends Dialog {

    protected Context mContext;
    protected View mView;

    private EditNameView mEditNameView;

    private RelativeLayout mBgLayout;

    /**
     * Inflating, sizing and building the hosted view all happen here, so the setters work right
     * after construction.
     */
    public EditNameDialog(Context context) {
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
        // Scales from a 1334-wide design at density 2: a 1080-pixel-wide screen at density 3 gives
        // 1080 / 1334 * 2 / 3 ≈ 0.54.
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
        // The edit view is built in code and added inside the background layout, so its taps land
        // within the area that does not dismiss.
        mEditNameView=new EditNameView(mContext);
        mBgLayout.addView(mEditNameView.getView());
        mBgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setNameText(String name) {
        mEditNameView.setName(name);
    }

    public void setDetail(String content) {
        mEditNameView.setDetail(content);
    }

    public void setOnEditListener(EditNameView.OnEditListener pListener){
        mEditNameView.setOnEditListener(pListener);
    }

}
