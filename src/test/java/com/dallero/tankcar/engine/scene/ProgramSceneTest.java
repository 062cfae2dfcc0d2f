/*
 * Builds programs in ProgramScene through Robolectric with no car connected. Each test starts from
 * a node list that holds only the start node, at index 0 with id 0. Nodes are dragged from the
 * bottom palette or added at a point with addNode, which dismisses the dialog they open. Nodes and
 * condition markers are deleted by drop onto the bin, and start is linked to other nodes with
 * game.link. The tests cover palette tabs, moving, deleting and clearing, condition choice and
 * reopening, pinch zoom and panning, refused links, the three-conditions-per-link rule with
 * distinct types, and the single special node.
 */
package com.dallero.tankcar.engine.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.dallero.tankcar.Game;
import com.dallero.tankcar.R;
import com.dallero.tankcar.dialog.ConditionDialog;
import com.dallero.tankcar.dialog.SimpleMoveDialog;
import com.dallero.tankcar.engine.rectangle.ActvionNodeEntity;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.engine.rectangle.ProgramEntity;
import com.dallero.tankcar.engine.sprite.ItemSprite;
import com.dallero.tankcar.model.ActionData;
import com.dallero.tankcar.model.ConditionDate;
import com.shawnlin.numberpicker.NumberPicker;

import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J10, J11, J15: building a program in the free-programming ProgramScene. */
@RunWith(RobolectricTestRunner.class)
public class ProgramSceneTest {
    private Game game;
    private ProgramScene scene;

    @Before
    public void openProgramScene() {
        game = new Game();
        game.open("mProgramSprite", false);
        scene = (ProgramScene) game.scene();
    }

    private List<NodeEntity> nodes() {
        return scene.getProgramManager().getNodeEntities();
    }

    /** Adds a node and closes the dialog it opens. */
    private NodeEntity addNode(int menu, int type, float x, float y) {
        NodeEntity node = game.addNode(menu, type, x, y);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Adding a special node opens no dialog, so the latest dialog can be null.
        if (dialog != null) dialog.dismiss();
        return node;
    }

    /** Presses, moves a pixel (the game takes the first move as the drag's origin), then moves to the target and lifts. */
    private void drop(float[] from, float[] to) {
        game.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        game.touch(MotionEvent.ACTION_MOVE, from[0] + 1, from[1]);
        game.touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
        game.touch(MotionEvent.ACTION_UP, to[0], to[1]);
        Game.idle(100);
    }

    private float[] bin() {
        // The bin is the delete button of the bottom entity.
        return game.centre(scene.getProgramBottomEntity().getDeleteButton());
    }

    private List<ConditionDate> conditions(ConditionDialog dialog) {
        return Game.get(dialog, "mConditionDates");
    }

    /** J10: five tabs; an item dragged out becomes a node and opens its dialog; the bin deletes; holding it clears. */
    @Test
    public void j10_nodesAreAddedMovedDeletedAndCleared() {
        Text[] tabs = Game.get(scene.getProgramBottomMenuEntity(), "mMenuTexts");
        for (int i = 0; i < 5; i++)
            assertEquals(game.activity.getString(R.string.string_12 + i), tabs[i].getText().toString());

        float[] c = game.centre(game.item(0, 0));
        // Dragging palette item (0, 0) onto the canvas creates node 1 and opens its
        // SimpleMoveDialog.
        game.drag(c[0], c[1], 600, 450);
        assertEquals(2, nodes().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SimpleMoveDialog);
        ShadowDialog.getLatestDialog().dismiss();
        NodeEntity node = nodes().get(1);
        assertEquals(0, node.getData().character);

        addNode(1, 2, 900, 450);
        // A drag that starts on the first node moves it without adding a node; the count stays 3.
        game.drag(600, 450, 800, 300);
        assertEquals(3, nodes().size());
        assertTrue(game.centre(node.getBaseSprite())[0] > 750);
        drop(new float[]{800, 300}, bin());
        assertEquals(2, nodes().size());
        assertFalse(nodes().contains(node));

        float[] bin = bin();
        game.touch(MotionEvent.ACTION_DOWN, bin[0], bin[1]);
        // Holding the bin for 1500 ms clears every node but start, which keeps id 0.
        Game.idle(1500);
        game.touch(MotionEvent.ACTION_UP, bin[0], bin[1]);
        Game.idle(100);
        assertEquals(1, nodes().size());
        assertEquals(0, nodes().get(0).getData().id);
    }

