/*
 * Drives each node parameter dialog of the program scene through Robolectric, from the palette
 * menu and type that creates the node to what its play and ✓ buttons do. openProgramScene must run
 * first in every test, since it sets the shared game, car and scene fields. addNode then drops a
 * node, which opens its dialog, and returns that dialog. The tests set its widgets through
 * reflection with Game.get and slide. Play is checked by finding the expected packets, in order,
 * among those written to the simulated car. ✓ is checked by reading the data object of the last
 * node in the program manager's list.
 */
package com.dallero.tankcar.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dallero.tankcar.Game;
import com.dallero.tankcar.R;
import com.dallero.tankcar.engine.rectangle.ActvionNodeEntity;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.engine.scene.ConnectScene;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.model.ConditionDate;
import com.dallero.tankcar.model.EyeData;
import com.dallero.tankcar.model.MoveData;
import com.dallero.tankcar.model.ProgramData;
import com.dallero.tankcar.model.SoundData;
import com.dallero.tankcar.view.EyeCircle;
import com.shawnlin.numberpicker.NumberPicker;

import org.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J12–J14: a new node's parameter dialog, its ✓ and its play on the connected car. */
@RunWith(RobolectricTestRunner.class)
public class NodeDialogsTest {
    /**
     * Set by openProgramScene; car is what game.open returned for the withCar flag, and tests that
     * pass false never read it.
     */
    private Game game;
    private Game.Car car;
    private ProgramScene scene;

    private void openProgramScene(boolean withCar) {
        game = new Game();
        car = game.open("mProgramSprite", withCar);
        scene = (ProgramScene) game.scene();
    }

