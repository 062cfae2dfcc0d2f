// Stand-in for AndEngine's IFont: the metrics Text lays out with.
package org.andengine.opengl.font;

public interface IFont {
    float getLineHeight();

    float getLetterAdvance(char pCharacter);
}
