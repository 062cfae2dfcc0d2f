// Stand-in for AndEngine's IGameInterface: the game's engine setup callback.
package org.andengine.ui;

import org.andengine.engine.options.EngineOptions;

public interface IGameInterface {
    EngineOptions onCreateEngineOptions();
}
