/*
 * Checks ControlScene in Robolectric: choosing the balance or tornado car, then driving it with
 * the joystick, the tilt pad, the speed slider, the mode and avoid buttons and the LED colour bar.
 * Each test runs start, then choose, optionally connecting a simulated car in ChooseScene. Every
 * check compares hex packets written to that car, with sentSince and last narrowing the log to a
 * window or to the latest packet of a kind. Car replies feed sensor readings back to the scene's
 * distance text and path sprites. DataManager's static mode and avoid flags are reset before each
 * test, because scenes read and change them.
 */
package com.dallero.tankcar.engine.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.dallero.tankcar.Game;
import com.dallero.tankcar.engine.rectangle.AnalogEntity;
import com.dallero.tankcar.engine.rectangle.ColorRectangle;
import com.dallero.tankcar.engine.rectangle.GravityControlEntity;
import com.dallero.tankcar.engine.rectangle.SpeedRectangle;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.manager.DataManager;

import org.andengine.engine.camera.hud.controls.AnalogOnScreenControl;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.andengine.util.adt.color.Color;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/** J2, J4–J9: choosing the car and driving it from ControlScene. */
@RunWith(RobolectricTestRunner.class)
public class ControlSceneTest {
    /**
     * A drive packet with opcode 66 and all speed bytes zero, which every release must end with.
     */
    private static final String STOP = "FF 55 08 00 02 66 00 00 00 00 00";
    private Game game;
    private Game.Car car;

    @Before
    public void resetStatics() {
        DataManager.mMode = DataManager.NORMAL_MODE;
        // mAvoid is static and is toggled by the avoid button, so it is reset with the mode.
        DataManager.mAvoid = 0;
    }

    /** Main → control → ChooseScene, optionally connect there, then a tap on a car: pecker (balance) or tornado. */
    private void open(boolean connect, boolean balance) {
        start(connect);
        choose(balance);
    }

    private void start(boolean connect) {
        game = new Game();
        game.tap(game.<BaseClickSprite>get("mControlerSprite"));
        if (connect) car = game.connect();
        assertTrue(game.scene() instanceof ChooseScene);
    }

    private void choose(boolean balance) {
        // Taps 30% or 70% of the 1334-unit width at y 375: x 400.2 picks the balance car and x
        // 933.8 the tornado car.
        game.tap(1334 * (balance ? 0.3f : 0.7f), 375);
        Game.idle(500);
    }

    private List<String> sent() {
        return game.packets(car);
    }

    /** Packets written from index {@code from} on. */
    private List<String> sentSince(int from) {
        List<String> all = sent();
        // Copies the tail, so packets written later don't show up in a window already taken.
        return new ArrayList<>(all.subList(from, all.size()));
    }

    /** Holds the joystick pushed straight up, past the top of its base. */
    private void pushStickUp() {
        AnalogOnScreenControl stick = game.<AnalogEntity>get("mAnalogOnEntity").getAnalogOnScreenControl();
        // Presses the knob at its own position before moving, so the control registers the drag.
        game.touch(MotionEvent.ACTION_DOWN, stick.getX(), stick.getY());
        Game.idle(50);
        // Moves one base height from the knob's position, enough to hold it at full deflection.
        game.touch(MotionEvent.ACTION_MOVE, stick.getX(), stick.getY() + stick.getControlBase().getHeight());
        Game.idle(500);
    }

    /** The last packet written that starts with {@code prefix}. */
    private String last(String prefix) {
        String found = null;
        // Keeps overwriting found, so the result is the latest match, or null if none.
        for (String p : sent()) if (p.startsWith(prefix)) found = p;
        return found;
    }

    @Test
    public void choosingBalanceCarSendsItsModeAndOpensControl() {
        start(true);
        // Counts the packets sent before the choice, so sentSince(n).get(0) is the first one the
        // choice sends.
        int n = sent().size();
        choose(true);
        assertTrue(game.scene() instanceof ControlScene);
        assertEquals(DataManager.BALANCE_MODE, DataManager.mMode);
        // The balance choice's mode packet ends in 02, where the normal one in ConnectSceneTest
        // ends in 00.
        assertEquals("FF 55 05 00 02 3C 11 02", sentSince(n).get(0));
    }

