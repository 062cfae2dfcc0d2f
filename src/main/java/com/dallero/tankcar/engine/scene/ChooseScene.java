/*
 * Mode-selection scene shown before the control, programming or task scene, chosen by the number
 * passed to the constructor. It builds a background, a title and two bobbing vehicle images.
 * Tapping an image stores balance or normal mode in the static DataManager.mMode, sends that mode
 * over Bluetooth if connected, then creates and loads the chosen scene. initBgUI must come before
 * initContent, which retextures the background.
 */
package com.dallero.tankcar.engine.scene;

import android.bluetooth.BluetoothGatt;
import android.graphics.Typeface;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.core.Colors;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.manager.DataManager;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.util.adt.color.Color;

/**
 * 选择模式界面
 */
public class ChooseScene extends BaseScene {
    // 0 控制 1 编程 2 任务
    private int mToScene;

    /**
     * All textures looked up here come from the "common" folder; mToScene is read only later, when
     * an image is tapped.
     */
    public ChooseScene(GameActivity activity, int to) {
        super(activity, "common");
        mToScene = to;
        init();
    }

    private void init() {
        initUI();
    }

    private void initUI() {
        initBgUI();
        initContent();
        // The top buttons are attached last, after the content.
        initTopUI();
    }

    /**
     * 两个平衡车 分别对应两个模式
     */
    private void initContent() {
        // The background keeps the size computed from bg.png in initBgUI; only its texture
        // changes.
        mBgSprite.setTextureRegion(getTextureRegion("story_bg.png"));
        // A 1027x512 font atlas at 22dp in white; the title is tinted yellow afterwards with
        // setColor.
        Font mFont22 = FontFactory.create(mActivity.getFontManager(), mActivity.getTextureManager(),
                1024 + 3,
                512,
                Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), ScreenUtils.dip2px(22),
                Color.WHITE_ABGR_PACKED_INT);
        mFont22.load();
        Text mText = new Text(0, 0, mFont22, mActivity.getString(R.string.string_60), mActivity.getVertexBufferObjectManager());
        // The text's center is placed its own height plus 15dp below the top edge, so its top edge
        // sits half its height plus 15dp below it.
        mText.setPosition(mScreenWidth / 2, mScreenHeight - mText.getHeight() - ScreenUtils.dip2px(15));
        mText.setColor(Colors.YellowColor);
        attachChild(mText);

        BaseClickSprite mOdev1 = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("odev1_pecker.png"));
        float odev1Height = mScreenHeight * 0.4f;
        // The displayed height is 40% of the screen; the width keeps the image's aspect ratio.
        float odev1Width = mOdev1.getWidth() * odev1Height / mOdev1.getHeight();
        mOdev1.setSize(odev1Width, odev1Height);
        // The two images sit at 30% and 70% of the width, centered vertically.
        mOdev1.setPosition(mScreenWidth * 0.3f, mScreenHeight / 2);
        Text mOdev1Text = new Text(0, 0, mFont22, mActivity.getString(R.string.string_61), mActivity.getVertexBufferObjectManager());
        // Child coordinates are local to the sprite with y up, so width/2 centers the label and
        // the negative y puts it 10dp below the image's bottom edge.
        mOdev1Text.setPosition(mOdev1.getWidth() / 2, -mOdev1Text.getHeight() / 2 - ScreenUtils.dip2px(10));
        mOdev1.attachChild(mOdev1Text);
        attachChild(mOdev1);

        BaseClickSprite mOdev2 = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("odev2_tornado.png"));
        float odev2Height = mScreenHeight * 0.4f;
        float odev2Width = mOdev2.getWidth() * odev2Height / mOdev2.getHeight();
        mOdev2.setSize(odev2Width, odev2Height);
        mOdev2.setPosition(mScreenWidth * 0.7f, mScreenHeight / 2);
        Text mOdev2Text = new Text(0, 0, mFont22, mActivity.getString(R.string.string_62), mActivity.getVertexBufferObjectManager());
        mOdev2Text.setPosition(mOdev2.getWidth() / 2, -mOdev1Text.getHeight() / 2 - ScreenUtils.dip2px(10));
        mOdev2.attachChild(mOdev2Text);
        attachChild(mOdev2);

        // Registering the touch areas lets taps reach the click listeners set below.
        registerTouchArea(mOdev1);
        registerTouchArea(mOdev2);
        mOdev1.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {
            @Override
            public void onClick() {
                DataManager.mMode = DataManager.BALANCE_MODE;
                gotoScene();
            }
        });
        mOdev2.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {
            @Override
            public void onClick() {
                DataManager.mMode = DataManager.NORMAL_MODE;
                gotoScene();
            }
        });

        // 图标动画
        float yoffset = ScreenUtils.dip2px(10);
        // The two images start on opposite sides of center and each swings 2*yoffset over 2 s and
        // back over 2 s, so they move out of phase, e.g. with yoffset 30 and center 360, one goes
        // 390→330→390 while the other goes 330→390→330.
        mOdev1.setPosition(mOdev1.getX(), mOdev1.getY() + yoffset);
        mOdev1.registerEntityModifier(new LoopEntityModifier(
                new SequenceEntityModifier(new MoveYModifier(2, mOdev1.getY(), mOdev1.getY() - 2 * yoffset),
                        new MoveYModifier(2, mOdev1.getY() - 2 * yoffset, mOdev1.getY()))));

        mOdev2.setPosition(mOdev2.getX(), mOdev2.getY() - yoffset);
        mOdev2.registerEntityModifier(new LoopEntityModifier(
                new SequenceEntityModifier(new MoveYModifier(2, mOdev2.getY(), mOdev2.getY() + 2 * yoffset),
                        new MoveYModifier(2, mOdev2.getY() + 2 * yoffset, mOdev2.getY()))));

    }

    private void gotoScene() {
        // The mode packet is sent only when connected; mMode is kept in the static either way.
        if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_CONNECTED) {
            // A fresh DataManager is used here only to build the mode packet bytes.
            DataManager mDataManager = new DataManager();
            mActivity.getBlueToothManager().writeData(
                    mDataManager.createModeData(DataManager.mMode));
        }
        // mToScene is matched against MainScene's constants; any other value loads no scene.
        if (mToScene == MainScene.CONTROL_SCENE) {
            ControlScene mControlScene = new ControlScene(mActivity);
            mControlScene.refreshMenu();
            mActivity.getSceneManager().loadScene(this,
                    mControlScene, false, true, null);
        } else if (mToScene == MainScene.PROGRAM_SCENE) {
            ProgramScene mProgramScene = new ProgramScene(mActivity, null, null);
            // The programming scene starts with an empty name and intro.
            mProgramScene.setTopName("", "", true);
            mActivity.getSceneManager().loadScene(this, mProgramScene, false, true, null);
        } else if (mToScene == MainScene.TASK_SCENE) {
            TaskScene mTaskScene = new TaskScene(mActivity);
            mActivity.getSceneManager().loadScene(this, mTaskScene, false, true, null);
        }
    }
}
