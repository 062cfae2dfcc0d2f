/*
 * Runs the popup scene that finds a Bluetooth car and connects the phone to it. The constructor
 * loads two fonts, builds the popup and its widgets, then after one second scales the popup in and
 * calls initData. Scanning adds up to six car sprites at fixed slots around the phone icon, and
 * tapping one, or a five-second timer, calls connect. BlueToothManager reports progress through
 * onConnectListener, whose callbacks switch the popup between its searching, connected and failed
 * layouts. The connecting flag is shared by connect and those callbacks and blocks a second
 * connect request while one is pending. On success the scene closes itself through onBack.
 */
package com.dallero.tankcar.engine.scene;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.core.Colors;
import com.dallero.tankcar.core.Config;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.BaseClickSprite.OnShapeClickListener;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.engine.sprite.ConnectCarSprite;
import com.dallero.tankcar.manager.BlueToothManager;
import com.dallero.tankcar.manager.DataManager;
import com.dallero.tankcar.model.PositionData;
import com.dallero.tankcar.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;

public class ConnectScene extends BaseScene {

    /**
     * Title text near the top of the popup. It shows the searching, connected and failed messages.
     */
    private Text mTopText;
    /**
     * Status text near the bottom of the popup. It is created with room for 15 characters.
     */
    private Text mBottomText;
    /**
     * Car sprites added for found devices, in the order they were added. Their list index is the
     * id passed to connect.
     */
    private ArrayList<ConnectCarSprite> mConnectCarSprites = new ArrayList<ConnectCarSprite>();
    /**
     * Holds the four pulsing rings shown while scanning.
     */
    private Entity mSearchEntity;
    private BaseSprite mPhoneSprite;
    /**
     * Line drawn from the popup centre to the connected car. It pivots at its left end.
     */
    private BaseSprite mLine;
    /**
     * Free slots for new car sprites. addConcentDevice removes each slot it uses, and initPoint
     * refills the list.
     */
    private ArrayList<PositionData> mPositions = new ArrayList<PositionData>();
    /**
     * Full copy of all six slots, kept in their original order. showConnectedDevice uses a slot's
     * index to choose the line's length and angle.
     */
    private ArrayList<PositionData> mOPostions = new ArrayList<PositionData>();
    /**
     * Parent of the popup. Only its scale is animated: 0 means hidden and 1 means shown.
     */
    private Entity mPopupEntity;
    private BaseSprite mPopupBgSprite;
    private BaseClickSprite mRefreshSprite;
    private Font mFont14, mFont16;
    private BlueToothManager mBlueToothManager;
    /**
     * True while the popup is shown or opening. gotoConnect reads it to decide whether to open or
     * close the popup.
     */
    private boolean showDialog;

    public ConnectScene(GameActivity pActivity) {
        super(pActivity, "common", "connectscene");
        // Runs before init because initContentUI builds its Text objects with these fonts.
        loadFond();

        init();
    }

    private void loadFond() {
        // Each font gets its own 256x256 glyph texture. The size is 14 dp, converted to pixels so
        // text has the same physical size on any screen density.
        mFont14 = FontFactory.create(mActivity.getFontManager(), mActivity.getTextureManager(),
                256, 256, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), ScreenUtils.dip2px(14),
                Color.WHITE_ABGR_PACKED_INT);

