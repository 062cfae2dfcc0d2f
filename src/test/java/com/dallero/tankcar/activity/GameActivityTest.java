/*
 * Launches GameActivity through the Game helper and checks the first screen: the main scene with
 * its four menu buttons visible, Back answered with the string_53 toast, and the control button
 * leading to ChooseScene.
 */
package com.dallero.tankcar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dallero.tankcar.Game;
import com.dallero.tankcar.R;
import com.dallero.tankcar.engine.scene.ChooseScene;
import com.dallero.tankcar.engine.scene.MainScene;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** J1: the launch reaches the main menu; its buttons open their scenes; Back asks before it exits. */
    @Test
    public void launchReachesMainMenuAndBackAsksFirst() {
        Game game = new Game();
        assertTrue(game.scene() instanceof MainScene);
        for (String button : new String[]{"mControlerSprite", "mProgramSprite", "mTaskSprite", "mCloudSprite"})
            assertTrue(button, game.<BaseClickSprite>get(button).isVisible());

        // onKeyDown is called on the activity itself, so only the activity's own Back handling is
        // exercised, with no view dispatch.
        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(game.activity.getString(R.string.string_53), ShadowToast.getTextOfLatestToast());

        game.tap(game.<BaseClickSprite>get("mControlerSprite"));
        // Half a second of main-looper time lets any queued scene switch run before the check.
        Game.idle(500);
        assertTrue(game.scene() instanceof ChooseScene);
    }
}
