/*
 * Edits an eye's color hue with a ColorProgressView slider placed inside BaseDialog's layout.
 * show() takes the selected NodeEntity and its ProgramData and sets the slider from the existing
 * EyeData, and the slider listener keeps the latest value in mProgress. doPlay runs a new
 * ProgramData holding that hue through the scene's ProgramDataManager and closes the dialog on
 * failure. dosure writes the hue into the node's own ProgramData. Both depend on show() having run
 * first.
 */
package com.dallero.tankcar.dialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.manager.ProgramDataManager;
import com.dallero.tankcar.model.EyeData;
import com.dallero.tankcar.model.ProgramData;
import com.dallero.tankcar.view.ColorProgressView;

/**
 * 编辑眼睛颜色的对话框
 */
public class ColorDialog extends BaseDialog {
    private RelativeLayout mContent;
    private ColorProgressView mColorProgressView;
    /**
     * Last slider value, written only by the slider listener and read by doPlay and dosure as
     * colorH.
     */
    private int mProgress;
    private NodeEntity mNodeEntity;//直接从节点里面获取数据
    /**
     * The node's own ProgramData object; dosure changes it in place.
     */
    private ProgramData mOldProgramData;
    private EyeData eyeData;

    public ColorDialog(Context context, int type) {
        super(context, R.style.Dialog, type);
    }

    @Override
    protected View generateView() {
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_color, null);
    }

    @Override
    protected void initSelfView() {
        mContent = (RelativeLayout) mView.findViewById(R.id.content);
        mColorProgressView = new ColorProgressView(mContext);
        // The slider's view is added into the content container of the inflated layout.
        mContent.addView(mColorProgressView.getView());

    }

    @Override
    protected void initSeleListener() {
        mColorProgressView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgress = progress;
                Log.i("test", "mProgress"  + mProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
            }
        });
    }

    @Override
    protected void initdata() {
        // The dialog's own EyeData. Confirm stores it in the node and takes a new one, so later
        // slider changes made through this dialog leave the node's data alone.
        eyeData = new EyeData();
    }

    @Override
    protected void doPlay() {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        // A new ProgramData that copies character and type from the node, so running it leaves the
        // node's data unchanged.
        ProgramData data = new ProgramData();
        eyeData.colorH = mProgress;
        data.object = eyeData;
        data.character = mOldProgramData.character;
        data.type = mOldProgramData.type;
        mNodeEntity.mScene.getProgramDataManager().doProgramData(data, new ProgramDataManager.OnDoProgramListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onFail() {
                // On failure the dialog closes; a finished run changes nothing here.
                dismiss();
            }
        });


    }

    @Override
    protected void dosure() {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        eyeData.colorH = mProgress;
        // Stores the dialog's EyeData in the node's data, so the chosen hue stays with the node.
        mOldProgramData.object = eyeData;
        eyeData = new EyeData();
    }

    public void show() {

        super.show();
        // mEntity must be a NodeEntity or this cast throws.
        mNodeEntity = (NodeEntity) mEntity;
        mOldProgramData = mNodeEntity.getData();
        //初始化数据
        EyeData oldEyeData = (EyeData) mOldProgramData.object;
        if (oldEyeData != null) {
            // A stored hue of 0 is shown as 1; for example 0 → 1 and 37 → 37.
            mColorProgressView.setProgress(oldEyeData.colorH == 0 ? 1 : oldEyeData.colorH);
        }
    }

}
