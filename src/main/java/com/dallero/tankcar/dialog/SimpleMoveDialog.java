/*
 * Edits one movement step of a node's program. Forward and backward steps take a distance and a
 * speed, and any other type takes a turn angle, each set with a HorizontalProgress slider. The
 * slider listeners copy values into mDistance, mSpeed and mRotate. show() reads the node's
 * ProgramData and pushes its MoveData back onto the sliders. dosure() writes the values into the
 * node, while doPlay() runs them once through the scene's ProgramDataManager without touching the
 * node. show() must run before doPlay() or dosure(), since both use the node data it stores.
 */
package com.dallero.tankcar.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.core.Config;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.manager.ProgramDataManager;
import com.dallero.tankcar.model.MoveData;
import com.dallero.tankcar.model.ProgramData;
import com.dallero.tankcar.view.HorizontalProgress;

public class SimpleMoveDialog extends BaseDialog {

    private RelativeLayout mDistanceLayout; // 距离的容器布局
    private HorizontalProgress mDistanceProgress;// 距离的进度条
    private RelativeLayout mSpeedLayout; // 速度的容器布局
    private HorizontalProgress mSpeedProgress;// 速度的进度条
    private RelativeLayout mRoundLayout; // 角度的容器布局
    private HorizontalProgress mRoundProgress;// 角度的进度条

    private int mDistance; // 距离
    private int mSpeed; // 速度
    private int mRotate; // 角度

    /**
     * Scratch object the values are saved into; it becomes the node's data only in dosure(), which
     * then replaces it with a fresh one.
     */
    private MoveData moveData; // 运动对象
    /**
     * Set in show() from mEntity; its mScene supplies the ProgramDataManager that doPlay() runs
     * the step through.
     */
    private NodeEntity mNodeEntity;
    /**
     * The node's own ProgramData, not a copy: dosure() swaps its object, and doPlay() borrows its
     * character and type.
     */
    private ProgramData mOldProgramData;

    public SimpleMoveDialog(Context context, int themeResId, int type) {
        super(context, themeResId, type);
    }

    @Override
    protected View generateView() {
        return LayoutInflater.from(mContext).inflate(
                R.layout.dialog_simple_move, null);
    }

