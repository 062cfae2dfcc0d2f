// Stand-in for AndEngine's FontManager: font uploads, inert here.
package org.andengine.opengl.font;

public class FontManager {
}
