/*
 * Holder scene with only a background, on which a CloudDialog is shown; the constructor shows it
 * at once, and CloudProgramScene shows it again on return. The dialog's back button leaves this
 * scene, and its link button opens the connect scene.
 */
package com.dallero.tankcar.engine.scene;

import android.view.View;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.dialog.CloudDialog;

/**
 * 叠放在云控编程之上的场景，用于存放一个Dialog对话框
 */
public class CloudScene extends BaseScene {

    public CloudScene(GameActivity activity) {
        super(activity,  "common");
        initBgUI();
        showDialog();
    }

    /**
     * 展示对话框
     */
    public void showDialog() {
        // The dialog is an Android view, so it is built and shown on the UI thread rather than on
        // the engine's thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built on every call, and its listeners are set after show.
                CloudDialog mDialog = new CloudDialog(mActivity, CloudScene.this);
                mDialog.show();
                mDialog.setOnBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.getSceneManager().back();
                    }
                });
                mDialog.setOnLinkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoConnect();
                    }
                });
            }
        });

    }
}
