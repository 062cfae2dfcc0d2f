// Stand-in for AndEngine's SoundFactory: loads a sound from the assets (a missing asset is an IOException).
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class SoundFactory {
    private static String sAssetBasePath = "";

    private SoundFactory() {
    }

    public static void setAssetBasePath(String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    public static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath) throws IOException {
        try (InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath)) {
            // Only checks that the asset opens, and pSoundManager is ignored. Nothing is loaded.
            return new Sound();
        }
    }
}
