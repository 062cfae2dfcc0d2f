/*
 * Covers ConnectScene in Robolectric: finding a simulated car, connecting to it and letting it go.
 * The @Before method resets the static mode, opens the control scene from the main scene, enables
 * the shadow Bluetooth adapter, taps the scene's add-device icon and idles while the search
 * starts. Game.Car plays the car: advertise makes it seen by the scan, and accept completes the
 * connection. Assertions read the scene's private sprites through Game.get, and the Bluetooth
 * manager status: 2 once connected, 0 after a refresh. One test builds its own Game with the
 * adapter off to follow the request-to-enable path.
 */
package com.dallero.tankcar.engine.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import com.dallero.tankcar.Game;
import com.dallero.tankcar.R;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.ConnectCarSprite;
import com.dallero.tankcar.manager.DataManager;

import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** J3: connecting to the car from the link icon of a scene with a top bar. */
@RunWith(RobolectricTestRunner.class)
public class ConnectSceneTest {
    private Game game;

    @Before
    public void openConnectScene() {
        // mMode is static, so a value left by an earlier test would change the mode packet sent on
        // connect.
        DataManager.mMode = DataManager.NORMAL_MODE;
        game = new Game();
        game.tap(game.<BaseClickSprite>get("mControlerSprite"));
        // Enabled before the icon is tapped, so the scene starts searching instead of asking to
        // turn Bluetooth on.
        shadowOf(Game.adapter()).setEnabled(true);
        game.tap(((BaseScene) game.scene()).mAddDeviceSprite);
        assertTrue(game.scene() instanceof ConnectScene);
        Game.idle(1500);
    }

    private List<ConnectCarSprite> cars() {
        return game.get("mConnectCarSprites");
    }

    @Test
    public void carFoundTappedAndConnectedGetsTheModePacket() {
        Game.Car car = game.new Car("ODEV-7", "00:11:22:33:44:66");
        car.advertise();
        // A second advertisement of the same car must not add a second entry.
        car.advertise();
        Game.idle(500);
        assertEquals(1, cars().size());

        game.tap(cars().get(0));
        car.accept();
        Game.idle(1000);
        // Status 2 is what a completed connection reports here.
        assertEquals(2, game.activity.getBlueToothManager().getStatus());
        // The first packet written after connecting is the mode packet, in normal mode.
        assertEquals("FF 55 05 00 02 3C 11 00", Game.hex(car.written.get(0)));
        assertTrue(game.scene() instanceof ChooseScene);
    }

    @Test
    public void deviceWithoutOdevInItsNameIsNotListed() {
        // The name lacks the required ODEV, so the scan ignores this device.
        game.new Car("speaker", "00:11:22:33:44:77").advertise();
        Game.idle(500);
        assertEquals(0, cars().size());
    }

    @Test
    public void searchFindingNothingShowsFailureAndRefresh() {
        // 5500 ms with no advertisement ends the search.
        Game.idle(5500);
        Text top = game.get("mTopText");
        assertEquals(game.activity.getString(R.string.string_10), top.getText().toString());
        assertTrue(game.<BaseClickSprite>get("mRefreshSprite").isVisible());
    }

    @Test
    public void bluetoothOffAsksToEnableAndSearchesAfterOk() {
        // A local Game replaces the field, whose @Before setup already enabled the adapter.
        Game game = new Game();
        game.tap(game.<BaseClickSprite>get("mControlerSprite"));
        shadowOf(Game.adapter()).setEnabled(false);
        game.tap(((BaseScene) game.scene()).mAddDeviceSprite);
        Game.idle(1500);
        ShadowActivity activity = shadowOf(game.activity);
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // No LE scan may start while Bluetooth is off.
        assertFalse(shadowOf(Game.adapter()).getLeScanCallbacks().size() > 0);

        shadowOf(Game.adapter()).setEnabled(true);
        // The OK result, with the adapter now on, must start exactly one scan.
        activity.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, shadowOf(Game.adapter()).getLeScanCallbacks().size());
    }

    /** Connected, the link icon again, refresh: the car is let go and its GATT client closed. */
    @Test
    public void refreshDisconnectsAndClosesTheGattClient() {
        Game.Car car = game.new Car("ODEV-7", "00:11:22:33:44:66");
        car.advertise();
        Game.idle(500);
        game.tap(cars().get(0));
        car.accept();
        Game.idle(1000);
        // Tapping the link icon again while connected returns to the connect scene.
        game.tap(((BaseScene) game.scene()).mAddDeviceSprite);
        Game.idle(1500);
        game.tap(game.<BaseClickSprite>get("mRefreshSprite"));
        Game.idle(500);
        // The first GATT client opened on the car's device is the one the refresh must close.
        BluetoothGatt gatt = shadowOf(car.device).getBluetoothGatts().get(0);
        assertEquals(0, game.activity.getBlueToothManager().getStatus());
        assertTrue(shadowOf(gatt).isClosed());
    }
}
