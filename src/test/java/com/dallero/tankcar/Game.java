package com.dallero.tankcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.engine.scene.BaseScene;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.ItemSprite;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Test helper: runs GameActivity in Robolectric, touches it as a finger would and plays the car through the Bluetooth shadows. */
public class Game {
    public final GameActivity activity;

    public Game() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(6000);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public Scene scene() {
        return activity.getEngine().getScene();
    }

    /** A field of the game's own objects, by name, searched up the class chain. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    public <T> T get(String name) {
        return get(scene(), name);
    }

    // ---- touch, in scene coordinates (y up), sent through the RenderSurfaceView ----

    private long downTime;

    public void touch(int action, float x, float y) {
        View view = activity.mRenderSurfaceView;
        float px = x * view.getWidth() / activity.getZoomCamera().getWidth();
        float py = view.getHeight() - y * view.getHeight() / activity.getZoomCamera().getHeight();
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, px, py, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        idle(50);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    public void tap(IEntity entity) {
        float[] c = centre(entity);
        tap(c[0], c[1]);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        idle(50);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            idle(20);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        idle(100);
    }

    /** The middle of the part of the screen an entity covers. */
    public float[] centre(IEntity entity) {
        float sx = 0, sy = 0;
        int n = 0;
        for (int x = 0; x < activity.getZoomCamera().getWidth(); x += 3)
            for (int y = 0; y < activity.getZoomCamera().getHeight(); y += 3)
                if (entity.contains(x, y)) {
                    sx += x;
                    sy += y;
                    n++;
                }
        if (n == 0) throw new AssertionError("not on screen: " + entity);
        return new float[]{sx / n, sy / n};
    }

    // ---- ProgramScene (free or a story level) ----

    /** Main → the named menu button (e.g. "mProgramSprite") → the tornado car on ChooseScene; then, if asked, a car connected. */
    public Car open(String button, boolean connect) {
        tap(this.<BaseClickSprite>get(button));
        tap(1334 * 0.7f, 375);
        idle(1000);
        return connect ? connect() : null;
    }

    /** The palette item (menu, type), its tab tapped first when another tab is shown. */
    public ItemSprite item(int menu, int type) {
        Object palette = ((ProgramScene) scene()).getProgramBottomMenuEntity();
        if (menu != Game.<Integer>get(palette, "mCurrentMenu")) tap(Game.<IEntity[]>get(palette, "mMenuTextBgs")[menu]);
        for (ItemSprite item : Game.<List<ItemSprite>>get(palette, "mMenuItemSprites"))
            if (item.getMenu() == menu && item.getTag() == type) return item;
        throw new AssertionError("no item " + menu + "/" + type);
    }

    /** Drags palette item (menu, type) out to (x, y); returns the last node, the new one. The dialog it opens is left open. */
    public NodeEntity addNode(int menu, int type, float x, float y) {
        float[] c = centre(item(menu, type));
        drag(c[0], c[1], x, y);
        List<NodeEntity> nodes = ((ProgramScene) scene()).getProgramManager().getNodeEntities();
        return nodes.get(nodes.size() - 1);
    }

    /**
     * Drags from the part of a node's link handle its icon leaves free until the arrow is on the other node, and lifts.
     * The first move is a pixel: the game takes it as the drag's origin.
     */
    public void link(NodeEntity from, NodeEntity to) {
        IEntity handle = Game.<List<IEntity>>get(Game.get(from, "mLincNormalSprite"), "mChildren").get(0);
        float[] f = null;
        for (int x = 0; x < 1334 && f == null; x += 2)
            for (int y = 0; y < 750 && f == null; y += 2)
                if (handle.contains(x, y) && !from.getBaseSprite().contains(x, y)) f = new float[]{x, y};
        if (f == null) throw new AssertionError("no handle");
        float[] t = centre(to.getBaseSprite());
        float x = f[0], y = f[1] + 1;
        touch(MotionEvent.ACTION_DOWN, f[0], f[1]);
        idle(50);
        touch(MotionEvent.ACTION_MOVE, x, y);
        for (int i = 0; i < 2; i++) {
            idle(20);
            float[] arrow = centre(from.getLinkingEntity().getSprite());
            x += t[0] - arrow[0];
            y += t[1] - arrow[1];
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        idle(20);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    /** Clicks row {@code position} of a dialog's list (R.id.recyclerview), scrolled into view first. */
    public static void pick(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    // ---- the car, played by Robolectric's Bluetooth shadows ----

    public static final UUID WRITE = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");

    public static BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }

    public class Car {
        public final BluetoothDevice device;
        public final List<byte[]> written = new ArrayList<>();
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic notify;

        public Car(String name, String address) {
            device = adapter().getRemoteDevice(address);
            shadowOf(device).setName(name);
        }

        /** The car's advertisement reaches every running LE scan. */
        public void advertise() {
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks())
                callback.onLeScan(device, -50, new byte[0]);
        }

        /** Accepts the app's connectGatt: offers the write and notify characteristics and reports the link up. */
        public void accept() {
            gatt = shadowOf(device).getBluetoothGatts().get(0);
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            service.addCharacteristic(notify);
            shadow.addDiscoverableService(service);
            final BluetoothGattCallback app = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    written.add(c.getValue().clone());
                    app.onCharacteristicWrite(g, c, status);
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                    app.onCharacteristicChanged(g, c);
                }
            });
            shadow.notifyConnection(device.getAddress());
        }

        /** A reply from the car on the notify characteristic. */
        public void reply(int... bytes) {
            byte[] data = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
            notify.setValue(data);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }

        public void disconnect() {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    /** Connects a car named "odev…" the way a user does: the link icon, the search, a tap on the car found. */
    public Car connect() {
        shadowOf(adapter()).setEnabled(true);
        Car car = new Car("odev-car", "00:11:22:33:44:55");
        tap(((BaseScene) scene()).mAddDeviceSprite);
        idle(1500);
        car.advertise();
        idle(5000);
        car.accept();
        idle(1500);
        return car;
    }

    public static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte b : data) s.append(String.format("%02X ", b & 0xff));
        return s.toString().trim();
    }

    public List<String> packets(Car car) {
        List<String> list = new ArrayList<>();
        for (byte[] b : car.written) list.add(hex(b));
        return list;
    }
}
