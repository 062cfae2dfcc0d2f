/*
 * Builds the tank-car remote-control screen and ties its widgets to the Bluetooth link. The
 * constructor loads fonts, then `initUI` lays out the widgets, then `initData` applies defaults
 * and hooks up the data manager's update handler and the Bluetooth read listener. That order is
 * needed because the setters touch sprites and `Text` objects that earlier steps create. User
 * input from click, joystick, gravity and speed listeners goes to `ControlDataManager`, and most
 * input first checks the link, calling `gotoConnect` when it is disconnected. Incoming frames
 * update the distance dial and the path lights. The car mode lives in the static
 * `DataManager.mMode`; once it is balance mode, the mode menu refuses changes.
 */
package com.dallero.tankcar.engine.scene;

import android.bluetooth.BluetoothGatt;
import android.graphics.Typeface;
import android.util.Log;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.core.Colors;
import com.dallero.tankcar.core.Config;
import com.dallero.tankcar.engine.rectangle.AnalogEntity;
import com.dallero.tankcar.engine.rectangle.ColorRectangle;
import com.dallero.tankcar.engine.rectangle.GravityControlEntity;
import com.dallero.tankcar.engine.rectangle.SpeedRectangle;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.manager.BlueToothManager;
import com.dallero.tankcar.manager.ControlDataManager;
import com.dallero.tankcar.manager.DataManager;
import com.dallero.tankcar.util.NumberUtil;
import com.dallero.tankcar.util.ScreenUtils;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.adt.color.Color;

/**
 * 小车控制界面 模拟操作
 *
 */
public class ControlScene extends BaseScene {
    /**
     * Joystick wrapper. Its on-screen control becomes the child scene in control mode 0, and the
     * size and position of its base are used to place the mode toggles and the distance dial.
     */
    private AnalogEntity mAnalogOnEntity;
    /**
     * Gravity pad. Its touch background is shown only in control mode 1, and its sensor
     * registration is released in `onBack`.
     */
    private GravityControlEntity mGravityControlEntity;
    /**
     * `mFont16` draws the distance reading and `mFont12` draws the path-panel caption.
     */
    private Font mFont16, mFont12;

    /**
     * Colour picker. Its width and position set both the width and the placement of the LED button
     * row in `initLightUI`.
     */
    private ColorRectangle mColorRectangle;
    private SpeedRectangle mSpeedRectangle;
    private BaseSprite mDistanceSprite, mPathLeftSprite, mPathRightSprite;
    private Text mDistanceText, mPathText;
    /**
     * Light/dark sprites come in pairs that share one position. Only one of each pair is made
     * visible, so which of the two shows marks the current selection.
     */
    private BaseClickSprite mControlLightSprite;
    private BaseClickSprite mControlDarkSprite;
    private BaseClickSprite mGravityLightSprite;
    private BaseClickSprite mGravityDarkSprite;
    private BaseClickSprite mNormalLightSprite;
    private BaseClickSprite mNormalDarkSprite;
    private BaseClickSprite mPathLightSprite;
    private BaseClickSprite mPathDarkSprite;
    private BaseClickSprite mAutoLightSprite;
    private BaseClickSprite mAutoDarkSprite;
    private BaseClickSprite mAvoidSprite;
    /**
     * Groups the path-sensor panel and its caption so `setMenu` can show or hide them together.
     */
    private Entity mPathEntity;
    /**
     * This is a field initialiser, so it runs after the superclass constructor. It depends on
     * `mActivity` being set by then.
     */
    private ControlDataManager mDataManager = mActivity.getDataManager();
    /**
     * Both lists are indexed by LED position 0–4 in the same order. `setLedUIData` relies on each
     * list having exactly five entries.
     */
    private ArrayList<BaseClickSprite> lightSprites = new ArrayList<BaseClickSprite>();
    private ArrayList<BaseClickSprite> darkSprites = new ArrayList<BaseClickSprite>();
    // 是否自动避障
    private boolean avoidValue;

    /**
     * `loadFond` must come before `initUI` because the `Text` objects need loaded fonts. `initUI`
     * must come before `initData` because the data setters change sprites that `initUI` creates.
     */
    public ControlScene(GameActivity activity) {
        super(activity, "common", "controlscene");
        loadFond();
        initUI();
        initData();
    }

    private void loadFond() {
        // Two white fonts on 512×512 textures, sized 16dp and 12dp after conversion to pixels.
        mFont16 = FontFactory.create(mActivity.getFontManager(), mActivity.getTextureManager(), 512, 512, Typeface
                .create(Typeface.DEFAULT, Typeface.NORMAL), ScreenUtils.dip2px(16), Color.WHITE_ABGR_PACKED_INT);
        mFont16.load();
        mFont12 = FontFactory.create(mActivity.getFontManager(), mActivity.getTextureManager(), 512, 512, Typeface
                .create(Typeface.DEFAULT, Typeface.NORMAL), ScreenUtils.dip2px(12), Color.WHITE_ABGR_PACKED_INT);
        mFont12.load();
    }

