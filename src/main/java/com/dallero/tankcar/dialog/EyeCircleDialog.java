/*
 * Edits an eye-light program step: a color slider sets the hue shown on an EyeCircle, and the Eye
 * objects in mEyes carry on/off states. show() loads the node's stored EyeData into the eyes and
 * slider after the dialog appears. doPlay sends the current settings through the scene's
 * ProgramDataManager as a new ProgramData without changing the node, while dosure saves them into
 * the node's own ProgramData. Both paths copy the editor state into eyeData through saveEyeData.
 */
package com.dallero.tankcar.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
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
import com.dallero.tankcar.view.Eye;
import com.dallero.tankcar.view.EyeCircle;

import java.util.ArrayList;

public class EyeCircleDialog extends BaseDialog {
    private RelativeLayout mContent;
    private ColorProgressView mColorProgressView;
    private EyeCircle mEyeCircle;
    /**
     * Raw slider value, stored as colorH; the displayed hue is twice this.
     */
    private int mProgress;
    /**
     * One Eye per EyeCircle.EYE_NUM slot, created once and reused across shows, so states from an
     * earlier show remain when the node has no stored EyeData.
     */
    private ArrayList<Eye> mEyes;
    /**
     * The node's own ProgramData, which only dosure changes.
     */
    private ProgramData mOldProgramData;
    private NodeEntity mNodeEntity;
    /**
     * Working copy filled by saveEyeData; dosure replaces it with a new instance after each save.
     */
    private EyeData eyeData;


    public EyeCircleDialog(Context context, int type) {
        super(context, R.style.Dialog, type);
    }

    @Override
    protected View generateView() {
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_eyecircle, null);
    }

    @Override
    protected void initSelfView() {
        mContent = (RelativeLayout) mView.findViewById(R.id.content);
        mColorProgressView = new ColorProgressView(mContext);
        mContent.addView(mColorProgressView.getView());

        mEyeCircle = (EyeCircle) mView.findViewById(R.id.eyecircle);

        mEyes = new ArrayList<>();
        for (int i = 0; i < EyeCircle.EYE_NUM; i++) {
            mEyes.add(new Eye());
        }
    }

    @Override
    protected void initSeleListener() {
        mColorProgressView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgress = progress;
                // Hue in degrees is the progress doubled, at full saturation and value: progress
                // 60 gives hue 120, pure green.
                int color = Color.HSVToColor(new float[]{mProgress * 2, 1, 1});
                mEyeCircle.setEyeColor(color);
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
        eyeData = new EyeData();
    }

    @Override
    protected void doPlay() {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        saveEyeData();

        // A separate ProgramData copies the node's character and type but carries the edited eye
        // data, so a preview run leaves the node's stored data unchanged.
        ProgramData data=new ProgramData();
        data.object=eyeData;
        data.character=mOldProgramData.character;
        data.type=mOldProgramData.type;

        mNodeEntity.mScene.getProgramDataManager().doProgramData(data, new ProgramDataManager.OnDoProgramListener() {
            @Override
            public void onFinish() {

            }

            // A failed run closes the dialog; a finished one leaves it open.
            @Override
            public void onFail() {
                dismiss();
            }
        });
    }


    private void saveEyeData() {
        // Encodes each eye as 1 when enabled and 0 when not, in mEyes order; for instance, with
        // three eyes and the first and third on, this gives {1, 0, 1}.
        int[] eyes = new int[EyeCircle.EYE_NUM];
        for (int i = 0; i < EyeCircle.EYE_NUM; i++) {
            eyes[i] = mEyes.get(i).isEnable() ? 1 : 0;
        }
        eyeData.colorH = mProgress;
        eyeData.eyes = eyes;
    }

    @Override
    protected void dosure() {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        saveEyeData();
        mOldProgramData.object = eyeData;
        // A fresh instance keeps the object just stored on the node from being changed by later
        // saveEyeData calls, which write into eyeData in place.
        eyeData = new EyeData();
    }

    @Override
    public void show() {
        super.show();
        mNodeEntity = (NodeEntity) mEntity;
        mOldProgramData = mNodeEntity.getData();
        final EyeData oldEyeData = (EyeData) mOldProgramData.object;

        // Handler.post runs the restore on a later turn of this thread's message queue, after
        // show() has returned.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (oldEyeData != null) {
                    // Stored arrays come from saveEyeData, which sizes them to EyeCircle.EYE_NUM,
                    // so each index has a matching Eye.
                    for (int i = 0; i < oldEyeData.eyes.length; i++) {
                        mEyes.get(i).setEnable(oldEyeData.eyes[i] == 1);
                    }

                    // A stored colorH of 0 is restored as progress 1; any other value is used as
                    // is.
                    mColorProgressView.setProgress(oldEyeData.colorH == 0 ? 1 : oldEyeData.colorH);
                }
                // Runs whether or not stored data exists, handing the shared mEyes list to the
                // circle.
                mEyeCircle.setEyes(mEyes);
            }

        });


    }

}
