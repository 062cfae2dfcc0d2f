/*
 * Dialog that edits a move node's left and right wheel speeds. Two vertical sliders run from 0 to
 * twice MAX_SPEED, and their listeners subtract MAX_SPEED to get signed speeds in cm/s.
 * refreshContent then lights the arrow that matches those speeds. show reads the node's
 * ProgramData and moves the sliders back to the stored speeds. doPlay runs a temporary ProgramData
 * through the scene's ProgramDataManager, while dosure writes the speeds into the node's own data.
 */
package com.dallero.tankcar.dialog;

import android.content.Context;
import android.os.Handler;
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
import com.dallero.tankcar.util.ScreenUtils;
import com.dallero.tankcar.view.HorizontalProgress;
import com.dallero.tankcar.view.VerticalProgress;

public class BaseMoveDialog extends BaseDialog {
    private VerticalProgress mLeftVerticalProgress;
    private VerticalProgress mRightVerticalProgress;

    private RelativeLayout mLeftContent;
    private  RelativeLayout mRightContent;

    private ImageView mUpImageView;
    private ImageView mDownImageView;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;
    private ImageView mUpLeftImageView;
    private ImageView mUpRightImageView;
    private ImageView mDownLeftImageView;
    private ImageView mDownRightImageView;

    /**
     * Signed wheel speeds in cm/s, from -MAX_SPEED to MAX_SPEED, kept up to date by the slider
     * listeners and read by refreshContent and saveMoveData.
     */
    private int mLeftSpeed;
    private int mRightSpeed;

    /**
     * Both are set in show, so doPlay and dosure assume the dialog has been shown with a
     * NodeEntity.
     */
    private NodeEntity mNodeEntity;

    /**
     * Working copy filled by saveMoveData; dosure hands it to the node and replaces it.
     */
    private MoveData moveData;
    private ProgramData mOldProgramData;

    /**
     * BASE makes the shared base class set this dialog's title.
     */
    public BaseMoveDialog(Context context) {
        super(context, R.style.Dialog,BASE);
    }

    @Override
    protected View generateView() {
        return LayoutInflater.from(mContext).inflate(
                R.layout.dialog_basemove, null);
    }

    @Override
    protected void initSelfView() {
        // Runs from inside the BaseDialog constructor, so nothing here may rely on this class's
        // constructor body.
        mLeftContent= (RelativeLayout) mView.findViewById(R.id.left_content);
        mLeftVerticalProgress=new VerticalProgress(mContext);
        mLeftVerticalProgress.setDiraction(false);
        // Max of 2*MAX_SPEED = 200 puts zero speed at the slider midpoint of 100.
        mLeftVerticalProgress.setMax(Config.MAX_SPEED*2);
        mLeftContent.addView(mLeftVerticalProgress.getView());

        mRightContent= (RelativeLayout) mView.findViewById(R.id.right_content);
        mRightVerticalProgress=new VerticalProgress(mContext);
        mRightVerticalProgress.setDiraction(true);
        mRightVerticalProgress.setMax(Config.MAX_SPEED*2);
        mRightContent.addView(mRightVerticalProgress.getView());

        TextView tip= (TextView) mView.findViewById(R.id.tip);
        tip.setText(ScreenUtils.getSpannableString(mContext.getResources().getString(R.string.string_100),mContext.getResources().getString(R.string.string_101),mContext.getResources().getString(R.string.string_102),mContext.getResources().getString(R.string.string_103)));

        mUpImageView= (ImageView) mView.findViewById(R.id.up);
        mDownImageView= (ImageView) mView.findViewById(R.id.down);
        mLeftImageView= (ImageView) mView.findViewById(R.id.left);
        mRightImageView= (ImageView) mView.findViewById(R.id.right);
        mUpLeftImageView= (ImageView) mView.findViewById(R.id.up_left);
        mUpRightImageView= (ImageView) mView.findViewById(R.id.up_right);
        mDownLeftImageView= (ImageView) mView.findViewById(R.id.down_left);
        mDownRightImageView= (ImageView) mView.findViewById(R.id.down_right);
    }

    @Override
    protected void initSeleListener() {
        mLeftVerticalProgress.setOnSeekListener(new HorizontalProgress.OnSeekListener() {
            @Override
            public void onChanged(int progress) {
                // Slider position to signed speed, e.g. 150 - 100 = 50 cm/s and 0 - 100 = -100
                // cm/s.
                mLeftSpeed=progress-Config.MAX_SPEED;
                mLeftVerticalProgress.setText((progress-Config.MAX_SPEED)+"cm/s");
                refreshContent();
            }
        });

        mRightVerticalProgress.setOnSeekListener(new HorizontalProgress.OnSeekListener() {
            @Override
            public void onChanged(int progress) {
                mRightSpeed=progress-Config.MAX_SPEED;
                mRightVerticalProgress.setText((progress-Config.MAX_SPEED)+"cm/s");
                refreshContent();
            }
        });
        // Both sliders start at the midpoint, which the listeners map to 0 cm/s.
        mLeftVerticalProgress.setProgress(Config.MAX_SPEED);
        mRightVerticalProgress.setProgress(Config.MAX_SPEED);
    }

