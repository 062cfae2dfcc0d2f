// Stand-in for AndEngine's SoundManager: sound output, inert here.
package org.andengine.audio.sound;

public class SoundManager {
}
