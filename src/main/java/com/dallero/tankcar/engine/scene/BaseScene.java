/*
 * Base for the game's scenes. The constructor reads the screen size and loads every file under
 * each named assets/textures subfolder into a BitmapTexture keyed by its bare file name. It then
 * sets a white background. Subclasses build their UI with initBgUI and initTopUI, which fetch
 * images through getTextureRegion, so the named folders must hold bg.png, back.png, link.png and
 * unlink.png. onBack asks the scene manager to go back, then frees this scene's textures, update
 * handlers and data flow. checkConflict tests a shape against the two top buttons, so initTopUI
 * must have run first.
 */
package com.dallero.tankcar.engine.scene;

import android.bluetooth.BluetoothGatt;
import android.content.res.AssetManager;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.util.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.shape.IShape;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.debug.Debug;

/**
 * 场景基类
 */
public abstract class BaseScene extends Scene {
    /**
     * 场景背景
     */
    public BaseSprite mBgSprite;
    /**
     * 连接按钮，显示连接状态
     */
    public BaseClickSprite mAddDeviceSprite;
    /**
     * 返回键
     */
    public BaseClickSprite mBackSprite;
    /**
     * 游戏坐标装换后的屏幕宽度
     */
    public int mScreenWidth;
    /**
     * 游戏坐标转换后的屏幕高度
     */
    public int mScreenHeight;
    /**
     * AndroidActivity对象
     */
    public GameActivity mActivity;
    /**
     * 贴图资源
     */
    private HashMap<String, BitmapTexture> mBitmapTextures;

    /**
     * 通过activity，和对应的贴图资源名字来进行初始化
     *
     * @param context activity
     * @param names   对应的assets/textures文件夹下的文件夹名
     */
    public BaseScene(GameActivity context, String... names) {
        // mActivity is set before loadResource because loading needs its asset manager and texture
        // manager.
        this.mActivity = context;
        this.mScreenWidth = ScreenUtils.getScreenW();
        this.mScreenHeight = ScreenUtils.getScreenH();
        loadResource(names);
        // 设置背景颜色
        this.setBackground(new Background(Color.WHITE));
    }

    /**
     * 加载资源
     */
    private void loadResource(final String... names) {
        // Keys are bare file names, so if two named folders hold the same file name, the later
        // folder's texture replaces the earlier map entry.
        mBitmapTextures = new HashMap<>();
        // The first IOException, while listing or reading, ends loading for all remaining files
        // and folders; textures loaded before it stay in the map.
        try {
            AssetManager assetManager = mActivity.getAssets();
            for (final String path : names) {
                String[] fileNames = assetManager.list("textures/" + path);
                // A missing or empty folder gives no names and is skipped.
                if (null != fileNames && fileNames.length > 0) {
                    for (final String name : fileNames) {
                        // The opener captures path and name, so the texture can reopen its own
                        // asset file whenever it needs the bytes.
                        BitmapTexture texture = new BitmapTexture(mActivity.getTextureManager(), new IInputStreamOpener() {
                            @Override
                            public InputStream open() throws IOException {
                                return mActivity.getAssets().open("textures/" + path + "/" + name);
                            }
                        });
                        texture.load();
                        mBitmapTextures.put(name, texture);
                    }
                }
            }
        } catch (IOException e) {
            Debug.e(e);
        }
    }

    /**
     * 通过文件名获取贴图
     *
     * @param name 文件名
     * @return 贴图
     */
    public TextureRegion getTextureRegion(String name) {
        // A new region covering the whole texture is built on every call; an unknown name, or
        // nothing loaded, gives null, which callers pass straight to their sprites.
        if (null != mBitmapTextures && mBitmapTextures.size() > 0) {
            BitmapTexture texture = mBitmapTextures.get(name);
            if (null != texture)
                return TextureRegionFactory.extractFromTexture(texture);
        }
        return null;
    }

    /**
     * 卸载资源
     */
    public void unloadResource() {
        // Only the textures are unloaded; the map keeps its entries, so getTextureRegion still
        // finds them afterwards.
        if (null != mBitmapTextures && mBitmapTextures.size() > 0) {
            for (String key : mBitmapTextures.keySet()) {
                mBitmapTextures.get(key).unload();
            }
        }
    }

    /**
     * 屏幕点击监听
     */
    protected void initTouchWatching() {
        // Call only after initBgUI, since mBgSprite is null until then.
        registerTouchArea(mBgSprite);
    }

