// Stand-in for AndEngine's Sound: a loaded sound; play() makes no sound here.
package org.andengine.audio.sound;

public class Sound {
    Sound() {
    }

    public void play() {
    }
}
