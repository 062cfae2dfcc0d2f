/*
 * Full-screen dialog that shows a text and one of five pictures picked at random when it is built.
 * A tap on the root view closes it. The text is set through setText at any time after
 * construction.
 */
package com.dallero.tankcar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.util.ScreenUtils;

public class BriefDialog extends Dialog {
    protected Context mContext;
    protected View mView;
    TextView mText;
    ImageView img1;
    public BriefDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;

        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_brief, null);
        setContentView(mView);
        setWindowParam();
        initView();
    }

    private void setWindowParam() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        //计算屏幕相关尺寸
        wlp.width = ScreenUtils.getScreenW();
        wlp.height = ScreenUtils.getScreenH();
        window.setAttributes(wlp);
    }

    private void initView() {
        //设置ScaleX和ScaleY
        float contentScale = ScreenUtils.getScreenW() / (float) 1334 * 2 / ScreenUtils.getDensity();
        mView.setScaleX(contentScale);
        mView.setScaleY(contentScale);
        // A click anywhere on the root view closes the dialog.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BriefDialog.this.dismiss();
            }
        });
        mText=(TextView)findViewById(R.id.text);
        img1=(ImageView)findViewById(R.id.img1);
        // Math.random is in [0,1), so 1 + r*5 truncates to 1 through 5; for example r = 0.99 gives
        // 5.95, which becomes 5, so every case below can occur.
        int num = (int)(1 + Math.random() * (5 ));
        switch (num){
            case 1: img1.setImageResource(R.drawable.odev1);break;
            case 2: img1.setImageResource(R.drawable.odev2);break;
            case 3: img1.setImageResource(R.drawable.odev3);break;
            case 4: img1.setImageResource(R.drawable.odev4);break;
            case 5: img1.setImageResource(R.drawable.odev5);break;
        }
    }
    /**
     * Uses the view found in initView, so it works before or after show.
     */
    public void setText(String str){
        mText.setText(str);
    }
    @Override
    public void show() {
        super.show();
    }
}