    @Override
    protected void initdata() {
        moveData=new MoveData();
    }

    /**
     * Lights the arrow that matches the two speeds. For example, left 50 and right 80 lights
     * up-left; left 50 and right -20 lights the spin pair; left 0 and right 0 leaves all dim; left
     * -50 and right -80 lights down-left.
     */
    private void refreshContent() {
        // Dims everything first so only the newly chosen arrows stay lit.
        resetContent();
        // Left wheel forward: a faster right wheel gives up-left, equal speeds give straight up, a
        // slower right wheel that is not negative gives up-right, and a reversing right wheel
        // gives the spin pair.
        if(mLeftSpeed>0){
            if(mRightSpeed>mLeftSpeed){
                mUpLeftImageView.setImageResource(R.drawable.arrow_ul_light);
            } else if (mRightSpeed==mLeftSpeed) {
                mUpImageView.setImageResource(R.drawable.arrow_u_light);
            } else if (mRightSpeed>=0) {
                mUpRightImageView.setImageResource(R.drawable.arrow_ur_light);
            } else {
                mLeftImageView.setImageResource(R.drawable.arrow_tul_light);
                mRightImageView.setImageResource(R.drawable.arrow_tdr_light);
            }
        }else if(mLeftSpeed==0){
            // Left wheel stopped: right forward gives up-left, right reversing gives down-left,
            // and both stopped leaves every arrow dim.
            if(mRightSpeed>0){
                mUpLeftImageView.setImageResource(R.drawable.arrow_ul_light);
            } else if (mRightSpeed!=0) {
                mDownLeftImageView.setImageResource(R.drawable.arrow_dl_light);
            }
        } else{
            // Left wheel reversing: the mirror of the forward case, with down arrows and the
            // opposite spin pair.
            if(mRightSpeed<mLeftSpeed){
                mDownLeftImageView.setImageResource(R.drawable.arrow_dl_light);
            } else if (mRightSpeed==mLeftSpeed){
                mDownImageView.setImageResource(R.drawable.arrow_d_light);
            } else if(mRightSpeed<=0) {
                mDownRightImageView.setImageResource(R.drawable.arrow_dr_light);
            } else {
                mLeftImageView.setImageResource(R.drawable.arrow_tdl_light);
                mRightImageView.setImageResource(R.drawable.arrow_tur_light);
            }
        }
    }

    /**
     * Puts every arrow back to its unlit image.
     */
    private void resetContent() {
        mUpImageView.setImageResource(R.drawable.arrow_u);
        mDownImageView.setImageResource(R.drawable.arrow_d);
        mLeftImageView.setImageResource(R.drawable.arrow_tlno);
        mRightImageView.setImageResource(R.drawable.arrow_trno);
        mUpLeftImageView.setImageResource(R.drawable.arrow_ul);
        mUpRightImageView.setImageResource(R.drawable.arrow_ur);
        mDownLeftImageView.setImageResource(R.drawable.arrow_dl);
        mDownRightImageView.setImageResource(R.drawable.arrow_dr);
    }


    @Override
    protected void doPlay() {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        // Builds a new ProgramData that copies the node's character and type, so playing never
        // changes the data stored on the node.
        saveMoveData();
        ProgramData data=new ProgramData();
        data.object=moveData;
        data.character=mOldProgramData.character;
        data.type=mOldProgramData.type;
        // When the run finishes, the manager is stopped; if it fails, the dialog closes.
        mNodeEntity.mScene.getProgramDataManager().doProgramData(data, new ProgramDataManager.OnDoProgramListener() {
            @Override
            public void onFinish() {
                mNodeEntity.mScene.getProgramDataManager().stop();
            }

            @Override
            public void onFail() {
                dismiss();
            }
        });
    }

    private void saveMoveData() {
        moveData.leftSpeed=mLeftSpeed;
        moveData.rightSpeed=mRightSpeed;
    }

    @Override
    protected void dosure() {
        ((GameActivity) mContext).getSoundPlayManager().playAndroidClickSound();
        // Copies the current slider speeds into moveData before it is handed over.
        saveMoveData();
        // Hands moveData to the node and takes a new one, so a later play or sure through this
        // dialog never changes the data stored here.
        mOldProgramData.object=moveData;
        moveData=new MoveData();
    }

    @Override
    public void show() {
        super.show();
        // Casts the entity given to setEntity, so that entity must be a NodeEntity.
        mNodeEntity= (NodeEntity) mEntity;
        mOldProgramData=mNodeEntity.getData();
        // A node with no saved MoveData leaves the sliders where they already are.
        final MoveData oldMoveData= (MoveData) mOldProgramData.object;
        if(oldMoveData!=null){
            // Posts the slider update as a later message on this thread's looper instead of
            // running it here.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Stored speed back to slider position, e.g. -30 + 100 = 70.
                    mLeftVerticalProgress.setProgress(oldMoveData.leftSpeed+Config.MAX_SPEED);
                    mRightVerticalProgress.setProgress(oldMoveData.rightSpeed+Config.MAX_SPEED);
                }
            });

        }
    }
}