        mFont14.load();
        mFont16 = FontFactory.create(mActivity.getFontManager(), mActivity.getTextureManager(),
                256, 256, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), ScreenUtils.dip2px(16),
                Color.WHITE_ABGR_PACKED_INT);

        mFont16.load();

    }

    private void init() {
        // Order matters. initContentUI attaches its widgets to the background sprite made by
        // initPopupUI, and initPoint reads that sprite's size.
        initBgUI();
        initTopUI();
        initPopupUI();
        initContentUI();
        initPoint();
        mAddDeviceSprite.setVisible(false);
        // The popup opens one second after the scene is built, and initData runs only once the
        // opening animation has finished.
        registerEntityModifier(new DelayModifier(1, new IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                show();

            }
        }));
    }

    private void show() {
        // The listener is called with a null view when the scale-in animation ends, so Bluetooth
        // work starts only after the popup is fully open.
        showDialog(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    /**
     * Picks the starting layout from the link state. If no car is linked, it shows the preparing
     * message and starts the Bluetooth flow. If a car is already linked, it adds one sprite for it
     * and shows it as connected, with the refresh button. Any other status leaves the popup as it
     * is.
     */
    private void initData() {
        mBlueToothManager = mActivity.getBlueToothManager();
        // status 0: not connected, 2: connected
        if (mBlueToothManager.getStatus() == BluetoothGatt.STATE_DISCONNECTED) {
            readyToConnect();
            openBlueTooth();
        } else if (mBlueToothManager.getStatus() == BluetoothGatt.STATE_CONNECTED) {
            // The sprite takes a random free slot, and showConnectedDevice then aims the line at
            // that slot.
            ConnectCarSprite mConnectCarSprite = addConcentDevice(mBlueToothManager.getDevice());
            showConnectedDevice(mConnectCarSprite, true);
        }
    }

    @Override
    public void onBack() {
        // Resources are unloaded only after navigating back, and the scene that is current
        // afterwards is checked. If it is the cloud scene, that scene reopens its own dialog.
        mActivity.getSceneManager().back();
        unloadResource();
        if (mActivity.getSceneManager().getCurrentScene() instanceof CloudScene) {
            ((CloudScene) mActivity.getSceneManager().getCurrentScene()).showDialog();
        }
    }

    @Override
    public void gotoConnect() {
        if (showDialog) {
            closeDialog();
        } else {
            showDialog(null);
        }
    }

    private void initPopupUI() {
        mPopupEntity = new Entity();

        mPopupBgSprite = new BaseSprite(mActivity, 0, 0, getTextureRegion("link_bg.png"));
        // The position set here is overwritten below, so it has no lasting effect. The scale makes
        // the background's height 90% of the screen height.
        mPopupBgSprite.setLeftTopPosition(mScreenWidth / 2 - mPopupBgSprite.getWidth() / 2,
                mScreenHeight / 2 - mPopupBgSprite.getHeight() / 2, mPopupBgSprite.getWidth(),
                mPopupBgSprite.getHeight());
        mPopupBgSprite.setScale(mScreenHeight * 0.9f / mPopupBgSprite.getHeight());

        mPopupEntity.attachChild(mPopupBgSprite);
        attachChild(mPopupEntity);
        // The popup starts at scale 0, which keeps it hidden until showDialog animates it.
        mPopupEntity.setScale(0);
        mPopupBgSprite.setPosition(0, 0);
        // Children take coordinates relative to their parent's centre, so the background sits at
        // (0,0) inside the entity and the entity sits at screen centre. Scaling the entity
        // therefore grows the popup out from the middle of the screen.
        mPopupEntity.setPosition(mScreenWidth / 2, mScreenHeight / 2);
    }

    private void initContentUI() {
        // Built with the searching string so getHeight is known when positioning the text, then
        // cleared until a layout method fills it. The y value height - 80 puts it near the top
        // because AndEngine's y axis grows upward.
        mTopText = new Text(0, 0, mFont16, mActivity.getString(R.string.string_6),
                mActivity.getVertexBufferObjectManager());
        mTopText.setPosition(mPopupBgSprite.getWidth() / 2,
                mPopupBgSprite.getHeight() - 80 - mTopText.getHeight() / 2);
        mTopText.setText("");
        mPopupBgSprite.attachChild(mTopText);

        mBottomText = new Text(0, 0, mFont14, mActivity.getString(R.string.string_9), 15,
                mActivity.getVertexBufferObjectManager());
        mBottomText.setPosition(mPopupBgSprite.getWidth() / 2, 80 + mBottomText.getHeight() / 2);
        mBottomText.setColor(Colors.YellowColor);
        mBottomText.setText("");
        mPopupBgSprite.attachChild(mBottomText);

        mSearchEntity = new Entity();
        TextureRegion textureRegion = getTextureRegion("blue_ser.png");
        // Four rings share one texture. Ring i waits i × 0.5 s, then loops: fade in over 1 s while
        // growing from (i+1)×0.25−0.1 to (i+1)×0.25, then fade out over 1 s. Ring 0 grows from
        // 0.15 to 0.25 and ring 3 from 0.9 to 1.0. The staggered starts make the rings ripple
        // outward.
        for (int i = 0; i < 4; i++) {
            // A final copy of the loop counter, used in the scale values.
            final int j = i;
            BaseSprite ringSprite = new BaseSprite(mActivity, 0, 0, textureRegion);
            ringSprite.setAlpha(0);
            ringSprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(i * 0.5f),
                    new LoopEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(
                            new AlphaModifier(1f, 0, 1f), new ScaleModifier(1f, (j + 1) * 0.25f - 0.1f,
                            (j + 1) * 0.25f)), new AlphaModifier(1f, 1f, 0f)))));
            mSearchEntity.attachChild(ringSprite);
        }
        mSearchEntity.setPosition(mPopupBgSprite.getWidth() / 2, mPopupBgSprite.getHeight() / 2);
        mSearchEntity.setVisible(false);

        mLine = new BaseSprite(mActivity, 0, 0, getTextureRegion("link_line.png"));
        mLine.setWidth(230);
        // Shifting the line right by half its width puts its left end at the popup centre. Setting
        // the rotation centre to that end keeps the left end fixed when the line is rotated.
        mLine.setPosition(mPopupBgSprite.getWidth() / 2 + mLine.getWidth() / 2,
                mPopupBgSprite.getHeight() / 2);
        mLine.setRotationCenter(0, mLine.getHeight() / 2);
        mPopupBgSprite.attachChild(mLine);
        mLine.setVisible(false);

        mPhoneSprite = new BaseSprite(mActivity, 0, 0, getTextureRegion("phone.png"));
        mPhoneSprite.setPosition(mPopupBgSprite.getWidth() / 2, 330);

        mPopupBgSprite.attachChild(mSearchEntity);
        mPopupBgSprite.attachChild(mPhoneSprite);

        mRefreshSprite = new BaseClickSprite(mActivity, 0, 0,
                getTextureRegion("refresh_icon.png"));
        // Equals 80 + height/2, which places the button where the bottom text sits.
        mRefreshSprite.setPosition(mPopupBgSprite.getWidth() / 2, mRefreshSprite.getHeight() + 80
                - mRefreshSprite.getHeight() / 2);
        mPopupBgSprite.attachChild(mRefreshSprite);
        mRefreshSprite.setOnClickListener(new OnShapeClickListener() {

            @Override
            public void onClick() {
                refresh();
            }
        });
        mRefreshSprite.setVisible(false);
        // Registered here even while hidden, so a hit on its area can still reach the click
        // listener while it is invisible.
        registerTouchArea(mRefreshSprite);
    }

    /**
     * Starts a new scan. It restores the searching text and rings and refills all six slots. It
     * then removes every car sprite and, if a car is linked, disconnects it and stops DataManager.
     * Scanning starts again one second later.
     */
    private void refresh() {
        mLine.setVisible(false);
        mTopText.setVisible(true);
        mTopText.setText(mActivity.getString(R.string.string_6));
        mTopText.setPosition(mPopupBgSprite.getWidth() / 2,
                mPopupBgSprite.getHeight() - 80 - mTopText.getHeight() / 2);
        mRefreshSprite.setVisible(false);
        mSearchEntity.setVisible(true);
        initPoint();
        if (mConnectCarSprites.size() > 0) {
            for (ConnectCarSprite mCarSprite : mConnectCarSprites) {
                // The engine lock is held while each sprite is unregistered, detached and
                // disposed. This stops the engine's update and draw pass from seeing a sprite that
                // is only partly removed.
                Engine.EngineLock engineLock = mActivity.getEngine().getEngineLock();
                engineLock.lock();
                unregisterTouchArea(mCarSprite);
                mPopupBgSprite.detachChild(mCarSprite);
                mCarSprite.dispose();
                engineLock.unlock();
            }

        }
        // Cleared only after the loop, so the loop never changes the list while iterating over it.
        mConnectCarSprites.clear();
        if (mBlueToothManager.getStatus() == BluetoothGatt.STATE_CONNECTED) {
            mBlueToothManager.disConnect();
            Log.i("test", "disConnect");
            mActivity.getDataManager().stop();
        }
        // The one-second delay lets the disconnect run before openBlueTooth starts a new scan.
        registerEntityModifier(new DelayModifier(1, new IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                openBlueTooth();
            }
        }));
    }

    /**
     * Preparing layout: only the bottom message is shown, while waiting for Bluetooth to be
     * enabled.
     */
    public void readyToConnect() {
        // 准备连接中(显示消息)
        mTopText.setVisible(false);
        mBottomText.setVisible(true);
        mBottomText.setText(mActivity.getString(R.string.string_9));
        mBottomText.setPosition(mPopupBgSprite.getWidth() / 2, 80 + mBottomText.getHeight() / 2);
        mSearchEntity.setVisible(false);
        mLine.setVisible(false);
        mRefreshSprite.setVisible(false);

    }

    public void openBlueTooth() {
        // The activity calls this listener once Bluetooth is ready. The listener shows the
        // searching layout, starts scanning with this scene's callbacks, and after five seconds
        // tries to connect to one of the found cars.
        mActivity.openBlueTooth(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 搜索蓝牙
                searching();
                mBlueToothManager.doSearch(onConnectListener);
                registerEntityModifier(new DelayModifier(5, new IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier,
                                                  IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier,
                                                   IEntity pItem) {
                        // Picks a random list index. With no cars the product lies in (-1, 0], the
                        // cast gives 0, and connect takes its failure branch.
                        int count = mConnectCarSprites.size();
                        int index = (int) (0 + (Math.random() * (count - 1)));
                        connect(index);
                    }
                }));

            }
        });
    }

    /**
     * Callbacks from BlueToothManager for scanning and link changes. Every callback that ends an
     * attempt clears connecting, so connect works again afterwards.
     */
    private BlueToothManager.OnConnectListener onConnectListener = new BlueToothManager.OnConnectListener() {

        @Override
        public void onServicesDiscovered() {
            // 连接成功
            mActivity.getDataManager().reset();
            DataManager mDataManager = new DataManager();
            byte[] mData = mDataManager.createModeData(DataManager.mMode);
            mActivity.getBlueToothManager().writeData(mData);
            connecting = false;
        }

        @Override
        public void search(BluetoothDevice device) {
            // 搜索到蓝牙设备
            if (device.getName() != null
                    && device.getName().toLowerCase().contains(Config.NAME.toLowerCase())) {
                boolean mExist = false;
                if (mConnectCarSprites.size() > 0) {
                    for (ConnectCarSprite mCarSprite : mConnectCarSprites) {
                        // Matches by hardware address, so repeated scan results for the same car
                        // add only one sprite.
                        if (mCarSprite.getDevice().getAddress().toString().equals(device.getAddress().toString())) {
                            mExist = true;
                            break;
                        }
                    }
                }
                // The limit of six matches the six slots made by initPoint, so scanning never asks
                // for a slot when none are free.
                if (!mExist && mConnectCarSprites.size() < 6)
                    addConcentDevice(device);
            }
        }

        @Override
        public void onFail() {
            // 连接失败
            showConnectFail();
            connecting = false;
        }

        @Override
        public void onDisConnect() {
            // 断开连接
            connecting = false;
        }

        @Override
        public void onConnect() {
            // 连接蓝牙
            if (mConnectCarSprites.size() > 0) {
                // Finds the sprite whose address matches the linked device, shows it as connected,
                // and closes the scene 0.2 s later. If no sprite matches, only the flag is
                // cleared.
                for (ConnectCarSprite mCarSprite : mConnectCarSprites) {
                    if (mCarSprite.getDevice().getAddress().equals(mBlueToothManager
                            .getDevice().getAddress())) {
                        showConnectedDevice(mCarSprite, false);
                        aotoClose();
                        break;
                    }
                }
            }
            connecting = false;

        }
    };
    /**
     * True from the time doConnect is called until a callback reports success, failure or
     * disconnect.
     */
    boolean connecting = false;

    private void connect(int id) {
        // Does nothing if a car is already linked or an attempt is pending. With no sprites it
        // stops the scan and shows the failed layout. Otherwise it stops the scan before
        // connecting to the chosen device's address.
        if ((mBlueToothManager.getStatus() != BluetoothGatt.STATE_CONNECTED) && !connecting) {
            if (mConnectCarSprites.size() > 0) {
                connecting = true;
                mBlueToothManager.stopSearching();
                mBlueToothManager.doConnect(mConnectCarSprites.get(id).getDevice().getAddress());

            } else {
                mBlueToothManager.stopSearching();
                showConnectFail();
            }
        }
    }

    /**
     * Searching layout: both texts are shown, the rings pulse, and the line and refresh button are
     * hidden.
     */
    public void searching() {
        mTopText.setVisible(true);
        mTopText.setText(mActivity.getString(R.string.string_6));
        mTopText.setPosition(mPopupBgSprite.getWidth() / 2,
                mPopupBgSprite.getHeight() - 80 - mTopText.getHeight() / 2);
        mBottomText.setVisible(true);
        mBottomText.setText(mActivity.getString(R.string.string_7));
        mBottomText.setPosition(mPopupBgSprite.getWidth() / 2, 80 + mBottomText.getHeight() / 2);
        mSearchEntity.setVisible(true);
        mLine.setVisible(false);
        mRefreshSprite.setVisible(false);

    }

    /**
     * Creates a car sprite for the device at a random free slot, with a randomly chosen robot
     * image, and sets the layout to show searching is still under way. The sprite starts at scale
     * 0 and, after 0.1 s, grows to full size over 0.2 s around its centre. The slot is removed so
     * later cars do not overlap it.
     */
    public ConnectCarSprite addConcentDevice(BluetoothDevice device) {
        mTopText.setVisible(false);
        mBottomText.setVisible(true);
        mBottomText.setText(mActivity.getString(R.string.string_7));
        mBottomText.setPosition(mPopupBgSprite.getWidth() / 2, 80 + mBottomText.getHeight() / 2);

        mSearchEntity.setVisible(true);
        mLine.setVisible(false);
        mRefreshSprite.setVisible(false);

        int slot = (int) (0 + (Math.random() * (mPositions.size() - 1)));
        float mAnimDelay = new Random().nextFloat() * 1.0f;
        PositionData positionData = mPositions.get(slot);
        // random × 3 lies in [0,3), so robotNo is 1, 2 or 3.
        int robotNo = (int) (1 + (Math.random() * 3));
        final ConnectCarSprite connectCarSprite = new ConnectCarSprite(mActivity, 0, 0,
                getTextureRegion("robot_ser" + robotNo + ".png"));
        connectCarSprite.setPosition(positionData.x, positionData.y);
        // A null device gives an empty label rather than calling getName on null.
        if (device == null)
            connectCarSprite.setText("", mFont14);
        else
            connectCarSprite.setText(device.getName(), mFont14);
        connectCarSprite.setScale(0);
        connectCarSprite.setOnClickListener(new OnShapeClickListener() {

            @Override
            public void onClick() {
                // Looks up this sprite's current index when tapped, since the list changes as cars
                // are added. If the sprite is not found, index 0 is used.
                int id = 0;
                if (mConnectCarSprites.size() > 0) {
                    for (int i = 0; i < mConnectCarSprites.size(); i++) {
                        if (mConnectCarSprites.get(i).equals(connectCarSprite)) {
                            id = i;
                        }
                    }
                }
                connect(id);
            }
        });
        connectCarSprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.1f), new ScaleAtModifier(0.2f, 0, 1,
                connectCarSprite.getWidth() / 2, connectCarSprite.getHeight() / 2)));
        connectCarSprite.setDevice(device);
        registerTouchArea(connectCarSprite);
        mConnectCarSprites.add(connectCarSprite);
        mPopupBgSprite.attachChild(connectCarSprite);
        mPositions.remove(slot);
        return connectCarSprite;
    }

    /**
     * Rebuilds the six sprite slots around the popup centre, each offset by a fixed amount and by
     * half the ring texture's width. It also copies them into mOPostions in the same order, which
     * is what the switch in showConnectedDevice relies on.
     */
    private void initPoint() {
        mPositions.clear();
        TextureRegion textureRegion = getTextureRegion("blue_ser.png");
        float x = mPopupBgSprite.getWidth() / 2;
        float y = mPopupBgSprite.getHeight() / 2;
        PositionData mPositionData = new PositionData();
        mPositionData.x = x - textureRegion.getWidth() / 2 + 60;
        mPositionData.y = y + 150;
        mPositions.add(mPositionData);

        PositionData mPositionData1 = new PositionData();
        mPositionData1.x = x - textureRegion.getWidth() / 2 + 80;
        mPositionData1.y = y - 180;
        mPositions.add(mPositionData1);

        PositionData mPositionData2 = new PositionData();
        mPositionData2.x = x + textureRegion.getWidth() / 2;
        mPositionData2.y = y + 170;
        mPositions.add(mPositionData2);

        PositionData mPositionData3 = new PositionData();
        mPositionData3.x = x + textureRegion.getWidth() / 2 - 50;
        mPositionData3.y = y - 150;
        mPositions.add(mPositionData3);

        PositionData mPositionData4 = new PositionData();
        mPositionData4.x = x - textureRegion.getWidth() / 2 + 40;
        mPositionData4.y = y;
        mPositions.add(mPositionData4);

        PositionData mPositionData5 = new PositionData();
        mPositionData5.x = x + textureRegion.getWidth() / 2 + 50;
        mPositionData5.y = y;
        mPositions.add(mPositionData5);
        mOPostions.clear();
        mOPostions.addAll(mPositions);
    }

    /**
     * Connected layout. isBack is true when the car was already linked when the popup opened; only
     * then is the refresh button shown.
     */
    public void showConnectedDevice(ConnectCarSprite connectedDevice, boolean isBack) {
        mTopText.setVisible(true);
        if (isBack) {
            mTopText.setText(mActivity.getString(R.string.string_11));
            mRefreshSprite.setVisible(true);
        } else {
            mTopText.setText(mActivity.getString(R.string.string_8));
            mRefreshSprite.setVisible(false);

        }
        mTopText.setPosition(mPopupBgSprite.getWidth() / 2,
                mPopupBgSprite.getHeight() - 80 - mTopText.getHeight() / 2);
        mBottomText.setVisible(false);
        mSearchEntity.setVisible(false);
        mLine.setVisible(true);
        // A sprite's slot is found by exact equality of its position with a stored slot. This
        // works because addConcentDevice copies the slot values into the sprite position. The slot
        // index then picks the line's length and angle; slot 4 sits left of centre, so its angle
        // is 160.
        for (int i = 0; i < mOPostions.size(); i++) {
            if (connectedDevice.getX() == mOPostions.get(i).x
                    && connectedDevice.getY() == mOPostions.get(i).y) {
                switch (i) {
                    case 0:
                        mLine.setWidth(250);
                        mLine.setRotation(-158);
                        break;
                    case 1:
                        mLine.setWidth(280);
                        mLine.setRotation(120);
                        break;
                    case 2:
                        mLine.setWidth(200);
                        mLine.setRotation(-38);
                        break;
                    case 3:
                        mLine.setWidth(200);
                        mLine.setRotation(60);
                        break;
                    case 4:
                        mLine.setWidth(230);
                        mLine.setRotation(160);
                        break;
                    case 5:
                        mLine.setWidth(230);
                        mLine.setRotation(10);
                        break;
                }
            }
        }
        // The other cars are hidden by setting their scale to 0; they stay in the list and keep
        // their touch areas.
        for (ConnectCarSprite mCarSprite : mConnectCarSprites) {
            if (mCarSprite != connectedDevice)
                mCarSprite.setScale(0);
        }
    }

    /**
     * Failed layout: the fail message and refresh button are shown and every car is shrunk to
     * scale 0, so refresh is the way to scan again.
     */
    public void showConnectFail() {
        mTopText.setVisible(true);
        mTopText.setText(mActivity.getString(R.string.string_10));
        mTopText.setPosition(mPopupBgSprite.getWidth() / 2,
                mPopupBgSprite.getHeight() - 80 - mTopText.getHeight() / 2);
        mBottomText.setVisible(false);
        mSearchEntity.setVisible(false);
        mLine.setVisible(false);
        mRefreshSprite.setVisible(true);
        if (mConnectCarSprites.size() > 0) {
            for (ConnectCarSprite mCarSprite : mConnectCarSprites) {
                mCarSprite.setScale(0);
            }
        }
    }

    private void showDialog(final OnClickListener pFinishListener) {
        showDialog = true;

        // Clears any running scale animation so it cannot compete with the new one. The popup
        // grows from 0.2 to 1.1 in 0.2 s, then settles to 1 in 0.1 s, and only then calls the
        // listener.
        mPopupEntity.clearEntityModifiers();
        mPopupEntity.registerEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.2f,
                0.2f, 1.1f, mScreenWidth / 2, mScreenHeight / 2), new ScaleAtModifier(0.1f, 1.1f,
                1f, mScreenWidth / 2, mScreenHeight / 2, new IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                if (pFinishListener != null)
                    pFinishListener.onClick(null);
            }
        })));
    }

    private void closeDialog() {
        showDialog = false;
        // Shrinks the popup from 1 to 0 in 0.2 s around the screen centre. No listener is called
        // and other modifiers are not cleared.
        mPopupEntity.registerEntityModifier(new ScaleAtModifier(0.2f, 1, 0f, mScreenWidth / 2,
                mScreenHeight / 2));
    }

    private void aotoClose() {
        // The short delay keeps the connected layout on screen briefly before the scene goes back.
        registerEntityModifier(new DelayModifier(0.2f, new IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                onBack();
            }
        }));
    }
}