    /**
     * 初始化背景
     */
    protected void initBgUI() {
        mBgSprite = new BaseSprite(mActivity, 0, 0, getTextureRegion("bg.png")) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Only the finger-up action triggers onBgClick, but returning true consumes every
                // touch action on the background.
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_UP:
                        onBgClick();
                        break;
                }
                return true;
            }
        };
        // The larger of the two scale factors makes the image cover the whole screen and crop the
        // overflow, e.g. a 1280x720 screen and a 1024x512 image give 1.25 and 1.406, so 1440x720.
        float xc = mScreenWidth / mBgSprite.getWidth();
        float yc = mScreenHeight / mBgSprite.getHeight();
        float c = Math.max(xc, yc);
        mBgSprite.setWidth(mBgSprite.getWidth() * c);
        mBgSprite.setHeight(mBgSprite.getHeight() * c);
        // AndEngine places an entity by its center, so this centers the background on screen.
        mBgSprite.setPosition(mScreenWidth / 2, mScreenHeight / 2);
        attachChild(mBgSprite);
    }

    /**
     * @param region 背景贴图
     */
    public void setBgSpriteTextRegion(TextureRegion region) {
        mBgSprite.setTextureRegion(region);
    }

    /**
     * 顶部返回键和连接按钮
     */
    protected void initTopUI() {
        /**
         * 返回键的宽高比：66 : 54
         */
        mBackSprite = new BaseClickSprite(mActivity, ScreenUtils.dip2px(10), ScreenUtils.dip2px(10),
                getTextureRegion("back.png"));
        // The width is 8% of the screen height and the height keeps the 66:54 ratio, e.g. a 720 px
        // height gives about 57.6 x 47.1.
        mBackSprite.setWidth(mScreenHeight * 0.08f);
        mBackSprite.setHeight(mBackSprite.getWidth() * 54f / 66f);
        mBackSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {
            @Override
            public void onClick() {
                onBack();
            }
        });
        // With y pointing up, this puts the button's left and top edges 10dp in from the screen's
        // top-left corner.
        mBackSprite.setPosition(ScreenUtils.dip2px(10) + mBackSprite.getWidth() / 2f,
                mScreenHeight - ScreenUtils.dip2px(10) - mBackSprite.getHeight() / 2f);
        registerTouchArea(mBackSprite);
        attachChild(mBackSprite);
        // Z index 100 orders the button above children left at the default 0 whenever the scene
        // sorts its children.
        mBackSprite.setZIndex(100);

        mAddDeviceSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("link.png")) {
            @Override
            protected void onManagedUpdate(float pSecondsElapsed) {
                super.onManagedUpdate(pSecondsElapsed);
                // Each frame, the icon is swapped to match the Bluetooth connection state,
                // fetching a new region every time.
                if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_CONNECTED) {
                    mAddDeviceSprite.setTextureRegion(getTextureRegion("link.png"));
                } else {
                    mAddDeviceSprite.setTextureRegion(getTextureRegion("unlink.png"));
                }
            }
        };

        // A square side of 10% of the screen height, but never less than 40dp.
        mAddDeviceSprite.setWidth(Math.max(mScreenHeight * 0.1f, ScreenUtils.dip2px(40)));
        mAddDeviceSprite.setHeight(mAddDeviceSprite.getWidth());
        mAddDeviceSprite.setPosition(mScreenWidth - ScreenUtils.dip2px(10)
                        - mAddDeviceSprite.getWidth(),
                ScreenUtils.dip2px(10));
        mAddDeviceSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {
            @Override
            public void onClick() {
              gotoConnect();
            }
        });
        // This position replaces the one set above: the center sits 10dp plus half the back
        // button's width from the right edge, and 10dp plus half its own height below the top.
        mAddDeviceSprite.setPosition(mScreenWidth - ScreenUtils.dip2px(10)
                        - mBackSprite.getWidth() / 2f,
                mScreenHeight - ScreenUtils.dip2px(10) - mAddDeviceSprite.getHeight() / 2f);
        registerTouchArea(mAddDeviceSprite);
        attachChild(mAddDeviceSprite);
        mAddDeviceSprite.setZIndex(100);
    }

    /**
     * 返回的监听
     */
    public void onBack() {
        // In order: return to the previous scene, free textures, drop this scene's update
        // handlers, then stop the data manager.
        mActivity.getSceneManager().back();
        unloadResource();
        clearUpdateHandlers();
        mActivity.getDataManager().stop();
    }

    /**
     * Empty hook that subclasses override to react to a finger-up on the background.
     */
    public void onBgClick() {

    }

    public void gotoConnect() {
        mActivity.getSceneManager().loadScene(this, new ConnectScene(mActivity), false, null);
    }

    public boolean checkConflict(IShape pOtherShape) {
        // True if the shape overlaps either top button; both buttons must already exist.
        return mBackSprite.collidesWith(pOtherShape)|| mAddDeviceSprite.collidesWith(pOtherShape);
    }
}
