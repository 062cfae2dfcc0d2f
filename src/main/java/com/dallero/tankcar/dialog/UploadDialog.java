/*
 * Full-screen yes/no prompt whose answer is read from isUpload() once it closes. The confirm
 * button sets the answer to true. The cancel button or a touch outside the inner panel sets it to
 * false, and each of these dismisses the dialog. Outside touches are told apart by timestamps: the
 * inner panel stamps mDialogTouchTime and the outer view compares against it.
 */
package com.dallero.tankcar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.util.ScreenUtils;

public class UploadDialog extends Dialog {
    private final Context mContext;
    private ImageView mIv_esc, mIv_sure;

    private TextView mTv_title;
    private final View mView;
    private RelativeLayout mRl_root_dialog;

    private long mViewTouchTime;
    /**
     * Starts at 0, so the first touch that reaches mView without passing through the panel counts
     * as outside.
     */
    private double mDialogTouchTime;

    private boolean isUpload;

    public UploadDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_upload, null);
        setContentView(mView);
        setWindowParam();
        initView();
        initListener();
    }

    public boolean isUpload() {
        return isUpload;
    }

    private void setWindowParam() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ScreenUtils.getScreenW();
        // The window covers the whole screen, so mView's listener sees touches anywhere outside
        // the panel.
        wlp.height = ScreenUtils.getScreenH();
        window.setAttributes(wlp);
    }

    private void initView() {
        // 修改当前的缩放比例
        float scale = (float) ScreenUtils.getScreenW() / 1334 * 2
                / ScreenUtils.getDensity();
        mView.setScaleX(scale);
        mView.setScaleY(scale);

        mRl_root_dialog = (RelativeLayout) mView
                .findViewById(R.id.rl_root_dialog);
        mTv_title = (TextView) mView.findViewById(R.id.tv_title);
        mIv_esc = (ImageView) mView.findViewById(R.id.iv_esc);
        mIv_sure = (ImageView) mView.findViewById(R.id.iv_sure);

    }

    private void initListener() {
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击对话框外部区域时关闭
                mViewTouchTime = System.currentTimeMillis();
                // A panel touch returns false, so the same event goes on to this listener right
                // after and the gap stays at or under 10 ms; a touch on mView alone, on any
                // action, closes the dialog with isUpload false.
                if ((mViewTouchTime - mDialogTouchTime) > 10) {
                    isUpload = false;
                    dismiss();
                }

                return false;
            }
        });

        mRl_root_dialog.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDialogTouchTime = System.currentTimeMillis();
                return false;
            }
        });

        mIv_esc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUpload = false;
                dismiss();
            }
        });

        mIv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUpload = true;
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        super.show();
        // The title text is set again on every show().
        mTv_title.setText(mContext.getResources().getString(R.string.string_73));

    }
}
