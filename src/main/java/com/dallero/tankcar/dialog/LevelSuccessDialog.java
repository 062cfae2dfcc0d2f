/*
 * Full-screen level-complete dialog with a confirm image and a cancel image, scaled to the screen
 * width. Tapping confirm dismisses the dialog and then calls the listener set through
 * setOnSureListener; tapping the outer view only dismisses. The cancel image gets no listener
 * here, and callers can show or hide it with setCancelVisible.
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

public class LevelSuccessDialog extends Dialog {

    protected Context mContext;
    protected View mView;
    private ImageView sure;
    private ImageView cancel;

    View.OnClickListener mListener;

    public LevelSuccessDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_levelsuccess, null);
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
        float dc = ScreenUtils.getScreenW()
                / 1334.0F * 2 / ScreenUtils.getDensity();
        mView.setScaleX(dc);
        mView.setScaleY(dc);
        sure = (ImageView) findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, which receives null rather than the
                // tapped view; with no listener set, only the dismiss happens.
                dismiss();
                if (mListener != null) {
                    mListener.onClick(null);

                }
            }
        });

        cancel = (ImageView) findViewById(R.id.cancel);


        // 点击空白处dismiss
        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnSureListener(View.OnClickListener pListener) {
        this.mListener = pListener;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setCancelVisible(int visible) {
        cancel.setVisibility(visible);
    }
}
