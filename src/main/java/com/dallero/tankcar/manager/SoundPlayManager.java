/*
 * Loads one click sound in two ways: through the engine's sound manager from assets under sound/,
 * and through a SoundPool from the raw resource. It offers a play method for each.
 */
package com.dallero.tankcar.manager;

import android.media.AudioManager;
import android.media.SoundPool;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.util.debug.Debug;

public class SoundPlayManager {
	GameActivity mActivity;

	public SoundPlayManager(GameActivity activity) {
		mActivity = activity;
		SoundFactory.setAssetBasePath("sound/");
		try {
			mClickSound = SoundFactory.createSoundFromAsset(activity
					.getEngine().getSoundManager(), activity, "click.mp3");
		} catch (IOException e) {
			// A failed load is only logged and leaves mClickSound null, which playClickSound
			// checks for.
			Debug.e(e);
		}
		mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		mClickSoundId = mSoundPool.load(mActivity, R.raw.click, 1);
	}

	public void playClickSound() {
		if (mClickSound != null)
			mClickSound.play();
	}

	public void playAndroidClickSound() {
		// Plays at full left and right volume, with priority 0, no loop and normal rate.
		mSoundPool.play(mClickSoundId, 1, 1, 0, 0, 1);
	}

	private Sound mClickSound;
	private SoundPool mSoundPool;
	private int mClickSoundId;
}