    /** J11: a link opens ConditionDialog; WAIT takes seconds and tenths; the marker reopens it. */
    @Test
    public void j11_linkGetsAConditionChosenInTheDialog() {
        NodeEntity start = nodes().get(0), node = addNode(0, 4, 600, 450);
        game.link(start, node);
        ConditionDialog dialog = (ConditionDialog) ShadowDialog.getLatestDialog();
        // A link's dialog always lists seven conditions.
        assertEquals(7, conditions(dialog).size());
        ActvionNodeEntity marker = start.getAllActionNodeEntity().get(0);
        assertEquals(0, marker.getData().type);
        // The marker exists as soon as the link is drawn: type 0 with value 3, before anything is
        // chosen.
        assertEquals(3f, marker.getData().value, 0);

        Game.pick(dialog, 3);
        // Only the wait condition shows the time pickers.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_time_picker).getVisibility());
        ((NumberPicker) dialog.findViewById(R.id.np_time1)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.np_time2)).setValue(5);
        dialog.findViewById(R.id.iv_sure).performClick();
        assertEquals(ActionData.CON_WAIT, marker.getData().type);
        assertEquals(2.5f, marker.getData().value, 0.001);
        assertFalse(dialog.isShowing());

        Game.idle(100);
        game.tap(marker.getSprite());
        ConditionDialog again = (ConditionDialog) ShadowDialog.getLatestDialog();
        // Tapping the marker opens a new ConditionDialog instance, not the closed one.
        assertTrue(again != dialog && again.isShowing());
        // The new dialog marks the stored wait, item 3, as selected.
        assertTrue(conditions(again).get(3).isSelect());
    }

    @Test
    public void nodeDroppedOnThePaletteOrOnAnotherNodeIsRemoved() {
        float[] c = game.centre(game.item(0, 1));
        // A drop only 150 units right still lies over the palette, so no node is made.
        game.drag(c[0], c[1], c[0] + 150, c[1]);
        NodeEntity node = addNode(0, 1, 600, 450);
        float[] n = game.centre(node.getBaseSprite());
        c = game.centre(game.item(2, 1));
        // An item dropped 10 units right of a node's centre lands on that node and is removed.
        game.drag(c[0], c[1], n[0] + 10, n[1]);
        assertEquals(2, nodes().size());
        // The count of 2 is start plus node; node keeps its index.
        assertSame(node, nodes().get(1));
    }

    @Test
    public void startNodeSurvivesTheBinAndAMoveOntoAnotherNodeGoesBack() {
        NodeEntity start = nodes().get(0), node = addNode(0, 1, 600, 450);
        float[] s = game.centre(start.getBaseSprite()), n = game.centre(node.getBaseSprite());
        // Start can't be deleted and returns to within a unit of its old x.
        drop(s, bin());
        assertEquals(2, nodes().size());
        assertEquals(s[0], game.centre(start.getBaseSprite())[0], 1);

        // A node dragged onto start returns to where it was.
        game.drag(n[0], n[1], s[0] + 20, s[1]);
        assertEquals(n[0], game.centre(node.getBaseSprite())[0], 1);
    }

    private void pinch(int action, float x0, float x1) {
        View view = game.activity.mRenderSurfaceView;
        // k turns 1334-wide game units into view pixels; both fingers sit 300 units above the
        // bottom.
        float k = view.getWidth() / 1334f, y = view.getHeight() - 300 * k;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = (i == 0 ? x0 : x1) * k;
            coords[i].y = y;
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Game.idle(20);
    }

    @Test
    public void pinchZoomsWithinItsLimitsAndDraggingTheBackgroundPans() {
        ProgramEntity layer = scene.getProgramEntity();
        game.touch(MotionEvent.ACTION_DOWN, 600, 300);
        // The second pointer goes down 100 units from the first; its index is shifted into the
        // action.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600, 700);
        pinch(MotionEvent.ACTION_MOVE, 400, 900);
        // The fingers move to 500 units apart, five times their starting distance.
        assertEquals(5 * 1334 / 1080f, layer.getScaleX(), 0.01);
        pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 900);
        game.touch(MotionEvent.ACTION_UP, 400, 300);
        // After both lifts the scale settles at MAX_ZOOM.
        assertEquals(scene.MAX_ZOOM, layer.getScaleX(), 0);

        float x = layer.getContentEntity().getX();
        // A 200-unit drag on empty background must pan the content more than 90 units.
        game.drag(700, 300, 900, 300);
        Game.idle(1000);
        assertTrue(layer.getContentEntity().getX() > x + 90);
    }

    @Test
    public void noLinkToItselfOrToTheSpecialNode() {
        NodeEntity start = nodes().get(0), special = addNode(3, 1, 600, 450);
        // Linking to the special node and linking start to itself must both be refused.
        game.link(start, special);
        game.link(start, start);
        assertEquals(0, start.getCurveEntities().size());
        // No dialog at all, including from adding the special node.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** At most Config.MAX_ACTION conditions a link; each new one skips its siblings' types, which are greyed. */
    @Test
    public void aLinkHoldsThreeConditionsOfDistinctTypesAndTheBinFreesOne() {
        NodeEntity start = nodes().get(0), node = addNode(0, 4, 600, 450);
        // The fourth attempt is refused, so only the first three confirm a dialog.
        for (int i = 0; i < 4; i++) {
            game.link(start, node);
            ConditionDialog dialog = (ConditionDialog) ShadowDialog.getLatestDialog();
            if (i < 3) {
                // On attempt i the types below i are greyed, so each new condition takes the
                // lowest free type.
                for (int t = 0; t < 7; t++) assertEquals(t < i, conditions(dialog).get(t).isDisable());
                dialog.findViewById(R.id.iv_sure).performClick();
            }
        }
        Game.idle(2000); // the refused link's handle springs back
        List<ActvionNodeEntity> markers = start.getCurveEntities().get(0).getActionNodes();
        assertEquals(3, markers.size());
        // Types 0, 1 and 2, in the order they were added.
        for (int i = 0; i < 3; i++) assertEquals(i, markers.get(i).getData().type);

        float[] m = game.centre(markers.get(1).getSprite());
        // Deleting the middle marker, type 1, frees that type.
        drop(m, bin());
        assertEquals(2, markers.size());
        game.link(start, node);
        assertEquals(3, markers.size());
        // The next link takes the freed type 1 and is appended at the end, at index 2.
        assertEquals(1, markers.get(2).getData().type);
    }

    /** J15: one special node at most; its links offer only the button and obstacle conditions. */
    @Test
    public void j15_specialNodeIsSingleAndItsLinksTakeOnlyButtonOrObstacle() {
        NodeEntity special = addNode(3, 1, 600, 450), node = addNode(0, 4, 900, 450);
        ItemSprite paletteItem = game.item(3, 1);
        // While a special node exists its palette item is disabled, and dragging it adds nothing.
        assertFalse(paletteItem.getEnable());
        float[] c = game.centre(paletteItem);
        game.drag(c[0], c[1], 600, 250);
        // The three are start, special and node.
        assertEquals(3, nodes().size());

        game.link(special, node);
        ConditionDialog dialog = (ConditionDialog) ShadowDialog.getLatestDialog();
        for (int t = 0; t < 7; t++)
            assertEquals(t != 2 && t != 5, conditions(dialog).get(t).isDisable());
        // Its marker starts at CON_DOWNBTN instead of type 0.
        assertEquals(ActionData.CON_DOWNBTN, special.getAllActionNodeEntity().get(0).getData().type);
        dialog.dismiss();

        drop(game.centre(special.getBaseSprite()), bin());
        // Deleting the special node enables its palette item again.
        assertTrue(paletteItem.getEnable());
    }

    /** A node dropped on the bin takes no more touches where its sprites were left. */
    @Test
    public void aDeletedNodeTakesNoMoreTouches() {
        NodeEntity node = addNode(0, 1, 600, 450);
        drop(game.centre(node.getBaseSprite()), bin());
        assertEquals(1, nodes().size());
        game.tap(node.getBaseSprite());
        // A tap where the deleted node's sprites were left must not change the scene status from
        // normal.
        assertEquals(ProgramScene.SceneStatus.normal, scene.getStatus());
    }
}
