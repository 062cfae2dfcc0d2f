// Stand-in for AndEngine's ZIndexSorter: stable ascending sort of entities by z-index.
package org.andengine.entity;

import java.util.Comparator;
import java.util.List;

public class ZIndexSorter {
    private static final ZIndexSorter INSTANCE = new ZIndexSorter();

    public static ZIndexSorter getInstance() {
        return INSTANCE;
    }

    public void sort(List<IEntity> pEntities) {
        pEntities.sort(Comparator.comparingInt(IEntity::getZIndex));
    }
}
