/*
 * Abstract base for full-screen editing dialogs. The constructor inflates the subclass view, sizes
 * the window to the screen, scales the content, and finds the shared title, play and sure widgets.
 * It then wires shared touch and click handling and calls the subclass hooks for views, listeners
 * and data, in that order. These hooks run inside this constructor, before any subclass
 * constructor body or field initializer runs. Callers set the node entity with setEntity before
 * showing the dialog.
 */
package com.dallero.tankcar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.entity.Entity;

public abstract class BaseDialog extends Dialog {
    /**
     * Dialog type codes passed to the constructor. initCommonView picks the title from them, and a
     * code not listed there leaves the title text as the layout set it.
     */
    public static final int FORWARD=1;
    public static final int BACKWARD=2;
    public static final int ROUND=3;
    public static final int BASE=4;
    public static final int COLOR=5;
    public static final int EYE_CIRCLE=6;
    public static final int CONDITION=7;
    public static final int SOUND=8;

    /**
     * Set through setEntity; subclasses read it when the dialog is shown.
     */
    protected Entity mEntity;
    protected Context mContext;

    // base dialog`s widgets
    private RelativeLayout mRl_root_dialog;

    private TextView mTv_title;

    /**
     * Play and sure are null-checked before listeners are attached, so a layout may leave either
     * one out.
     */
    private ImageView mIv_sure;
    private ImageView mIv_play;
    protected View mView;

    // 每个dialog类型
    protected int type;
    // 存储dialog的点击时间
    private long mDialogTouchTime;
    // 存储显示区域的点击时间
    private long mViewTouchTime;
	/**
	 * 每个dialog显示之前需要调用
	 * @param entity 操作对应的节点绘制实体
	 */
	public void setEntity(Entity entity){
        // Must be called before show, because subclasses cast and read this entity there.
        this.mEntity=entity;
	}

    /**
     * 初始化
     * @param context 上下文环境
     * @param theme 显示的样式
     * @param type 创建需要显示的dialog类型
     */
    public BaseDialog(Context context, int theme,int type) {
        // Order matters: mView must exist before setContentView and initView, and widgets must be
        // found before listeners are attached to them. A subclass that needs its own fields in the
        // hooks must set them here, since its constructor body runs only after this.
        super(context, theme);
        this.type=type;
        this.mContext=context;
        this.mView=generateView();
        setContentView(mView);
        setWindowParam();
        initView();
        initListener();
        initdata();
    }

    /**
     * 获取需要显示的dialog对应的显示view的实例
     * @return 返回创建的视图的子类实例
     */
    protected abstract View generateView();

    /**
     * 初始化各自显示的view布局
     */
    protected abstract void initSelfView();

    /**
     * 为各自不同类型dialog设置不同的监听处理事件方法
     */
    protected abstract void initSeleListener();

    /**
     * 为dialog加载数据
     */
    protected abstract void initdata();

    /**
     * 设置显示的窗口样式
     */
    private void setWindowParam() {
        // 获取当前显示窗口实例
        Window window=getWindow();
        // Changes the current attributes and then sets them back so the window picks up the new
        // size.
        WindowManager.LayoutParams wlp = window.getAttributes();
        // 设置当前显示窗口的宽高
        // The window is sized to the whole screen, so a touch anywhere reaches mView and the
        // outside-tap dismiss can work.
        wlp.width = ScreenUtils.getScreenW();
        wlp.height = ScreenUtils.getScreenH();
        // 重新设置窗口属性
        window.setAttributes(wlp);
    }
    /**
     * 加载布局
     */
    private void initView() {
        // 设置窗口的整体缩放比例
        float contentScale = ScreenUtils.getScreenW() / (float) 1334 * 2
                / ScreenUtils.getDensity();
        // Scale from the screen width relative to a 1334-wide design, divided by half the density;
        // for example 1334 px at density 2 gives 1334/1334*2/2 = 1.0, and 1920 px at density 3
        // gives about 0.96.
        mView.setScaleX(contentScale);
        mView.setScaleY(contentScale);
        // 初始化基础的布局
        initCommonView();
        // 初始化各自不同的布局
        initSelfView();
    }

    /**
     * base dialog的布局
     */
    private void initCommonView() {
        // The title and root layout are used without a null check, so every subclass layout must
        // contain rl_root_dialog and tv_title.
        mRl_root_dialog= (RelativeLayout) mView.findViewById(R.id.rl_root_dialog);
        mTv_title= (TextView) mView.findViewById(R.id.tv_title);
        mIv_play= (ImageView) mView.findViewById(R.id.iv_play);
        mIv_sure= (ImageView) mView.findViewById(R.id.iv_sure);
        // Each code selects its own title string; SOUND uses a string id outside the 18 to 24 run
        // used by the others.
        switch (type){
            case FORWARD:
                mTv_title.setText(mContext.getString(R.string.string_18));
                break;
            case BACKWARD:
                mTv_title.setText(mContext.getString(R.string.string_19));
                break;
            case ROUND:
                mTv_title.setText(mContext.getString(R.string.string_20));
                break;
            case BASE:
                mTv_title.setText(mContext.getString(R.string.string_21));
                break;
            case COLOR:
                mTv_title.setText(mContext.getString(R.string.string_22));
                break;
            case EYE_CIRCLE:
                mTv_title.setText(mContext.getString(R.string.string_23));
                break;
            case CONDITION:
                mTv_title.setText(mContext.getString(R.string.string_24));
                break;
            case SOUND:
                mTv_title.setText(mContext.getString(R.string.string_209));
                break;
        }
    }

    /**
     * 默认实现基本的点击事件
     */
    private void initListener() {
        // 实现基类基本的处理事件
        initCommonListener();
        // 实现子类处理的事件
        initSeleListener();
    }

    /**
     * dialog点击处理事件
     */
    private void initCommonListener() {
        // A touch inside the dialog box reaches the root layout's listener first and stamps
        // mDialogTouchTime. Since that listener does not consume the event, this outer listener
        // then runs within a few milliseconds and does not dismiss.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Example: box touched at 1000 ms and outer view at 1002 ms gives 2, which keeps
                // the dialog open. A touch outside the box leaves the older stamp in place and
                // dismisses. Before any box touch the stamp is 0, so the first outside touch
                // dismisses at once.
                mViewTouchTime = System.currentTimeMillis();
                // 点击对话框以外的区域后关闭
                if (mViewTouchTime - mDialogTouchTime > 10) {
                    BaseDialog.this.dismiss();
                }
                return false;
            }
        });
        mRl_root_dialog.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only records the time; returning false lets the same event go on to the outer
                // view listener.
                mDialogTouchTime = System.currentTimeMillis();
                return false;
            }
        });

        // 播放按钮的处理事件
        if (mIv_play != null) {
            // Play runs the subclass action without closing the dialog.
            mIv_play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doPlay();
                }
            });
        }
        // 确定按钮的处理事件
        if (mIv_sure != null) {
            mIv_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first and the subclass then commits its data in
                    // dosure.
                    BaseDialog.this.dismiss();
                    dosure();
                }
            });
        }
    }

    /**
     * 处理点击确认后的数据操作事件
     */
    protected abstract void dosure();

    /**
     * 播放点击事件
     */
    protected abstract void doPlay();
}