    /** Adds a node; it opens its dialog, which is returned. */
    private BaseDialog addNode(int menu, int type) {
        // The node is dropped at game coordinates (600, 450), away from the point (900, 300) that
        // anotherNode uses.
        game.addNode(menu, type, 600, 450);
        // The latest shown dialog is the one the new node opened; the cast expects every node
        // dialog here to be a BaseDialog.
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the data of the last entry in the node list, so it only finds the newest node while
     * additions are appended at the end.
     */
    private ProgramData node() {
        List<?> nodes = scene.getProgramManager().getNodeEntities();
        return scene.getProgramManager().getNodeEntities().get(nodes.size() - 1).getData();
    }

    /**
     * Moves the SeekBar held in the widget's private mSeekBar field, so the widget reacts as it
     * would to a user's slide.
     */
    private static void slide(Object progress, int value) {
        Game.<SeekBar>get(progress, "mSeekBar").setProgress(value);
    }

    /**
     * Returns the index of the first packet at or after from that equals packet, and fails with
     * the whole list otherwise. Passing the index of an earlier match as from makes the search
     * assert their order.
     */
    private int sent(String packet, int from) {
        List<String> packets = game.packets(car);
        for (int i = from; i < packets.size(); i++) if (packets.get(i).equals(packet)) return i;
        throw new AssertionError(packet + " not in " + packets);
    }

    /** J12: forward opens SimpleMoveDialog; play drives the car forward, then stops it; ✓ stores MoveData. */
    @Test
    public void j12_forwardDialogPlaysOnTheCarAndStoresMoveData() {
        openProgramScene(true);
        BaseDialog dialog = addNode(0, 0);
        assertTrue(dialog instanceof SimpleMoveDialog);
        // Distance 40 and speed 20 appear in the forward packet below as the hex bytes 28 and 14.
        slide(Game.get(dialog, "mDistanceProgress"), 40);
        slide(Game.get(dialog, "mSpeedProgress"), 20);
        dialog.findViewById(R.id.iv_play).performClick();
        // 5000 ms leaves time for the drive and for the stop packet that follows it.
        Game.idle(5000);
        int forward = sent("FF 55 08 00 02 81 00 14 00 28 00", 0);
        // Searching from the forward packet's index requires the stop packet to come after it.
        sent("FF 55 08 00 02 66 00 00 00 00 00", forward);

        dialog.findViewById(R.id.iv_sure).performClick();
        MoveData data = (MoveData) node().object;
        // ✓ copies the single speed into both track speeds of the MoveData.
        assertEquals(20, data.leftSpeed);
        assertEquals(20, data.rightSpeed);
        assertEquals(40, data.distance);
    }

    @Test
    public void freeMoveDialogSetsEachTrackWithItsVerticalSeekBar() {
        openProgramScene(true);
        BaseDialog dialog = addNode(0, 3);
        assertTrue(dialog instanceof BaseMoveDialog);
        // The stored speeds asserted below show the mapping: progress 150 gives +50 and 30 gives
        // -70, which is progress minus 100.
        slide(Game.get(dialog, "mLeftVerticalProgress"), 150);
        slide(Game.get(dialog, "mRightVerticalProgress"), 30);
        dialog.findViewById(R.id.iv_play).performClick();
        Game.idle(500);
        // The inner call finds the first track's packet, and the outer search starts there, so the
        // second track's packet must follow it.
        sent("FF 55 07 00 02 3D 00 02 46 00", sent("FF 55 07 00 02 3D 00 01 32 00", 0));

        dialog.findViewById(R.id.iv_sure).performClick();
        MoveData data = (MoveData) node().object;
        assertEquals(50, data.leftSpeed);
        assertEquals(-70, data.rightSpeed);
    }

    @Test
    public void playWithoutACarClosesTheDialogAndOpensConnectScene() {
        // No car is connected, so play can't drive anything; the dialog must close and the game
        // must switch to ConnectScene.
        openProgramScene(false);
        BaseDialog dialog = addNode(0, 2);
        dialog.findViewById(R.id.iv_play).performClick();
        Game.idle(500);
        assertFalse(dialog.isShowing());
        assertTrue(game.scene() instanceof ConnectScene);
    }

    /** J13: the eye ring's dots and hue; play sends the colour, then the 12-dot shape. */
    @Test
    public void j13_eyeRingDialogPlaysColourAndShapeAndStoresEyeData() {
        openProgramScene(true);
        BaseDialog dialog = addNode(2, 0);
        assertTrue(dialog instanceof EyeCircleDialog);
        View ring = dialog.findViewById(R.id.eyecircle);
        // Half the ring's width, so r is the horizontal centre and the radius scale of the ring.
        float r = ring.getWidth() / 2f;
        // The touch lands on the centre line at 4.5/6.5 of r right of centre; with a 260-pixel
        // ring, r is 130 and x is 130 + 90 = 220.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r + 4.5f * r / 6.5f, r, 0);
        ring.dispatchTouchEvent(up); // dot 0 goes off
        slide(Game.get(dialog, "mColorProgressView"), 60);
        dialog.findViewById(R.id.iv_play).performClick();
        Game.idle(500);
        // The colour packet, which holds hue 60 as 3C, must be sent before the shape packet.
        sent("FF 55 06 00 02 68 00 02 AA", sent("FF 55 07 00 02 65 00 3C 64 1E", 0));

        dialog.findViewById(R.id.iv_sure).performClick();
        EyeData data = (EyeData) node().object;
        assertEquals(60, data.colorH);
        // The tapped dot is stored as 0, and dot 2, left alone, still reads 1.
        assertEquals(0, data.eyes[0]);
        assertEquals(1, data.eyes[2]);
    }

    @Test
    public void ledModeNodeOpensColorDialogThatStoresAndPlaysItsHue() {
        openProgramScene(true);
        BaseDialog dialog = addNode(2, 1);
        assertTrue(dialog instanceof ColorDialog);
        slide(Game.get(dialog, "mColorProgressView"), 30);
        dialog.findViewById(R.id.iv_play).performClick();
        Game.idle(500);
        sent("FF 55 09 00 02 64 00 01 02 1E 64 1E", 0);

        dialog.findViewById(R.id.iv_sure).performClick();
        assertEquals(30, ((EyeData) node().object).colorH);
    }

    /** J14: a note node's SoundDialog offers six beats; ✓ stores the one picked. */
    @Test
    public void j14_soundDialogStoresTheChosenBeat() {
        openProgramScene(false);
        // No car is needed, because only ✓ is exercised here.
        BaseDialog dialog = addNode(4, 3);
        assertTrue(dialog instanceof SoundDialog);
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        assertEquals(6, list.getAdapter().getItemCount());
        // Selects the fifth of the six beats; the stored beat equals this index.
        Game.pick(dialog, 4);
        dialog.findViewById(R.id.iv_sure).performClick();
        assertEquals(4, ((SoundData) node().object).beat);
    }

    /** Shows a confirmed dialog again, for another node, as a reused dialog is. */
    private static void reopen(BaseDialog dialog, Entity node) {
        // The entity is set before show, so the dialog is shown bound to the other node.
        dialog.setEntity(node);
        dialog.show();
        // 100 ms of idle time lets work queued by show run before the test slides anything.
        Game.idle(100);
    }

    private NodeEntity anotherNode(int menu, int type) {
        // Placed at (900, 300), clear of the node at (600, 450).
        NodeEntity node = game.addNode(menu, type, 900, 300);
        // Closes the dialog the new node opened, so that the reused dialog is the one the test
        // drives.
        ShadowDialog.getLatestDialog().dismiss();
        return node;
    }

    @Test
    public void reusedFreeMoveDialogLeavesTheFirstNodesMove() {
        openProgramScene(false);
        BaseDialog dialog = addNode(0, 3);
        slide(Game.get(dialog, "mLeftVerticalProgress"), 150);
        dialog.findViewById(R.id.iv_sure).performClick();
        MoveData first = (MoveData) node().object;
        reopen(dialog, anotherNode(0, 3));
        slide(Game.get(dialog, "mLeftVerticalProgress"), 30);
        dialog.findViewById(R.id.iv_sure).performClick();
        // Progress 150 stored 50 for the first node; the second confirm with 30 must leave that
        // object untouched.
        assertEquals(50, first.leftSpeed);
    }

    @Test
    public void reusedColorDialogLeavesTheFirstNodesHue() {
        openProgramScene(false);
        BaseDialog dialog = addNode(2, 1);
        slide(Game.get(dialog, "mColorProgressView"), 30);
        dialog.findViewById(R.id.iv_sure).performClick();
        EyeData first = (EyeData) node().object;
        reopen(dialog, anotherNode(2, 1));
        slide(Game.get(dialog, "mColorProgressView"), 90);
        dialog.findViewById(R.id.iv_sure).performClick();
        assertEquals(30, first.colorH);
    }

    @Test
    public void playAfterAConfirmLeavesTheNodesMove() {
        openProgramScene(true);
        BaseDialog dialog = addNode(0, 0);
        slide(Game.get(dialog, "mSpeedProgress"), 20);
        dialog.findViewById(R.id.iv_sure).performClick();
        // Index 1 is the node this test added, since index 0 is the start node.
        reopen(dialog, scene.getProgramManager().getNodeEntities().get(1));
        slide(Game.get(dialog, "mSpeedProgress"), 60);
        dialog.findViewById(R.id.iv_play).performClick();
        Game.idle(500);
        // Play with 60 must not write into the stored move, which keeps the 20 that ✓ saved.
        assertEquals(20, ((MoveData) node().object).leftSpeed);
    }

    /** Holds a stepper's + until it stops at its end, lifts, then slides to {@code value}: the value stays. */
    private static void holdPlusToEndThenSlide(Object progress, int value) {
        // The + button lives inside the widget's own view, held in mView.
        View plus = Game.<View>get(progress, "mView").findViewById(R.id.add);
        SeekBar bar = Game.get(progress, "mSeekBar");
        // Starting two steps below the maximum lets a held + reach the end within the 1500 ms
        // hold.
        bar.setProgress(bar.getMax() - 2);
        long t = SystemClock.uptimeMillis();
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Game.idle(1500);
        assertEquals(bar.getMax(), bar.getProgress());
        // The lift carries an event time 1500 ms after the press, matching the idled hold.
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        bar.setProgress(value);
        // If repeating went on after the lift, this idle would move the bar off value and fail the
        // next assert.
        Game.idle(500);
        assertEquals(value, bar.getProgress());
    }

    @Test
    public void horizontalStepperHeldToItsEndStopsRepeating() {
        openProgramScene(false);
        // The speed stepper of a forward node's dialog.
        holdPlusToEndThenSlide(Game.get(addNode(0, 0), "mSpeedProgress"), 50);
    }

    @Test
    public void verticalStepperHeldToItsEndStopsRepeating() {
        openProgramScene(false);
        // The left track's vertical stepper of a free-move node's dialog.
        holdPlusToEndThenSlide(Game.get(addNode(0, 3), "mLeftVerticalProgress"), 120);
    }

    /** A wait of 2.5 s reopened and confirmed untouched stays 2.5 s. */
    @Test
    public void conditionDialogKeepsTheTenthsOfAWait() {
        openProgramScene(false);
        NodeEntity start = scene.getProgramManager().getNodeEntities().get(0);
        // Linking the start node to a new node opens a ConditionDialog for the link.
        game.link(start, game.addNode(0, 4, 900, 300));
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        // Item 3 is the wait condition, which takes whole seconds and tenths from two pickers.
        Game.pick(dialog, 3);
        ((NumberPicker) dialog.findViewById(R.id.np_time1)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.np_time2)).setValue(5);
        dialog.findViewById(R.id.iv_sure).performClick();
        Game.idle(100);
        ActvionNodeEntity marker = start.getAllActionNodeEntity().get(0);
        game.tap(marker.getSprite());
        // Confirming the reopened dialog untouched must keep the 2 s + 0.5 s = 2.5 s wait rather
        // than round it.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_sure).performClick();
        assertEquals(2.5f, marker.getData().value, 0.001);
    }

