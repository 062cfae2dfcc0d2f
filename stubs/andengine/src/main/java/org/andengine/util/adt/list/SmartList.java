// Stand-in for AndEngine's SmartList: an ArrayList.
package org.andengine.util.adt.list;

import java.util.ArrayList;

public class SmartList<T> extends ArrayList<T> {
}
