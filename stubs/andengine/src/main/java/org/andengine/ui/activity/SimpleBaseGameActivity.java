// Stand-in for AndEngine's SimpleBaseGameActivity: the game supplies its resources and first scene synchronously.
package org.andengine.ui.activity;

public abstract class SimpleBaseGameActivity extends BaseGameActivity {
}