    @Override
    protected void initSelfView() {

        // 距离
        mDistanceLayout = (RelativeLayout) mView
                .findViewById(R.id.rl_distance);
        // 速度
        mSpeedLayout = (RelativeLayout) mView.findViewById(R.id.rl_speed);
        // 角度
        mRoundLayout = (RelativeLayout) mView.findViewById(R.id.rl_round);

        //添加距离进度条
        mDistanceProgress = new HorizontalProgress(mContext);
        // Distance and speed sliders run from 0 up to their Config limits, and their progress is
        // used directly as centimetres and cm/s.
        mDistanceProgress.setMax(Config.MAX_DISTANCED);
        mDistanceLayout.addView(mDistanceProgress.getView());

        //添加速度进度条
        mSpeedProgress = new HorizontalProgress(mContext);
        mSpeedProgress.setMax(Config.MAX_SPEED);
        mSpeedLayout.addView(mSpeedProgress.getView());

        // 添加角度进度条
        mRoundProgress = new HorizontalProgress(mContext);
        mRoundProgress.setProgressBg(R.drawable.popul_bar2_h);
        // The angle slider spans 0 to 360, and the listener offsets it by 180 so it maps to -180°
        // through 180°.
        mRoundProgress.setMax(360);
        mRoundLayout.addView(mRoundProgress.getView());

        final ImageView iv_road = (ImageView) mView.findViewById(R.id.iv_road);
        TextView tv_move_tip = (TextView) mView.findViewById(R.id.tv_move_tip);
        SpannableString s = null;
        // FORWARD and BACKWARD show distance and speed but hide the angle; every other type falls
        // to the else branch, which shows only the angle.
        if (type == FORWARD) {
            iv_road.setImageResource(R.drawable.popup1_along);
            mDistanceLayout.setVisibility(View.VISIBLE);
            mSpeedLayout.setVisibility(View.VISIBLE);
            mRoundLayout.setVisibility(View.GONE);
            s = new SpannableString(mContext.getResources().getString(R.string.string_27));
            StyleSpan span1 = new StyleSpan(Typeface.BOLD); // 粗体
            StyleSpan span2 = new StyleSpan(Typeface.BOLD); // 粗体
            StyleSpan span3 = new StyleSpan(Typeface.BOLD); // 粗体
            StyleSpan span4 = new StyleSpan(Typeface.BOLD); // 粗体
            StyleSpan span5 = new StyleSpan(Typeface.BOLD); // 粗体
            // Span offsets are end-exclusive character indices into the resource text, so they
            // bold fixed spots of that string; setSpan throws if the text is shorter than an end
            // index such as 21.
            s.setSpan(span1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(span2, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(span3, 14, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(span4, 14, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(span5, 19, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (type == BACKWARD) {
            iv_road.setImageResource(R.drawable.popup2_retreat);
            mDistanceLayout.setVisibility(View.VISIBLE);
            mSpeedLayout.setVisibility(View.VISIBLE);
            mRoundLayout.setVisibility(View.GONE);
            s = new SpannableString(mContext.getResources().getString(R.string.string_28));
            StyleSpan span1 = new StyleSpan(Typeface.BOLD); // 粗体
            StyleSpan span2 = new StyleSpan(Typeface.BOLD); // 粗体
            StyleSpan span3 = new StyleSpan(Typeface.BOLD); // 粗体
            StyleSpan span4 = new StyleSpan(Typeface.BOLD); // 粗体
            StyleSpan span5 = new StyleSpan(Typeface.BOLD); // 粗体
            s.setSpan(span1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(span2, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(span3, 14, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(span4, 14, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(span5, 19, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            iv_road.setImageResource(R.drawable.popup3_turn);
            mDistanceLayout.setVisibility(View.GONE);
            mSpeedLayout.setVisibility(View.GONE);
            mRoundLayout.setVisibility(View.VISIBLE);
            s = new SpannableString(mContext.getResources().getString(R.string.string_29));
            StyleSpan span1 = new StyleSpan(Typeface.BOLD); // 粗体
            StyleSpan span2 = new StyleSpan(Typeface.BOLD); // 粗体
            StyleSpan span3 = new StyleSpan(Typeface.BOLD); // 粗体
            // The turn tip uses its own offsets, the last ending at index 18, so that string must
            // be at least 18 characters long.
            s.setSpan(span1, 1, 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(span2, 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(span3, 16, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_move_tip.setText(s);


    }

    @Override
    protected void initSeleListener() {
        mDistanceProgress.setOnSeekListener(new HorizontalProgress.OnSeekListener() {

            @Override
            public void onChanged(int progress) {
                mDistance = progress;
                mDistanceProgress.setText(progress + "cm");
            }
        });

        mSpeedProgress.setOnSeekListener(new HorizontalProgress.OnSeekListener() {

            @Override
            public void onChanged(int progress) {
                mSpeed = progress;
                mSpeedProgress.setText(progress + "cm/s");
            }
        });

        mRoundProgress.setOnSeekListener(new HorizontalProgress.OnSeekListener() {

            @Override
            public void onChanged(int progress) {
                // Example: slider at 270 gives mRotate 90 and the label 90°; slider at 0 gives
                // -180°.
                mRotate = progress - 180;
                mRoundProgress.setText(mRotate + "°");
            }
        });

        // 180 is the slider's midpoint, the position that stands for a rotation of 0 under the
        // progress - 180 mapping.
        mRoundProgress.setProgress(180);
    }


    @Override
    protected void initdata() {
       moveData = new MoveData();// 实例化运动对象
    }


    @Override
    protected void doPlay() {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        // saveMoveData writes into this dialog's own moveData; dosure hands that object to the
        // node and takes a new one, so a play never writes into the node's data.
        saveMoveData();
        // A new ProgramData wraps moveData with the node's character and type, so the manager runs
        // this one step and the node itself is left unchanged.
        ProgramData data = new ProgramData();
        data.object = moveData;
        data.character = mOldProgramData.character;
        data.type = mOldProgramData.type;
        mNodeEntity.mScene.getProgramDataManager().doProgramData(data, new ProgramDataManager.OnDoProgramListener() {
            @Override
            public void onFinish() {
                // When the single step ends, the manager is stopped; on failure the dialog closes
                // instead.
                mNodeEntity.mScene.getProgramDataManager().stop();
            }

            @Override
            public void onFail() {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 保存运动数据
     */
    private void saveMoveData() {
        // Both wheel speeds get the same slider value, so the move is straight; show() reads back
        // only leftSpeed.
        moveData.leftSpeed = mSpeed;
        moveData.rightSpeed = mSpeed;
        moveData.distance = mDistance;
        // rotation holds the offset angle, -180 to 180, not the raw slider position.
        moveData.rotation = mRotate;
    }

    @Override
    protected void dosure() {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        saveMoveData();
        // Hands moveData to the node and takes a new one, so later edits in this dialog leave
        // that node's data alone.
        mOldProgramData.object = moveData;
        moveData = new MoveData();
    }

    @Override
    public void show() {
        // mEntity is cast to NodeEntity, so this dialog can only be shown for node entities; any
        // other entity throws ClassCastException.
        super.show();
        // 将当前节点的运动数据显示到进度条上
        mNodeEntity = (NodeEntity) mEntity;
        mOldProgramData = mNodeEntity.getData();

        // The Handler is bound to the calling thread's looper, so the slider updates run on a
        // later pass of that loop, after show() has returned.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // The node's object must be a MoveData; rotation is shifted by 180 back into
                // slider range, so -45 becomes 135.
                MoveData oldMoveData = (MoveData) mOldProgramData.object;
                mDistanceProgress.setProgress(oldMoveData.distance);
                mSpeedProgress.setProgress(oldMoveData.leftSpeed);
                mRoundProgress.setProgress(oldMoveData.rotation + 180);
            }
        });
    }
}
