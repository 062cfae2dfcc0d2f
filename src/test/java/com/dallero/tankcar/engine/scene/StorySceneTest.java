/*
 * Drives the story mode through the Game harness under Robolectric, as a user would. It taps
 * chapter and level sprites, adds and links program nodes, confirms dialogs and runs the program.
 * It then checks chapter and level progress, the dialogs shown, the scene reached and the packets
 * written to the car. Each test first calls toTasks to build a fresh Game, then taps a chapter,
 * then calls openLevel, which sets story; the sure and play helpers act on whatever dialog or
 * story is current at that point.
 */
package com.dallero.tankcar.engine.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.dallero.tankcar.Game;
import com.dallero.tankcar.R;
import com.dallero.tankcar.dialog.BriefDialog;
import com.dallero.tankcar.dialog.ChallengeSuccessDialog;
import com.dallero.tankcar.dialog.LevelSuccessDialog;
import com.dallero.tankcar.dialog.RunFailDialog;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.engine.sprite.ChapterSprite;
import com.dallero.tankcar.engine.sprite.ItemSprite;
import com.dallero.tankcar.engine.sprite.LevelEntity;
import com.dallero.tankcar.engine.ui.TipUI;
import com.dallero.tankcar.model.ConditionDate;
import com.dallero.tankcar.util.SPUtil;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J21 pick a chapter and level, J22 solve a level's steps, J23 the hints panel. */
@RunWith(RobolectricTestRunner.class)
public class StorySceneTest {
    /**
     * Hex form of the forward-drive packet, as game.packets(car) renders what was written to the
     * car.
     */
    private static final String FORWARD = "FF 55 08 00 02 81 00 32 00 64 00";
    private Game game;
    private Game.Car car;
    private StoryScene story;

    @Test
    public void firstLevelPlayedThroughBothStepsUnlocksTheSecond() {
        // Passing true connects a car, so car is non-null and play can clear its written packets.
        toTasks(true);
        // chapterTip gives "" for a hidden tip, so at the start the first chapter shows 0 of 2
        // levels done and the second chapter has no tip.
        assertEquals("0/2", chapterTip(0).substring(0, 3));
        assertEquals("", chapterTip(1));
        game.tap(Game.<IEntity>get(chapters().get(0), "mSprite"));
        List<LevelEntity> levels = game.get("levelEntities");
        // The second level is still locked, so tapping it must leave the level chooser open rather
        // than open a StoryScene.
        assertFalse(levels.get(1).clickAble);
        game.tap(levels.get(1).mBgSprite);
        Game.idle(1000);
        assertTrue(game.scene() instanceof LevelChooseScene);
        openLevel(0);
        List<String> palette = new ArrayList<>();
        // Only visible items of menu 0 are collected, so the palette shows which node types this
        // step offers: here tag 0 alone.
        for (ItemSprite item : Game.<List<ItemSprite>>get(story.getProgramBottomMenuEntity(), "mMenuItemSprites"))
            if (item.getMenu() == 0 && item.isVisible()) palette.add("" + item.getTag());
        assertEquals(List.of("0"), palette);

        NodeEntity start = story.getProgramManager().getNodeEntities().get(0);
        // Adding a node opens a dialog, and sure closes it; the next sure confirms the condition
        // dialog that link opens.
        NodeEntity a = game.addNode(0, 0, 600, 450);
        sure();
        game.link(start, a);
        sure();
        play(8000);
        assertTrue(game.packets(car).contains(FORWARD));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChallengeSuccessDialog);
        // Finishing the first step advances the chapter manager to step id 1 and shows
        // ChallengeSuccessDialog instead of a level success.
        assertEquals(1, game.activity.getChapterManager().getStep().getId());

        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        NodeEntity b = game.addNode(0, 4, 900, 450);
        game.link(a, b);
        // Index 3 is the condition that ProgramDataManagerTest names WAIT.
        Game.pick(ShadowDialog.getLatestDialog(), 3);
        sure();
        play(12000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LevelSuccessDialog);
        // Completing both steps records a progress of 1, which unlocks the next level.
        assertEquals(1, game.activity.getChapterManager().getProgress());

        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Game.idle(1000);
        assertEquals(1, game.activity.getChapterManager().getLevel().getId());
        // The next level starts with only the start node, so the earlier nodes were cleared.
        assertEquals(1, story.getProgramManager().getNodeEntities().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BriefDialog);