    // 初始化界面
    private void initUI() {
        // The order matters for layout. `initDistanceUI` reads the joystick base built in
        // `initControlUI`, `initColorUI` reads `mControlLightSprite`, `initLightUI` reads
        // `mColorRectangle`, `initAvoidUI` reads `mSpeedRectangle`, and `initPathUI` reads
        // `mDistanceSprite`.
        initBgUI();
        initTopUI();
        initMenuUI();
        initControlUI();
        initDistanceUI();
        initColorUI();
        initLightUI();
        initSpeedUI();
        initAvoidUI();
        initPathUI();
        initTouchWatching();
        // 如果连接了设备，重置状态
        if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_CONNECTED) {
            mDataManager.reset();
        }
    }

    /**
     * Hold the latest values decoded from the 0x10, 0x11 and 0x12 test frames. Because they
     * persist between frames, the test caption always shows the last value received for each.
     */
    int value1, value2, value3;

    // 初始化数据
    private void initData() {
        // The defaults select joystick control, the first menu entry and a zero distance.
        // `setMenu(0)` also sends the car mode if the link is up.
        setControlMode(0);
        setMenu(0);
        setDistance(0);
        setLedUIData(Config.DEFAULT_LED_MODE);
        setSpeedUIData(Config.DEFAULT_SPEED);
        setAvoidUIData(Config.DEFAULT_AVOID);
        setPathLight(Config.DEFAULT_PATHLIGHT);
        // Hands the data manager's update handler to this scene, so it runs alongside this scene's
        // updates.
        registerUpdateHandler(mActivity.getDataManager().getIUpdateHandler());
        mActivity.getBlueToothManager().setOnReadListener(readListener);
    }

    /**
     * 刷新模式界面 当状态改变到平衡的时候，那么将不能切换模式车的模式
     */
    public void refreshMenu() {
        // In balance mode, all three menu entries switch to their dark sprites and the path panel
        // is hidden. The dark sprites' click handlers also refuse changes in this mode, so no menu
        // entry can be picked. Outside balance mode this method changes nothing.
        if (DataManager.mMode == DataManager.BALANCE_MODE) {
            mNormalLightSprite.setVisible(false);
            mNormalDarkSprite.setVisible(true);
            mPathLightSprite.setVisible(false);
            mPathDarkSprite.setVisible(true);
            mAutoLightSprite.setVisible(false);
            mAutoDarkSprite.setVisible(true);
            mPathEntity.setVisible(false);
        }
    }

    @Override
    public void onBgClick() {
        // A tap on the background ends any drag still active on the gravity pad or the colour
        // picker.
        if (mGravityControlEntity.getTouchSprite().isTouch) {
            mGravityControlEntity.getTouchSprite().onDisableTouchOnFullScreen();
        }
        if (mColorRectangle.isTouch) {
            mColorRectangle.onDisableTouchOnFullScreen();
        }
    }

    // 初始化模式菜单的UI
    private void initMenuUI() {
        mPathLightSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("mode2_on.png"));
        mPathLightSprite.setWidth(ScreenUtils.dip2px(100));
        // This second `setWidth` overrides the 100dp width set just above, so the button is one
        // seventh of the screen width. For example, a 1400px screen gives a width of 200 and a
        // height of 200·105/281 ≈ 74.7, which keeps the 281:105 image ratio.
        mPathLightSprite.setWidth(mScreenWidth / 7);
        mPathLightSprite.setHeight(mPathLightSprite.getWidth() * 105 / 281);
        // Centres the path button horizontally, and its y keeps half its height plus 10dp inside
        // the screen height.
        mPathLightSprite.setPosition(mScreenWidth / 2,
                mScreenHeight - ScreenUtils.dip2px(10) - mPathLightSprite.getHeight() / 2);
        attachChild(mPathLightSprite);
        mPathDarkSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("mode2_off.png"));
        mPathDarkSprite.setWidth(mPathLightSprite.getWidth());
        mPathDarkSprite.setHeight(mPathLightSprite.getHeight());
        mPathDarkSprite.setPosition(mPathLightSprite.getX(), mPathLightSprite.getY());
        // Only the dark sprite of each menu pair gets a click handler, because the dark sprite is
        // the one visible for an entry that is not selected.
        mPathDarkSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

            @Override
            public void onClick() {
                if (DataManager.mMode != DataManager.BALANCE_MODE) {
                    setMenu(1);
                }
            }
        });
        registerTouchArea(mPathDarkSprite);
        attachChild(mPathDarkSprite);

        mNormalLightSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("mode1_on.png"));
        mNormalLightSprite.setWidth(mPathLightSprite.getWidth());
        mNormalLightSprite.setHeight(mPathLightSprite.getWidth() * 105 / 281);
        // The normal button sits one button width to the left of the path button and the auto
        // button one width to the right, so the three buttons touch.
        mNormalLightSprite
                .setPosition(mPathLightSprite.getX() - mNormalLightSprite.getWidth(), mPathLightSprite.getY());
        attachChild(mNormalLightSprite);
        mNormalDarkSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("mode1_off.png"));
        mNormalDarkSprite.setWidth(mNormalLightSprite.getWidth());
        mNormalDarkSprite.setHeight(mNormalLightSprite.getHeight());
        mNormalDarkSprite.setPosition(mNormalLightSprite.getX(), mNormalLightSprite.getY());
        mNormalDarkSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

            @Override
            public void onClick() {
                if (DataManager.mMode != DataManager.BALANCE_MODE) {
                    setMenu(0);
                }
            }
        });
        registerTouchArea(mNormalDarkSprite);
        attachChild(mNormalDarkSprite);

        mAutoLightSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("mode3_on.png"));
        mAutoLightSprite.setWidth(mPathLightSprite.getWidth());
        mAutoLightSprite.setHeight(mPathLightSprite.getWidth() * 105 / 281);
        mAutoLightSprite
                .setPosition(mPathLightSprite.getX() + mPathLightSprite.getWidth(), mPathLightSprite.getY());
        attachChild(mAutoLightSprite);
        mAutoDarkSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("mode3_off.png"));
        mAutoDarkSprite.setWidth(mAutoLightSprite.getWidth());
        mAutoDarkSprite.setHeight(mAutoLightSprite.getHeight());
        mAutoDarkSprite.setPosition(mAutoLightSprite.getX(), mAutoLightSprite.getY());
        mAutoDarkSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

            @Override
            public void onClick() {
                if (DataManager.mMode != DataManager.BALANCE_MODE) {
                    setMenu(2);
                }
            }
        });
        registerTouchArea(mAutoDarkSprite);
        attachChild(mAutoDarkSprite);
    }

    private void initControlUI() {
        // The base texture is shared by the joystick and the gravity pad.
        TextureRegion mBaseRegion = getTextureRegion("rocker_bg.png");
        TextureRegion mControlRegion = getTextureRegion("rocker_point.png");
        mAnalogOnEntity = new AnalogEntity(this, mBaseRegion, mControlRegion);
        mAnalogOnEntity.setOnAnalogOnChangedListener(mOnAnalogOnChangedListener);

        // 模块选择
        mControlLightSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("rocker_on.png"));
        // Each toggle is a square 15% of the joystick base's scaled width. For example, a 400px
        // base gives 60px toggles.
        mControlLightSprite.setWidth(mAnalogOnEntity.getAnalogOnScreenControl().getControlBase().getWidthScaled()
                * 0.15f);
        mControlLightSprite.setHeight(mControlLightSprite.getWidth());
        // The control toggle sits half a toggle width right of the gravity toggle and 1.5 toggle
        // heights above it. With 60px toggles, its y is 120px plus 20dp against 30px plus 20dp for
        // the gravity toggle.
        mControlLightSprite.setPosition(mControlLightSprite.getWidth()
                        + mAnalogOnEntity.getAnalogOnScreenControl().getControlBase().getX()
                        + mAnalogOnEntity.getAnalogOnScreenControl().getControlBase()
                        .getHeightScaled(),
                mControlLightSprite.getHeight() * 2 + ScreenUtils.dip2px(20));
        // The handler sits on the light sprite, which is shown in gravity mode, so tapping it
        // returns to joystick mode. The gravity light sprite works the other way round.
        mControlLightSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

            @Override
            public void onClick() {
                setControlMode(0);
            }
        });
        registerTouchArea(mControlLightSprite);
        attachChild(mControlLightSprite);
        mControlDarkSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("rocker_off.png"));
        mControlDarkSprite.setWidth(mControlLightSprite.getWidth());
        mControlDarkSprite.setHeight(mControlLightSprite.getHeight());
        mControlDarkSprite.setPosition(mControlLightSprite.getX(), mControlLightSprite.getY());
        attachChild(mControlDarkSprite);

        mGravityLightSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("kinect_on.png"));
        mGravityLightSprite.setWidth(mControlLightSprite.getWidth());
        mGravityLightSprite.setHeight(mControlLightSprite.getHeight());
        mGravityLightSprite.setPosition(
                mGravityLightSprite.getWidth() / 2
                        + mAnalogOnEntity.getAnalogOnScreenControl().getControlBase().getX()
                        + mAnalogOnEntity.getAnalogOnScreenControl().getControlBase()
                        .getHeightScaled(),
                mControlLightSprite.getHeight() * 0.5f + ScreenUtils.dip2px(20));
        registerTouchArea(mGravityLightSprite);
        mGravityLightSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

            @Override
            public void onClick() {
                setControlMode(1);
            }
        });
        attachChild(mGravityLightSprite);
        mGravityDarkSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("kinect_off.png"));
        mGravityDarkSprite.setWidth(mGravityLightSprite.getWidth());
        mGravityDarkSprite.setHeight(mGravityLightSprite.getHeight());
        mGravityDarkSprite.setPosition(mGravityLightSprite.getX(), mGravityLightSprite.getY());
        attachChild(mGravityDarkSprite);

        mGravityControlEntity = new GravityControlEntity(this, mBaseRegion);
        attachChild(mGravityControlEntity.getTouchBgSprite());
        // Only the pad's touch sprite receives touches; the background sprite is display only.
        registerTouchArea(mGravityControlEntity.getTouchSprite());
        mGravityControlEntity.setOnGravityControlListener(mOnGravityControlListener);
    }

    /**
     * 设置障碍距离的显示
     */
    private void initDistanceUI() {
        mDistanceSprite = new BaseSprite(mActivity, 0, 0, getTextureRegion("obstacle_bg.png"));
        // A square dial 22% of the screen height. Its x centre works out to 10dp plus half the
        // joystick base width, which centres it over the joystick base. For example, a 720px
        // screen gives a 158.4px dial with y = 720 − 129.6 − 79.2 = 511.2.
        mDistanceSprite.setWidth(mScreenHeight * 0.22f);
        mDistanceSprite.setHeight(mDistanceSprite.getWidth());
        mDistanceSprite
                .setPosition(
                        mDistanceSprite.getWidthScaled()
                                / 2
                                + ScreenUtils.dip2px(10)
                                + (mAnalogOnEntity.getAnalogOnScreenControl()
                                .getControlBase().getWidthScaled() - mDistanceSprite.getWidth()) / 2,
                        mScreenHeight - mScreenHeight * 0.18f - mDistanceSprite.getHeight() / 2);
        attachChild(mDistanceSprite);
        BaseSprite sprite = new BaseSprite(mActivity, 0, 0, getTextureRegion("obstacle_run.png"));
        sprite.setWidth(mDistanceSprite.getWidth());
        sprite.setHeight(mDistanceSprite.getHeight());
        // 居中放置，围绕中心旋转
        sprite.setPosition(sprite.getWidth() / 2, sprite.getHeight() / 2);
        mDistanceSprite.attachChild(sprite);
        // The overlay turns a full 360° every 3 seconds, looping without end.
        sprite.registerEntityModifier(new LoopEntityModifier(new RotationModifier(3, 0, 360)));
        // Text capacity is 10 characters, so every string `setDistance` writes must fit within
        // that.
        mDistanceText = new Text(0, 0, mFont16, "0", 10, mActivity.getVertexBufferObjectManager());
        mDistanceText.setPosition(mDistanceSprite.getWidth() / 2, mDistanceSprite.getHeight() / 2);
        mDistanceText.setColor(Colors.YellowColor2);
        mDistanceText.setScale(1.2f);
        mDistanceSprite.attachChild(mDistanceText);
    }

    private void initColorUI() {
        mColorRectangle = new ColorRectangle(this);
        // Placed 20dp to the right of the control toggle's right edge, with its y 8dp beyond half
        // its own height.
        mColorRectangle.setPosition(
                mColorRectangle.getWidth() / 2
                        + mControlLightSprite.getX()
                        + mControlLightSprite.getWidth() + ScreenUtils.dip2px(20),
                mColorRectangle.getHeight() * 0.5f + ScreenUtils.dip2px(8));
        attachChild(mColorRectangle);
        mColorRectangle.setOnColorSelectListener(new ColorRectangle.OnColorSelectListener() {

            @Override
            public boolean onSelect(int value) {
                if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_DISCONNECTED) {
                    gotoConnect();
                    return false;
                }
                setLedColor(value);
                return true;
            }
        });
    }

    /**
     * 初始化灯的显示和按键初始化
     */
    private void initLightUI() {
        Entity entity = new Entity();
        // Each large LED button is 6% of the screen width. The gap `dx` spreads five buttons
        // across exactly the picker's width. For example, width 1280 gives 76.8px buttons, and a
        // 500px picker gives dx = (500 − 384) / 4 = 29.
        float bigWidth = mScreenWidth * 0.06f;
        float dx = (mColorRectangle.getWidth() - 5 * bigWidth) / 4f;
        for (int i = 0; i < 5; i++) {
            final BaseClickSprite mLedLightSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("led" + (i + 1)
                    + "_on.png"));
            mLedLightSprite.setWidth(bigWidth);
            mLedLightSprite.setHeight(bigWidth);
            // Button 0 keeps its constructor position (0,0). Button i sits i·(bigWidth + dx) to
            // its right.
            if (i != 0) {
                mLedLightSprite.setPosition(i * bigWidth + i * dx, 0);
            }
            // A final copy of the loop index is needed because the anonymous listener captures it.
            final int postion = i;
            mLedLightSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

                @Override
                public void onClick() {
                    if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_DISCONNECTED) {
                        gotoConnect();
                        return;
                    }
                    // The highlight is updated before the shape is sent to the car.
                    setLedUIData(postion);
                    changeLed(postion);
                }
            });
            registerTouchArea(mLedLightSprite);
            entity.attachChild(mLedLightSprite);
            lightSprites.add(mLedLightSprite);
        }
        // The dark sprites are slightly smaller (5.5% of the screen width) and share their light
        // partner's centre. Both sprites carry the same click action.
        float smallWidth = mScreenWidth * 0.055f;
        for (int i = 0; i < 5; i++) {
            BaseClickSprite mLedDarkSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("led" + (i + 1)
                    + "_off.png"));
            mLedDarkSprite.setWidth(smallWidth);
            mLedDarkSprite.setHeight(smallWidth);
            BaseClickSprite lightSprite = lightSprites.get(i);
            mLedDarkSprite.setPosition(lightSprite.getX(), lightSprite.getY());
            entity.attachChild(mLedDarkSprite);
            darkSprites.add(mLedDarkSprite);
            registerTouchArea(mLedDarkSprite);
            final int postion = i;
            mLedDarkSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

                @Override
                public void onClick() {
                    if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_DISCONNECTED) {
                        gotoConnect();
                        return;
                    }
                    setLedUIData(postion);
                    changeLed(postion);
                }
            });
        }
        // Shifts the row so button 0's centre lands half a button inside the picker's left edge,
        // which lines up the row with the picker's edges. The row's y is offset by 1.5 button
        // widths plus 10dp from the picker's y.
        entity.setPosition(
                mColorRectangle.getX() - mColorRectangle.getWidth() / 2 + bigWidth * 0.5f, mColorRectangle.getY()
                        + bigWidth * 1.5f + ScreenUtils.dip2px(10));
        attachChild(entity);
    }

    /**
     * 初始化速度的UI和数据
     */
    private void initSpeedUI() {
        mSpeedRectangle = new SpeedRectangle(this);
        // Placed 5dp from the right edge of the screen. Only its inner touch rectangle receives
        // touches.
        mSpeedRectangle.setPosition(mScreenWidth - mSpeedRectangle.getWidth() * 0.5f - ScreenUtils.dip2px(5),
                mScreenHeight / 2 - ScreenUtils.dip2px(20) - mAddDeviceSprite.getHeight());
        registerTouchArea(mSpeedRectangle.getTouchRectangle());
        attachChild(mSpeedRectangle);
        mSpeedRectangle.setOnSpeedListener(onSpeedListener);
    }

    // 初始化避障按钮的UI
    private void initAvoidUI() {
        mAvoidSprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("avoiding_btnoff.png"));
        mAvoidSprite.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

            @Override
            public void onClick() {
                // The link check comes first, so `avoidValue` flips only when the command can be
                // sent.
                if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_DISCONNECTED) {
                    gotoConnect();
                    return;
                }
                avoidValue = !avoidValue;
                setAvoidUIData(avoidValue);
                setAvoid(avoidValue);
            }
        });
        // A square button the height of `mAddDeviceSprite`, placed one button width to the left of
        // the speed bar's left edge.
        mAvoidSprite.setWidth(mAddDeviceSprite.getHeight());
        mAvoidSprite.setHeight(mAvoidSprite.getWidth());
        mAvoidSprite.setPosition(mSpeedRectangle.getX() - mSpeedRectangle.getWidth() / 2 - mAvoidSprite.getWidth(),
                mAddDeviceSprite.getY() - mAddDeviceSprite.getHeight() / 2 - mSpeedRectangle.getWidth() / 2);
        registerTouchArea(mAvoidSprite);
        attachChild(mAvoidSprite);
    }

    // 初始化路径
    private void initPathUI() {
        // Builds a 100dp sensor backdrop with two 30dp white markers, each inset 10dp from one
        // side. Each marker holds a green indicator at its centre, and `setPathLight` toggles
        // those indicators.
        mPathEntity = new Entity();
        BaseSprite bgSprite, leftWhiteSprite, rightWhiteSprite;
        bgSprite = new BaseSprite(mActivity, 0, 0, getTextureRegion("sensor_bg.png"));
        leftWhiteSprite = new BaseSprite(mActivity, 0, 0, getTextureRegion("sensor_white.png"));
        rightWhiteSprite = new BaseSprite(mActivity, 0, 0, getTextureRegion("sensor_white.png"));
        mPathLeftSprite = new BaseSprite(mActivity, 0, 0, getTextureRegion("sensor_green.png"));
        mPathRightSprite = new BaseSprite(mActivity, 0, 0, getTextureRegion("sensor_green.png"));
        mPathText = new Text(0, 0, mFont12, mActivity.getString(R.string.string_5),
                mActivity.getVertexBufferObjectManager());
        bgSprite.setWidth(ScreenUtils.dip2px(100));
        bgSprite.setHeight(ScreenUtils.dip2px(100));
        leftWhiteSprite.setWidth(ScreenUtils.dip2px(30));
        leftWhiteSprite.setHeight(ScreenUtils.dip2px(30));
        rightWhiteSprite.setWidth(leftWhiteSprite.getWidth());
        rightWhiteSprite.setHeight(leftWhiteSprite.getHeight());
        mPathLeftSprite.setWidth(leftWhiteSprite.getWidth());
        mPathLeftSprite.setHeight(leftWhiteSprite.getHeight());
        mPathRightSprite.setWidth(leftWhiteSprite.getWidth());
        mPathRightSprite.setHeight(leftWhiteSprite.getHeight());
        leftWhiteSprite.setPosition(ScreenUtils.dip2px(10) + leftWhiteSprite.getWidth() / 2,
                bgSprite.getHeight() / 2);
        // Works out to bgWidth − 10dp − width/2, the mirror image of the left marker's x.
        rightWhiteSprite.setPosition(
                bgSprite.getWidth() - ScreenUtils.dip2px(10) - rightWhiteSprite.getWidth()
                        + rightWhiteSprite.getWidth() / 2, leftWhiteSprite.getY());
        mPathLeftSprite.setPosition(leftWhiteSprite.getWidth() / 2, leftWhiteSprite.getHeight() / 2);
        mPathRightSprite.setPosition(rightWhiteSprite.getWidth() / 2, rightWhiteSprite.getHeight() / 2);
        leftWhiteSprite.attachChild(mPathLeftSprite);
        rightWhiteSprite.attachChild(mPathRightSprite);
        bgSprite.attachChild(leftWhiteSprite);
        bgSprite.attachChild(rightWhiteSprite);

        // A uniform scale makes the panel 25% of the screen height and scales the attached markers
        // with it. For example, H = 720 with 100dp = 300px gives a scale of 0.6.
        bgSprite.setScale(mScreenHeight * 0.25f / bgSprite.getHeight());
        // Lines up the panel's edge with the distance dial's edge on the same side. `mPathEntity`
        // is moved only along x, so these y values are screen values.
        bgSprite.setPosition(0, mDistanceSprite.getY() + mDistanceSprite.getHeight() / 2 - bgSprite.getHeightScaled()
                / 2);
        mPathText.setPosition(0, bgSprite.getY() - bgSprite.getHeightScaled() / 2 - ScreenUtils.dip2px(20));
        mPathEntity.setPosition(mScreenWidth / 2, 0);
        mPathEntity.attachChild(bgSprite);
        mPathEntity.attachChild(mPathText);
        attachChild(mPathEntity);
    }

    /**
     * 设置路径灯的显示
     */
    public void setPathLight(int value) {
        // Bit 0 of the value lights the left sensor and bit 1 the right, for values 0–3. Any other
        // value leaves both indicators as they were.
        switch (value) {
            case 0:
                mPathLeftSprite.setVisible(false);
                mPathRightSprite.setVisible(false);
                break;
            case 1:
                mPathLeftSprite.setVisible(true);
                mPathRightSprite.setVisible(false);
                break;
            case 2:
                mPathLeftSprite.setVisible(false);
                mPathRightSprite.setVisible(true);
                break;
            case 3:
                mPathLeftSprite.setVisible(true);
                mPathRightSprite.setVisible(true);
                break;
            default:
                break;
        }
    }

    // 设置避障的Ui
    private void setAvoidUIData(boolean value) {
        // Also stores the flag, so the next tap on the avoid button toggles from the value shown.
        avoidValue = value;
        if (value) {
            mAvoidSprite.setTextureRegion(getTextureRegion("avoiding_btnon.png"));
        } else {
            mAvoidSprite.setTextureRegion(getTextureRegion("avoiding_btnoff.png"));
        }
    }

    // 设置数据管理器设置避障
    private boolean setAvoid(boolean value) {
        // Returns false without sending when the link is disconnected. The shown caller ignores
        // the result.
        if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_DISCONNECTED) {
            gotoConnect();
            return false;
        }
        mDataManager.setAvoid(value);
        return true;
    }

    /**
     * 设置Light的UI显示
     */
    public void setLedUIData(int position) {
        Log.i("test", "setLedUIData position" + position);
        // Exactly one pair shows its light sprite. A position outside 0–4 leaves all five dark.
        for (int i = 0; i < 5; i++) {
            if (i == position) {
                lightSprites.get(i).setVisible(true);
                darkSprites.get(i).setVisible(false);
            } else {
                lightSprites.get(i).setVisible(false);
                darkSprites.get(i).setVisible(true);
            }
        }
    }

    /**
     * 设置Led灯的模式
     */
    public void changeLed(int position) {
        mDataManager.setLedShape(position);
    }

    /**
     * 设置Led灯的颜色
     */
    public void setLedColor(int value) {
        mDataManager.setLedHSVColor(value);
    }

    public void setSpeedUIData(int value) {
        mSpeedRectangle.setSpeedValue(value);
    }

    public void setDistance(float distance) {
        // The float is concatenated, so 0 becomes "0.0cm".
        mDistanceText.setText(distance + "cm");
        mDistanceText.setPosition(mDistanceSprite.getWidth() / 2, mDistanceSprite.getHeight() / 2);
        // Rescales the text to a quarter of the dial's height. For example, a 158.4px dial and
        // 30px-high text give a scale of 1.32.
        mDistanceText.setScale(mDistanceSprite.getHeight() * 0.25f / mDistanceText.getHeight());
        // The red warning below 20 applies only while connected. When disconnected, the colour
        // stays as it was.
        if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_CONNECTED) {
            if (distance < 20) {
                mDistanceText.setColor(Color.RED);
            } else {
                mDistanceText.setColor(Colors.YellowColor2);
            }
        }
    }

    /**
     * 在摇杆和重力两种控制模式之间切换UI
     */
    public void setControlMode(int mode) {
        // Any value other than 0 selects gravity mode. Joystick mode attaches the joystick as the
        // child scene, and gravity mode removes it with `clearChildScene`.
        if (mode == 0) {
            mControlDarkSprite.setVisible(true);
            mControlLightSprite.setVisible(false);
            mGravityLightSprite.setVisible(true);
            mGravityDarkSprite.setVisible(false);
            setChildScene(mAnalogOnEntity.getAnalogOnScreenControl());
            mGravityControlEntity.getTouchBgSprite().setVisible(false);
        } else {
            mControlDarkSprite.setVisible(false);
            mControlLightSprite.setVisible(true);
            mGravityLightSprite.setVisible(false);
            mGravityDarkSprite.setVisible(true);
            clearChildScene();
            mGravityControlEntity.getTouchBgSprite().setVisible(true);
        }
    }

    /**
     * 设置模式的改变
     */
    public void setMenu(int position) {
        // Each case updates the highlight, but the static mode changes only outside balance mode.
        // Positions outside 0–2 change no sprites yet still resend the car mode when connected.
        switch (position) {
            case 0:
                mNormalLightSprite.setVisible(true);
                mNormalDarkSprite.setVisible(false);
                mPathLightSprite.setVisible(false);
                mPathDarkSprite.setVisible(true);
                mAutoLightSprite.setVisible(false);
                mAutoDarkSprite.setVisible(true);
                mPathEntity.setVisible(false);
                if (DataManager.mMode != DataManager.BALANCE_MODE) {
                    DataManager.mMode = DataManager.NORMAL_MODE;
                }
                break;
            case 1:
                mNormalLightSprite.setVisible(false);
                mNormalDarkSprite.setVisible(true);
                mPathLightSprite.setVisible(true);
                mPathDarkSprite.setVisible(false);
                mAutoLightSprite.setVisible(false);
                mAutoDarkSprite.setVisible(true);
                mPathEntity.setVisible(true);
                if (DataManager.mMode != DataManager.BALANCE_MODE) {
                    DataManager.mMode = DataManager.PATH_MODE;
                }
                break;
            case 2:
                mNormalLightSprite.setVisible(false);
                mNormalDarkSprite.setVisible(true);
                mPathLightSprite.setVisible(false);
                mPathDarkSprite.setVisible(true);
                mAutoLightSprite.setVisible(true);
                mAutoDarkSprite.setVisible(false);
                mPathEntity.setVisible(false);
                if (DataManager.mMode != DataManager.BALANCE_MODE) {
                    DataManager.mMode = DataManager.AVOID_MODE;
                }
                break;
        }
        if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_CONNECTED) {
            mDataManager.setCarMode();
        }
        // In test builds, the path panel stays visible whatever entry is selected.
        if (Config.TEST) {
            mPathEntity.setVisible(true);
        }
    }

    @Override
    public void onBack() {
        // Releases the gravity sensor. If the link is up, it then switches the car to normal mode
        // before leaving. The static mode is set first so that `createModeData` builds a
        // normal-mode frame.
        mGravityControlEntity.unregistSensorManager();
        if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_CONNECTED) {
            DataManager dataManager = new DataManager();
            DataManager.mMode = DataManager.NORMAL_MODE;
            mActivity.getBlueToothManager().writeData(dataManager.createModeData(DataManager.mMode));
        }
        super.onBack();
    }

    /**
     * 数据读取监听
     */
    BlueToothManager.OnReadListener readListener = new BlueToothManager.OnReadListener() {

        @Override
        public void onRead(byte[] data) {
            // A distance frame is 10 bytes with 0x55, 0x04 at indices 1–2. A float is read from
            // offset 4 and rounded by `NumberUtil` before display. Byte 0 is not checked.
            if (data.length == 10 && data[1] == 0x55 && data[2] == 0x04) {
                float distance = NumberUtil.byte2float(data, 4);
                setDistance(NumberUtil.getDecimal2Float(distance));
            }
            // 路径模式的数据读取
            if (data.length == 7 && data[1] == 0x55 && data[2] == 0x05 && data[3] == 0x01 && data[5] == 0x0d
                    && data[6] == 0x0a) {
                int value = data[4];
                // Sensor lights are applied only in path mode, or always in test builds.
                if (DataManager.mMode == DataManager.PATH_MODE || Config.TEST) {
                    setPathLight(value);
                }
            }
            // In test builds, each 0x10, 0x11 or 0x12 frame updates one value. The caption is
            // redrawn in red on every frame, matching or not.
            if (Config.TEST) {
                if (data.length == 10 && data[1] == 0x55 && data[2] == 0x10) {
                    value1 = (int) NumberUtil.byte2float(data, 4);
                }
                if (data.length == 10 && data[1] == 0x55 && data[2] == 0x11) {
                    value2 = (int) NumberUtil.byte2float(data, 4);
                }
                if (data.length == 10 && data[1] == 0x55 && data[2] == 0x12) {
                    value3 = (int) NumberUtil.byte2float(data, 4);
                }
                mPathText.setText(value1 + " | " + value2 + "  |  " + value3);
                mPathText.setColor(Color.RED);
                mPathText.setScale(1.5f);
            }
        }
    };

    /**
     * 速度变换的监听
     */
    SpeedRectangle.OnSpeedListener onSpeedListener = new SpeedRectangle.OnSpeedListener() {

        @Override
        public void onChange(float value) {
            if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_DISCONNECTED) {
                gotoConnect();
                return;
            }
            // The speed is always sent. In avoid mode, a move with x 0 and y `Config.MAX_SPEED` is
            // also issued.
            mDataManager.setSpeed(value);
            Log.i("test", "value" + value + "|" + DataManager.mMode);
            if (DataManager.mMode == DataManager.AVOID_MODE) {
                mDataManager.move(0, Config.MAX_SPEED);
            }
        }
    };
    /**
     * 模拟摇杆的监听器
     */
    AnalogEntity.OnAnalogOnChangedListener mOnAnalogOnChangedListener = new AnalogEntity.OnAnalogOnChangedListener() {

        @Override
        public void onStop() {
            // Stops the car whatever the mode.
            mDataManager.stop();
        }

        @Override
        public void onChange(float x, float y) {
            // Joystick movement drives the car only in balance or normal mode, so path and avoid
            // modes ignore it.
            if (DataManager.mMode == DataManager.BALANCE_MODE || DataManager.mMode == DataManager.NORMAL_MODE) {
                mDataManager.move(x, y);
            }
        }
    };

    /**
     * 重力感应的监听器
     */
    GravityControlEntity.OnGravityControlListener mOnGravityControlListener = new GravityControlEntity.OnGravityControlListener() {

        @Override
        public boolean onTouch() {
            // Returns false and opens the connect flow when the link is disconnected. Otherwise it
            // allows the touch.
            if (mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_DISCONNECTED) {
                gotoConnect();
                return false;
            }
            return true;
        }

        @Override
        public void onStop() {
            mDataManager.stop();
        }

        @Override
        public void onChange(float x, float y) {
            // As with the joystick, tilt drives the car only in balance or normal mode.
            if (DataManager.mMode == DataManager.BALANCE_MODE || DataManager.mMode == DataManager.NORMAL_MODE) {
                mDataManager.move(x, y);
            }
        }
    };
}
