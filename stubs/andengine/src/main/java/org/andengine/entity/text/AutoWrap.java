// Stand-in for AndEngine's AutoWrap: how Text breaks lines.
package org.andengine.entity.text;

public enum AutoWrap {
    NONE, LETTERS
}