    @Test
    public void conditionDialogShownAgainWithFewerDisabledItemsEnablesThem() {
        openProgramScene(false);
        NodeEntity start = scene.getProgramManager().getNodeEntities().get(0), node = game.addNode(0, 4, 900, 300);
        game.link(start, node);
        // The first link is confirmed with its default condition, type 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_sure).performClick();
        game.link(start, node);
        ConditionDialog dialog = (ConditionDialog) ShadowDialog.getLatestDialog();
        List<ConditionDate> items = Game.get(dialog, "mConditionDates");
        // The second link's dialog greys item 0, the type its sibling already holds.
        assertTrue(items.get(0).isDisable());
        dialog.dismiss();
        // With the disabled list emptied, showing again must re-enable item 0 in the same
        // ConditionDate list.
        dialog.setDisableItems(new ArrayList<Integer>());
        reopen(dialog, start.getAllActionNodeEntity().get(1));
        assertFalse(items.get(0).isDisable());
    }

    /** A tap on a dot of a ring whose eyes are not set yet (the dialog posts them) does nothing. */
    @Test
    public void eyeRingTappedBeforeItsEyesAreSetIgnoresTheTap() {
        // Built directly rather than through a dialog, so its eyes are never set.
        EyeCircle ring = new EyeCircle(RuntimeEnvironment.getApplication());
        ring.measure(View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY));
        // x = 130 + 90 hits dot 0, as in j13 with r = 130; the tap must be consumed and must not
        // throw.
        assertTrue(ring.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130 + 90, 130, 0)));
    }
}
