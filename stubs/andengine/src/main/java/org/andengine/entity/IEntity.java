// Stand-in for AndEngine's IEntity: the entity members the game calls through the interface type.
package org.andengine.entity;

import org.andengine.entity.scene.ITouchArea;

public interface IEntity extends ITouchArea {
    void attachChild(IEntity pEntity);

    IEntity getParent();

    boolean isVisible();

    int getZIndex();

    void sortChildren();
}
