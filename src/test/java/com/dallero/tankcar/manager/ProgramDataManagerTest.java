/*
 * Builds programs in the free ProgramScene by adding and linking nodes through the Game harness,
 * runs them on a simulated car and checks what the car receives. The record helper steps the
 * engine in 50 ms slices. It appends each non-query packet to sent and the running clock to at, so
 * both the order of packets and the time between them can be checked. The distance and car.reply
 * helpers inject sensor frames that the running program reacts to. A last test renames the program
 * through EditNameDialog. The fields are reset only by open, so each test calls open first.
 */
package com.dallero.tankcar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dallero.tankcar.Game;
import com.dallero.tankcar.R;
import com.dallero.tankcar.dialog.EditNameDialog;
import com.dallero.tankcar.dialog.RunSuccessDialog;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.engine.scene.ConnectScene;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.shawnlin.numberpicker.NumberPicker;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J16 (run a program on the car) and J17 (name it), built as a user builds them in free ProgramScene. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDataManagerTest {
    /**
     * Positions of conditions in ConditionDialog, as passed to Game.pick.
     */
    private static final int AUTO = 0, BUTTON = 2, WAIT = 3, OBSTACLE = 5, RANDOM_LINK = 6;
    /**
     * Hex forms of the motor and colour commands that the program nodes send.
     */
    private static final String FORWARD = "FF 55 08 00 02 81 00 32 00 64 00", TURN = "FF 55 08 00 02 80 00 64 00 5A 00",
            STOP = "FF 55 08 00 02 66 00 00 00 00 00", RED = "FF 55 09 00 02 64 00 01 05 00 64 1E",
            ORANGE = "FF 55 09 00 02 64 00 01 05 11 64 1E", YELLOW = "FF 55 09 00 02 64 00 01 05 1C 64 1E",
            GREEN = "FF 55 09 00 02 64 00 01 05 38 64 1E";
    private Game game;
    private Game.Car car;
    private ProgramScene scene;
    /**
     * sent and at are parallel lists: a packet and the clock in ms at which record saw it.
     */
    private final List<String> sent = new ArrayList<>();
    private final List<Long> at = new ArrayList<>();
    /**
     * logged is the index of the next packet in car.written still to be scanned; clock keeps
     * growing across record calls.
     */
    private int logged;
    private long clock;

    /** Main → program → the tornado car → free ProgramScene, with the car connected through its link icon. */
    private void open(boolean connect) {
        game = new Game();
        car = game.open("mProgramSprite", connect);
        scene = (ProgramScene) game.scene();
    }

    private NodeEntity start() {
        return scene.getProgramManager().getNodeEntityById(0);
    }

    /** Adds a node and closes its dialog, if any, with ✓. */
    private NodeEntity node(int menu, int type, float x, float y) {
        NodeEntity node = game.addNode(menu, type, x, y);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.findViewById(R.id.iv_sure).performClick();
        return node;
    }

    /** Links two nodes and picks the condition in ConditionDialog, with its wait in seconds. */
    private void link(NodeEntity from, NodeEntity to, int condition, int seconds) {
        game.link(from, to);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Game.pick(dialog, condition);
        ((NumberPicker) dialog.findViewById(R.id.np_time1)).setValue(seconds);
        ((NumberPicker) dialog.findViewById(R.id.np_time2)).setValue(0);
        dialog.findViewById(R.id.iv_sure).performClick();
    }

    private void tapPlayOrStop() {
        game.tap(Game.<IEntity>get(scene.getProgramBottomEntity(), "mStartButton"));
    }

    /** Runs the engine for a while in 50 ms steps, logging each program packet (not the periodic queries) and when it went out. */
    private void record(long ms) {
        // Runs ms/50 + 1 steps, so record(1500) makes 31 steps and advances clock by 1550. Packets
        // are scanned before each idle, so a packet is stamped up to 50 ms after it was written.
        for (long t = 0; t <= ms; t += 50, clock += 50) {
            for (; logged < car.written.size(); logged++) {
                String p = Game.hex(car.written.get(logged));
                // These three prefixes are the periodic sensor queries; skipping them leaves only
                // program output in sent.
                if (p.startsWith("FF 55 04 04") || p.startsWith("FF 55 05 0A") || p.startsWith("FF 55 05 00 02 3C")) continue;
                sent.add(p);
                at.add(clock);
            }
            Game.idle(50);
        }
    }

    /** A distance reply from the car, in cm. */
    private void distance(float cm) {
        // Sends the float's IEEE bits little-endian. For example, 15 cm gives 0x41700000, so the
        // bytes are 00 00 70 41; >>> keeps the top byte unsigned without a mask.
        int f = Float.floatToIntBits(cm);
        car.reply(0xFF, 0x55, 0x04, 0x00, f & 0xff, f >> 8 & 0xff, f >> 16 & 0xff, f >>> 24, 0x0D, 0x0A);
    }

    @Test
    public void threeNodeProgramRunsInOrderAndInTimeThenReturnsToEditing() {
        open(true);
        NodeEntity forward = node(0, 0, 600, 450), turn = node(0, 2, 900, 450);
        link(start(), forward, AUTO, 0);
        link(forward, turn, WAIT, 1);
        // The count before play lets the later subList cover only packets written during the run.
        int queries = car.written.size();
        tapPlayOrStop();
        assertEquals(ProgramScene.SceneStatus.playing, scene.getStatus());
        assertFalse(scene.getProgramBottomMenuEntity().isVisible());
        assertFalse(scene.mBackSprite.isVisible());
        record(10000);

        // The program's forward and turn commands are each followed by a STOP, and one more STOP
        // closes the run.
        assertEquals(Arrays.asList(FORWARD, STOP, TURN, STOP, STOP), sent);
        long[] gaps = {4000, 1000, 2630, 1000}; // distance/speed + 2 s; the wait; 0.007·90° + 2 s; RunSuccessDialog's 1 s
        // A tolerance of 120 ms covers the 50 ms sampling in record and tick timing.
        for (int i = 0; i < gaps.length; i++)
            assertEquals("gap " + i, gaps[i], at.get(i + 1) - at.get(i), 120);
        String all = game.packets(car).subList(queries, car.written.size()).toString();
        // The string ends with ']', so more than 9 pieces means each query occurred at least 9
        // times: the queries kept going during the run.
        assertTrue(all.split("FF 55 04 04 01 01 01").length > 9 && all.split("FF 55 05 0A 01 70 00 01").length > 9);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RunSuccessDialog);
        assertEquals(ProgramScene.SceneStatus.normal, scene.getStatus());
        assertTrue(scene.getProgramBottomMenuEntity().isVisible());

        // Once the car is disconnected, tapping play goes to ConnectScene instead of starting a
        // run.
        car.disconnect();
        Game.idle(200);
        tapPlayOrStop();
        Game.idle(500);
        assertTrue(game.scene() instanceof ConnectScene);
    }

    @Test
    public void obstacleGoesBeforeButtonAndFarReadingClearsIt() {
        open(true);
        NodeEntity a = node(1, 2, 600, 450), b = node(1, 3, 900, 600), c = node(1, 4, 900, 320);
        link(start(), a, AUTO, 0);
        link(a, b, OBSTACLE, 0);
        link(a, c, BUTTON, 0);
        tapPlayOrStop();
        record(1500);
        // A close distance and a button frame both arrive while node a runs; the obstacle link
        // wins, so b's ORANGE is sent.
        distance(15);
        car.reply(0xFF, 0x55, 0x0A, 0x01, 0x01, 0x0D, 0x0A);
        record(3500);
        assertEquals(Arrays.asList(RED, ORANGE, STOP), sent);

        // 30.5 cm does not count as an obstacle, so only the button link fires and c's YELLOW is
        // sent.
        distance(30.5f);
        sent.clear();
        tapPlayOrStop();
        record(1500);
        car.reply(0xFF, 0x55, 0x0A, 0x01, 0x01, 0x0D, 0x0A);
        record(3500);
        assertEquals(Arrays.asList(RED, YELLOW, STOP), sent);
    }

    @Test
    public void randomLinkIsTakenBeforeAutoLink() {
        open(true);
        NodeEntity a = node(1, 2, 600, 450), b = node(1, 3, 900, 600), c = node(1, 4, 900, 320);
        link(start(), a, AUTO, 0);
        link(a, c, AUTO, 0);
        // The random link is added after the auto link and still wins, since ORANGE comes from b.
        link(a, b, RANDOM_LINK, 0);
        tapPlayOrStop();
        record(5000);
        assertEquals(Arrays.asList(RED, ORANGE, STOP), sent);
    }

    @Test
    public void obstacleDuringWaitJumpsToSpecialNodeAndStopEndsTheRun() {
        open(true);
        NodeEntity a = node(1, 2, 600, 450), c = node(1, 4, 900, 450);
        // The special node is not linked from start; its obstacle link to d can still fire at any
        // point in the run.
        NodeEntity special = node(3, 1, 600, 620), d = node(1, 5, 900, 620);
        link(start(), a, AUTO, 0);
        link(a, c, WAIT, 3);
        link(special, d, OBSTACLE, 0);
        tapPlayOrStop();
        record(2500);
        // A reading of 12 cm during a's 3 s wait jumps to d, so GREEN is sent and c is never
        // reached. The later 80 cm reading neither ends the run nor sends a STOP.
        distance(12);
        record(1000);
        distance(80);
        record(4000);
        assertEquals(Arrays.asList(RED, GREEN), sent);
        assertEquals(ProgramScene.SceneStatus.playing, scene.getStatus());

        // Tapping the button while playing stops the run, sends STOP and returns the scene to
        // normal.
        tapPlayOrStop();
        record(300);
        assertEquals(Arrays.asList(RED, GREEN, STOP), sent);
        assertEquals(ProgramScene.SceneStatus.normal, scene.getStatus());
    }

    /** J17: the title bar opens EditNameDialog; ✓ shows the name in the title, or string_63 when it is blank, and keeps name and detail. */
    @Test
    public void titleBarRenamesProgram() {
        // Renaming needs no car, so none is connected.
        open(false);
        Object top = scene.getPromgramTopEntity();
        Text title = Game.get(top, "mSimpleText");
        // A normal name and then a blank one, to cover both ways the title is set.
        for (String name : new String[]{"Square dance", "  "}) {
            game.tap(Game.<IEntity>get(top, "mSimpleSprite"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof EditNameDialog && dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.name_edit)).setText(name);
            ((EditText) dialog.findViewById(R.id.detail_edit)).setText("four turns");
            dialog.findViewById(R.id.iv_sure).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(name.trim().isEmpty() ? game.activity.getString(R.string.string_63) : name, title.getText().toString());
        }
        // The blank name is kept as typed; only the title shows string_63 in its place.
        assertEquals("  ", Game.get(scene, "mName"));
        assertEquals("four turns", Game.get(scene, "mDetail"));
    }
}
