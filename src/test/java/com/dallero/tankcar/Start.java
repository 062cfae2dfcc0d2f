package com.dallero.tankcar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallero.tankcar.activity.GameActivity;

import org.andengine.entity.scene.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (see README): launches GameActivity in Robolectric, its host, runs the engine for
 * -Dseconds (default 5) of main-looper time and prints each scene the engine shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        long seconds = Long.getLong("seconds", 5);
        Scene shown = null;
        for (long ms = 0; ms <= seconds * 1000; ms += 100) {
            Scene scene = activity.getEngine().getScene();
            if (scene != shown) {
                System.out.printf("%6d ms  %s%n", ms, scene == null ? "no scene" : scene.getClass().getSimpleName());
                shown = scene;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
