// Stand-in for AndEngine's IRendererListener: told about the GL surface, which does not exist here.
package org.andengine.opengl.view;

public interface IRendererListener {
}