        game.tap(story.mBackSprite);
        Game.idle(500);
        // Going back reads levelEntities again, and the second level is now clickable.
        assertTrue(game.<List<LevelEntity>>get("levelEntities").get(1).clickAble);
        game.tap(((BaseScene) game.scene()).mBackSprite);
        Game.idle(500);
        // Back at the chapters, the first chapter's tip counts the finished level: 1 of 2.
        assertEquals("1/2", chapterTip(0).substring(0, 3));
    }

    @Test
    public void pullTabShowsTheStepHintsAndClosingGivesTouchesBack() {
        // No car is connected here, so tapping play with the hints closed leads to ConnectScene,
        // as the end of this test checks.
        toTasks(false);
        game.tap(Game.<IEntity>get(chapters().get(0), "mSprite"));
        openLevel(0);
        TipUI tip = Game.get(story, "mTipUI");
        IEntity pull = Game.get(story.getPromgramTopEntity(), "mPullSprite");
        IEntity play = Game.get(story.getProgramBottomEntity(), "mStartButton");

        game.tap(pull);
        Game.idle(1000);
        assertEquals(game.activity.getChapterManager().getStep().getTip(), Game.<Text>get(tip, "mTipText").getText().toString());
        // The hint panel's scroll area holds 4 child entities for this step.
        assertEquals(4, Game.<List<?>>get(Game.get(tip, "mScrollRectangle"), "mChildren").size());
        assertFalse(pull.isVisible());
        // While the hints panel is open, the pull tab is hidden and a tap on play only closes the
        // panel; the scene stays StoryScene.
        game.tap(play);
        Game.idle(500);
        assertTrue(pull.isVisible());
        assertTrue(game.scene() instanceof StoryScene);

        game.tap(pull);
        Game.idle(1000);
        // Closing with the up sprite also shows the pull tab again, and the next play tap goes on
        // to ConnectScene because no car is connected.
        game.tap(Game.<IEntity>get(tip, "mUpSprite"));
        Game.idle(500);
        assertTrue(pull.isVisible());
        game.tap(play);
        Game.idle(500);
        assertTrue(game.scene() instanceof ConnectScene);
    }

    @Test
    public void linkTheStepDoesNotListIsRefusedAndWrongProgramRunsNothing() {
        toTasks(true);
        game.tap(Game.<IEntity>get(chapters().get(0), "mSprite"));
        openLevel(0);
        NodeEntity start = story.getProgramManager().getNodeEntities().get(0);
        NodeEntity a = game.addNode(0, 0, 600, 450);
        sure();
        // The link is drawn into the start node, which this step refuses, so node a gets no curve.
        game.link(a, start);
        assertTrue(a.getCurveEntities().isEmpty());

        // The start node has no outgoing link, so the run fails at once with RunFailDialog. That
        // dialog closes itself within 6 s, leaves playing mode and never sends FORWARD.
        play(500);
        Dialog fail = ShadowDialog.getLatestDialog();
        assertTrue(fail instanceof RunFailDialog);
        Game.idle(6000);
        assertFalse(fail.isShowing());
        assertFalse(story.isPalyingMode);
        assertFalse(game.packets(car).contains(FORWARD));
    }

    @Test
    public void conditionTheStepDoesNotAllowIsRefusedAndChapterEndReturnsToChapters() {
        // Presetting progress to 1 unlocks the second level of the first chapter, which is also
        // that chapter's last level.
        SPUtil.putInt(RuntimeEnvironment.getApplication(), "progress", 1);
        toTasks(true);
        game.tap(Game.<IEntity>get(chapters().get(0), "mSprite"));
        openLevel(1);
        NodeEntity start = story.getProgramManager().getNodeEntities().get(0);
        NodeEntity c = game.addNode(1, 2, 600, 450);
        NodeEntity d = game.addNode(1, 5, 900, 450);
        game.link(start, c);
        sure();
        game.link(c, d);
        // The condition dialog enables only indices 0 and 3 for this step; every other condition
        // is disabled.
        List<ConditionDate> offered = Game.get(ShadowDialog.getLatestDialog(), "mConditionDates");
        for (int i = 0; i < offered.size(); i++)
            assertEquals("condition " + i, i != 0 && i != 3, offered.get(i).isDisable());
        // Confirming without picking an allowed condition adds no curve from c.
        sure();
        Game.idle(100);
        assertTrue(c.getCurveEntities().isEmpty());

        // Linking again and picking index 3, which is enabled, is accepted.
        game.link(c, d);
        Game.pick(ShadowDialog.getLatestDialog(), 3);
        sure();
        play(8000);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done instanceof LevelSuccessDialog);
        // On the chapter's last level the success dialog also shows its cancel button.
        assertEquals(View.VISIBLE, done.findViewById(R.id.cancel).getVisibility());
        // Finishing the chapter sets progress to 100.
        assertEquals(100, game.activity.getChapterManager().getProgress());
        done.findViewById(R.id.sure).performClick();
        Game.idle(500);
        // Confirming returns to the chapter list, where the second chapter now shows 0 of 1.
        assertTrue(game.scene() instanceof TaskScene);
        assertEquals("0/1", chapterTip(1).substring(0, 3));
    }

    private void toTasks(boolean connect) {
        // Each test builds its own Game; open enters through mTaskSprite and returns the car,
        // which play treats as possibly null.
        game = new Game();
        car = game.open("mTaskSprite", connect);
    }

    private List<ChapterSprite> chapters() {
        return game.get("chapterSprites");
    }

    private String chapterTip(int chapter) {
        Text text = Game.get(chapters().get(chapter), "tipText");
        // A hidden tip reads as "", so callers can tell a locked chapter from one showing a count.
        return text.isVisible() ? text.getText().toString() : "";
    }

    private void openLevel(int level) {
        game.tap(game.<List<LevelEntity>>get("levelEntities").get(level).mBgSprite);
        Game.idle(1000);
        story = (StoryScene) game.scene();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BriefDialog);
        // Every level opens with a BriefDialog, and clicking its mView dismisses it so that
        // program entities can be tapped.
        Game.<View>get(ShadowDialog.getLatestDialog(), "mView").performClick();
    }

    private void sure() {
        // Confirms whichever dialog is latest with its iv_sure view, then idles 100 ms so the
        // engine applies the result.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_sure).performClick();
        Game.idle(100);
    }

    private void play(long ms) {
        // Clearing the written packets first makes game.packets(car) show only what this run
        // sends.
        if (car != null) car.written.clear();
        game.tap(Game.<IEntity>get(story.getProgramBottomEntity(), "mStartButton"));
        Game.idle(ms);
    }

    /** On a device the engine's update thread takes touches, so a level tap's runnable waits for the UI thread. */
    @Test
    public void levelTapFollowedByATouchOnAnEmptySpotStillOpensTheLevel() throws InterruptedException {
        toTasks(false);
        game.tap(Game.<IEntity>get(chapters().get(0), "mSprite"));
        float[] c = game.centre(game.<List<LevelEntity>>get("levelEntities").get(0).mBgSprite);
        game.touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        // The UP is sent from a second thread, as the engine's update thread would send it; join
        // makes sure it is delivered before the next touch.
        Thread update = new Thread(() -> game.touch(MotionEvent.ACTION_UP, c[0], c[1]));
        update.start();
        update.join();
        // This touch lands at (60, 60), on no entity; the level tap must still open the StoryScene
        // once idling runs its queued work.
        game.touch(MotionEvent.ACTION_DOWN, 60, 60);
        game.touch(MotionEvent.ACTION_UP, 60, 60);
        Game.idle(1000);
        assertTrue(game.scene() instanceof StoryScene);
    }
}
