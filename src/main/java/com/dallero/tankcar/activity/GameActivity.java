/*
 * Hosts the game on an AndEngine activity. The engine first asks for options, where the screen
 * size sets up a landscape zoom camera. It then asks for resources (none here) and for the first
 * scene, at which point the welcome scene is built and the shared managers are created. Other code
 * reaches the Bluetooth, scene, control-data, chapter and sound managers through the getters,
 * which return null until onCreateScene has run. openBlueTooth and onActivityResult together run a
 * caller's callback once Bluetooth is on, and the Back key needs two presses within two seconds to
 * quit.
 */
package com.dallero.tankcar.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dallero.tankcar.R;
import com.dallero.tankcar.engine.scene.WelcomeScene;
import com.dallero.tankcar.manager.BlueToothManager;
import com.dallero.tankcar.manager.ChapterManager;
import com.dallero.tankcar.manager.ControlDataManager;
import com.dallero.tankcar.manager.SceneManager;
import com.dallero.tankcar.manager.SoundPlayManager;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.engine.camera.ZoomCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.ui.activity.SimpleBaseGameActivity;

/**
 * 游戏主Activity
 */
public class GameActivity extends SimpleBaseGameActivity {
    private WelcomeScene mWelcomeScene;//欢迎场景
    private ZoomCamera mZoomCamera;//屏幕摄像头
    private BlueToothManager mBlueToothManager;//蓝牙管理器
    private SceneManager mSceneManager;//场景管理器
    private ControlDataManager mControlDataManager;//操控数据管理器
    private ChapterManager mChapterManager;//章节数据管理器
    private SoundPlayManager mSoundPlayManager;//声音播放管理器
    //蓝牙管理器打开回调
    private View.OnClickListener mOpenListener;
    //蓝牙管理器启动请求
    private int REQUEST_ENABLE_BT = 100;
    //连续点击退出间隔（毫秒）
    private long waitTime = 2000;
    //点击返回键的时间点（毫秒）
    private long touchTime = 0;

    /**
     * ScreenUtils.init must run first because the camera and the ratio policy read the screen
     * width and height from it; the camera covers the whole screen from origin (0,0) in pixels.
     */
    @Override
    public EngineOptions onCreateEngineOptions() {
        //屏幕工具类初始化
        ScreenUtils.init(this);
        mZoomCamera = new ZoomCamera(0, 0, ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
        //引擎参数
        EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(ScreenUtils.getScreenW(), ScreenUtils.getScreenH()), mZoomCamera);
        //渲染参数
        engineOptions.getRenderOptions().setDithering(true);
        //声音使能
        engineOptions.getAudioOptions().setNeedsSound(true);
        return engineOptions;
    }

    @Override
    protected void onSetContentView() {
        //直接以渲染视图作为界面内容
        mRenderSurfaceView = new RenderSurfaceView(this);
        // Setting the engine as renderer is what makes this view draw the engine's scenes; the
        // view then fills the window using the base activity's layout params.
        mRenderSurfaceView.setRenderer(mEngine, this);
        setContentView(mRenderSurfaceView, BaseGameActivity.createSurfaceViewLayoutParams());
    }

    @Override
    public void onCreateResources() {

    }

    /**
     * The managers are created only after the welcome scene is constructed, so every manager
     * getter still returns null while the WelcomeScene constructor runs.
     */
    @Override
    public Scene onCreateScene() {
        //欢迎场景
        mWelcomeScene = new WelcomeScene(this);
        //初始化全局数据
        initData();
        return mWelcomeScene;
    }

    /**
     * Creates each manager once per activity. The chapter manager is the only one built without
     * the activity, and it loads its data through read(this) right away.
     */
    private void initData() {
        mBlueToothManager = new BlueToothManager(this);
        mSceneManager = new SceneManager(this);
        mControlDataManager = new ControlDataManager(this);
        mChapterManager = new ChapterManager();
        //读取章节数据
        mChapterManager.read(this);
        mSoundPlayManager = new SoundPlayManager(this);
    }

    /**
     * 检测蓝牙是否打开，是则直接执行回调，否则开启蓝牙
     * @param pListener 蓝牙就绪后的回调
     */
    public void openBlueTooth(View.OnClickListener pListener) {
        // The listener is kept in a field because, when Bluetooth is off, it must wait until the
        // system dialog returns. When Bluetooth is already on, it fires at once with a null view,
        // so callbacks should not rely on their argument.
        mOpenListener = pListener;
        if (!mBlueToothManager.isReady()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            mOpenListener.onClick(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK runs the stored callback. If the user declines,
        // nothing is called and mOpenListener stays set until the next openBlueTooth call.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            mOpenListener.onClick(null);
        }
    }

    @Override
    protected void onDestroy() {
        //同时断开蓝牙连接
        mBlueToothManager.disConnect();
        super.onDestroy();
    }

    public BlueToothManager getBlueToothManager() {
        return mBlueToothManager;
    }

    public SceneManager getSceneManager() {
        return mSceneManager;
    }

    public ControlDataManager getDataManager() {
        return mControlDataManager;
    }

    public ChapterManager getChapterManager() {
        return mChapterManager;
    }


    public ZoomCamera getZoomCamera() {
        return mZoomCamera;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Example: touchTime starts at 0, so the first Back press at any real clock time is at
        // least 2000 ms later; it shows the toast and stores that time. A second press 1500 ms
        // later is under 2000 and exits the process, while one 2500 ms later shows the toast again
        // and restarts the window. Returning true consumes Back, so the default handler never
        // finishes the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - touchTime) >= waitTime) {
                    Toast.makeText(this, getResources().getString(R.string.string_53), Toast.LENGTH_SHORT).show();
                    touchTime = currentTime;
                } else {
                    System.exit(0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public SoundPlayManager getSoundPlayManager() {
        return mSoundPlayManager;
    }
}
