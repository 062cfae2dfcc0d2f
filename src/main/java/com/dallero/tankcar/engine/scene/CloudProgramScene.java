/*
 * Programming scene filled with cloud data: setData parses the nodes through the program manager
 * and sets the top title. onBack goes back as usual, then, if the scene now current is a
 * CloudScene, shows its dialog again.
 */
package com.dallero.tankcar.engine.scene;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.model.NodeData;

import java.util.ArrayList;

/**
 * 编程场景，来自于云控编程
 */
public class CloudProgramScene extends ProgramScene {

    public CloudProgramScene(GameActivity activity) {
        super(activity, null, null);
    }

    // 导入数据
    public void setData(ArrayList<NodeData> nodes, String name, String intro) {
        mProgramManager.praseCouldData(nodes);
        setTopName(name, intro, true);
    }

    @Override
    public void onBack() {
        super.onBack();
        // getCurrentScene is read after super.onBack, so it is the scene left showing once this
        // one is gone.
        if (mActivity.getSceneManager().getCurrentScene() instanceof CloudScene) {
            ((CloudScene) mActivity.getSceneManager().getCurrentScene()).showDialog();
        }
    }
}