    @Test
    public void joystickDrivesAndReleaseStops() {
        open(true, false);
        pushStickUp();
        // Full deflection at the default speed 80 puts hex 50 in the drive packet.
        assertTrue(sent().toString(), sent().contains("FF 55 08 00 02 66 00 00 00 50 00"));
        // Lifting anywhere releases the stick, and the latest drive packet must be STOP.
        game.touch(MotionEvent.ACTION_UP, 0, 0);
        Game.idle(500);
        assertEquals(STOP, last("FF 55 08 00 02 66"));
    }

    @Test
    public void tiltingWhileHoldingThePadDrivesAndLiftingStops() {
        start(true);
        SensorManager sensors = (SensorManager) game.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered before choose(false), that is before ControlScene opens.
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(magnetic);
        choose(false);
        // Switches from the joystick to gravity control.
        game.tap(game.<BaseClickSprite>get("mGravityLightSprite"));
        float[] pad = game.centre(game.<GravityControlEntity>get("mGravityControlEntity").getTouchSprite());
        // The pad is held down while readings arrive; the lift at the end must stop the car.
        game.touch(MotionEvent.ACTION_DOWN, pad[0], pad[1]);
        ShadowSensorManager shadow = shadowOf(sensors);
        // The magnetic reading and the first gravity reading form the reference that the next
        // reading is measured from.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{0, 30, -40}).build());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{-0.1f, -0.1f, 9.8f}).build());
        // rolled by 14.5 degrees from the reference: 14 * 100 / 20 = 70, at speed 80 gives 56
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{-2.5345f, -0.1f, 9.8f}).build());
        Game.idle(300);
        // Hex 38 is the 56 worked out in the comment above.
        assertTrue(sent().toString(), sent().contains("FF 55 08 00 02 66 00 00 00 38 00"));
        game.touch(MotionEvent.ACTION_UP, pad[0], pad[1]);
        Game.idle(300);
        assertEquals(STOP, last("FF 55 08 00 02 66"));
    }

    @Test
    public void modeButtonsSendTheModeAndSensorRepliesShow() {
        open(true, false);
        int n = sent().size();
        game.tap(game.<BaseClickSprite>get("mPathDarkSprite"));
        // 1100 ms lets both the mode packet and the sensor request that follows it go out.
        Game.idle(1100);
        assertTrue(sentSince(n).contains("FF 55 05 00 02 3C 11 04"));
        assertTrue(sentSince(n).contains("FF 55 04 05 01 72 0A"));

        car.reply(0xFF, 0x55, 0x04, 0x00, 0x00, 0x00, 0x78, 0x41, 0x0D, 0x0A); // 15.5f
        Text distance = game.get("mDistanceText");
        // The reply's distance is shown with a cm suffix, in red for this value.
        assertEquals("15.5cm", distance.getText().toString());
        assertEquals(Color.RED, distance.getColor());
        // This reply makes both path sprites visible.
        car.reply(0xFF, 0x55, 0x05, 0x01, 0x03, 0x0D, 0x0A);
        assertTrue(game.<IEntity>get("mPathLeftSprite").isVisible());
        assertTrue(game.<IEntity>get("mPathRightSprite").isVisible());

        n = sent().size();
        game.tap(game.<BaseClickSprite>get("mAutoDarkSprite"));
        Game.idle(200);
        // The auto button's mode packet ends in 01, where path ended in 04.
        assertTrue(sentSince(n).contains("FF 55 05 00 02 3C 11 01"));
    }

    @Test
    public void avoidButtonSetsAndClearsBit7OfTheModePacket() {
        open(true, false);
        BaseClickSprite avoid = game.get("mAvoidSprite");
        int n = sent().size();
        game.tap(avoid);
        Game.idle(1100);
        // Avoid on sets bit 7 of the mode byte: 00 becomes 80.
        assertTrue(sentSince(n).contains("FF 55 05 00 02 3C 11 80"));
        game.tap(avoid);
        Game.idle(1100);
        // Tapping again clears the bit, so the latest mode packet is back to 00.
        assertEquals("FF 55 05 00 02 3C 11 00", last("FF 55 05 00 02 3C 11"));
    }

    @Test
    public void speedSliderScalesTheJoystick() {
        open(true, false);
        SpeedRectangle speed = game.get("mSpeedRectangle");
        float[] c = game.centre(speed.getTouchRectangle());
        float bar = Game.<BaseSprite>get(speed, "mSpeedColorSprite").getHeight();
        // Top of the speed bar, measured from the widget's vertical centre.
        float top = speed.getY() + speed.getHeight() / 2 - Game.<BaseSprite>get(speed, "mSpeedViewBgSpeed").getHeight();
        game.drag(c[0], c[1], c[0], top - bar * 0.495f); // half way up: speed 50
        pushStickUp();
        // Speed 50 at full deflection gives hex 32 in place of the default's 50.
        assertTrue(sent().toString(), sent().contains("FF 55 08 00 02 66 00 00 00 32 00"));
    }

    @Test
    public void ledIconAndColourDragSendLedPacketsUntilBackgroundTap() {
        open(true, false);
        // The third dark sprite is the LED icon; its first packet carries hue 0.
        game.tap(game.<List<BaseClickSprite>>get("darkSprites").get(2));
        Game.idle(300);
        assertTrue(sent().contains("FF 55 09 00 02 64 00 01 03 00 64 1E"));

        ColorRectangle colour = game.get("mColorRectangle");
        float[] knob = game.centre(Game.<IEntity>get(colour, "rectangle"));
        // the knob starts at hue 11; moving it 30.28% of the bar adds 54.5
        game.drag(knob[0], knob[1], knob[0] + colour.getWidth() * (0.3f + 1f / 360), knob[1]);
        Game.idle(700);
        // Hue 11 + 54.5 = 65.5 is sent as hex 41, that is 65.
        assertTrue(sent().toString(), sent().contains("FF 55 09 00 02 64 00 01 03 41 64 1E"));

        // A tap at the middle of the 1334-unit width, off every control, ends LED sending.
        game.tap(667, 375);
        int n = sent().size();
        Game.idle(1000);
        // No LED packet may go out during the next 1000 ms.
        for (String p : sentSince(n)) assertFalse(p, p.startsWith("FF 55 09"));
    }

    @Test
    public void balanceCarGreysOutModeButtonsAndDrivesWithOpcode67() {
        open(true, true);
        for (String mode : new String[]{"Normal", "Path", "Auto"}) {
            // The balance car greys out all three mode buttons, showing their dark sprites only.
            assertFalse(game.<IEntity>get("m" + mode + "LightSprite").isVisible());
            assertTrue(game.<IEntity>get("m" + mode + "DarkSprite").isVisible());
        }
        game.tap(game.<BaseClickSprite>get("mPathDarkSprite"));
        // Tapping a greyed button must not leave balance mode.
        assertEquals(DataManager.BALANCE_MODE, DataManager.mMode);
        pushStickUp();
        // The balance car's drive packets use opcode 67 where the tornado car's use 66.
        assertTrue(sent().toString(), sent().contains("FF 55 08 00 02 67 00 00 00 50 00"));
    }

    @Test
    public void whileDisconnectedControlsOpenConnectScene() {
        open(false, false);
        // Without a connection, avoid sends the user to ConnectScene.
        game.tap(game.<BaseClickSprite>get("mAvoidSprite"));
        assertTrue(game.scene() instanceof ConnectScene);

        // A fresh Game for the gravity pad case, since the first one has left the control scene.
        open(false, false);
        game.tap(game.<BaseClickSprite>get("mGravityLightSprite"));
        game.tap(game.<GravityControlEntity>get("mGravityControlEntity").getTouchSprite());
        assertTrue(game.scene() instanceof ConnectScene);
    }

    @Test
    public void colourDragStopsSendingWhenTheFingerLifts() {
        open(true, false);
        game.tap(game.<List<BaseClickSprite>>get("darkSprites").get(2));
        ColorRectangle colour = game.get("mColorRectangle");
        float[] knob = game.centre(Game.<IEntity>get(colour, "rectangle"));
        // The same drag as in the LED test, but without the background tap.
        game.drag(knob[0], knob[1], knob[0] + colour.getWidth() * (0.3f + 1f / 360), knob[1]);
        Game.idle(700);
        assertTrue(sent().toString(), sent().contains("FF 55 09 00 02 64 00 01 03 41 64 1E"));
        int n = sent().size();
        Game.idle(1000);
        // Lifting the finger alone must stop LED packets.
        for (String p : sentSince(n)) assertFalse(p, p.startsWith("FF 55 09"));
    }
}
