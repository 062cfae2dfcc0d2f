/*
 * Shows one action of a program graph as a draggable icon with a rotatable arrow, bound to its
 * ActionData and owning CurveEntity. Touching the icon raises it above its siblings. Outside
 * playing mode, the touch also hands the action and its source node to the scene's program manager
 * and switches the scene to action_moving. onClick lowers it again and opens a ConditionDialog on
 * the UI thread with the types of sibling actions disabled. The icon is refreshed through
 * updataIcon when the dialog closes and whenever a type change is forced.
 */
package com.dallero.tankcar.engine.rectangle;

import android.content.DialogInterface;

import com.dallero.tankcar.R;
import com.dallero.tankcar.dialog.ConditionDialog;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.engine.sprite.TouchSprite;
import com.dallero.tankcar.model.ActionData;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;

public class ActvionNodeEntity extends Entity {

	private boolean hasMoved;
	private TouchSprite mSprite;
	private BaseSprite mArrowSprite;
	
	public CurveEntity mCurveEntity;
	private ActionData mActionData;
	private ActionStatus mStatus = ActionStatus.normal;
	public ProgramScene mScene;

	public enum ActionStatus {
		normal, moving
	}

	public ActvionNodeEntity(ProgramScene scene, ActionData data,
			CurveEntity entity) {
		super();
		mScene = scene;
		mActionData = data;
		mCurveEntity = entity;
		initSprite();
	}

	private void initSprite() {
		mSprite = new TouchSprite(mScene.mActivity, 0, 0,
				mScene.getTextureRegion("condit_1.png"));
		mArrowSprite = new BaseSprite(mScene.mActivity, 0, 0, 
				mScene.getTextureRegion("trigger_min.png"));
		// Places the arrow 5 units beyond the icon's half height, so it starts just past the
		// icon's edge.
		mArrowSprite.setPosition(0,mSprite.getHeight()/2+5);

		mArrowSprite.setRotationCenterX(0.5f );
		// Rotation centres are fractions of the sprite's size, so 6 / height keeps the pivot 6
		// units along the arrow's height at its horizontal middle, whatever the texture size.
		mArrowSprite.setRotationCenterY(6.0f / mArrowSprite.getHeight());
		attachChild(mSprite);
		attachChild(mArrowSprite);

		mSprite.setOnTouchSpriteListener(listener);
		mScene.registerTouchArea(mSprite);
	}

	public void setRotation(float rotion) {
		mArrowSprite.setRotation(rotion);
	}

	public void setMoved(boolean value) {
		hasMoved = value;
	}
	
	public boolean getMoved() {
		return hasMoved;
	}

	public void onClick() {
		setStatus( ActionStatus.normal);
		// Android dialogs must be built on the UI thread, so the whole dialog setup is posted
		// there instead of running on the calling thread.
		mScene.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ConditionDialog dialog = new ConditionDialog(mScene.mActivity,
						R.style.Dialog, 7);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						updataIcon(getData().type);
					}
				});
				ArrayList<Integer> disItems = new ArrayList<Integer>();

				ArrayList<ActvionNodeEntity> entitys = mCurveEntity
						.getParentNodeEntity().getAllActionNodeEntity();

				// types already used by sibling actions are disabled, except type 6
				for (ActvionNodeEntity entity : entitys) {
					if (!entity.equals(ActvionNodeEntity.this)) {
						int type = entity.getData().type;
						if (type != 6) {
							disItems.add(type);
						}
					}
				}

				// When the parent node's data has character 3 and type 1, types 0, 1, 3, 4 and 6
				// are disabled on top of the sibling ones. Repeats in the list do no harm, since
				// it is only queried with contains.
				if(mCurveEntity.getParentNodeEntity()!=null&&
					mCurveEntity.getParentNodeEntity().getData().character == 3 &&
					mCurveEntity.getParentNodeEntity().getData().type == 1){
					disItems.add(0); 
					disItems.add(1);
					disItems.add(3);
					disItems.add(4);
					disItems.add(6);
				}
				
				// if the current type is disabled, switch to the first free one
				if (disItems.contains(getData().type)) {
					// Picks the lowest type in 0..10 that is not disabled. If all eleven are
					// disabled, the type stays as it is.
					for (int i = 0; i <= 10; i++) {
						// Example: a sibling holds type 2 and this action also holds 2, so the
						// list is [2]; 0 is free and becomes the new type.
						if (!disItems.contains(i)) {
							getData().type = i;
							updataIcon(i);
							break;
						}
					}
				}

				dialog.setDisableItems(disItems);
				dialog.setEntity(ActvionNodeEntity.this);
				dialog.show();
			}
		});
		
	}

	public void updataIcon(int type) {

		// Types outside 0..6 leave the current texture unchanged.
		switch (type) {
		case 0:
			mSprite.setTextureRegion(mScene.getTextureRegion("condit_1auto.png"));
			break;
		case 1:
			mSprite.setTextureRegion(mScene.getTextureRegion("condit_2now.png"));
			break;
		case 2:
			mSprite.setTextureRegion(mScene.getTextureRegion("condit_3downbtn.png"));
			break;
		case 3:
			mSprite.setTextureRegion(mScene.getTextureRegion("condit_5weit.png"));
			break;
		case 4:
			mSprite.setTextureRegion(mScene.getTextureRegion("condit_6weitrandom.png"));
			break;
		case 5:
			mSprite.setTextureRegion(mScene.getTextureRegion("condit_7obs.png"));
			break;
		case 6:
			mSprite.setTextureRegion(mScene.getTextureRegion("condit_8link.png"));
			break;
		}

	}

	public void setStatus(ActionStatus status) {
		IEntity parent = getParent();
		if (parent != null) {
			mStatus = status;
			switch (status) {
			case normal:
				// Z index 8 returns a resting action to its normal layer, and 20 lifts a dragged
				// one above the others. sortChildren is what makes the new index affect draw
				// order.
				setZIndex(8);
				parent.sortChildren();
				break;
			case moving:
				setZIndex(20);
				parent.sortChildren();
				break;
			}
		}
	}

	TouchSprite.OnTouchSpriteListener listener = new TouchSprite.OnTouchSpriteListener() {

		@Override
		public void onTouch() {
			// While the scene is in playing mode, touches are ignored and the action cannot be
			// moved.
			if(!mScene.isPalyingMode){
			setStatus(ActionStatus.moving);
			setMoved(false);
			// Only the first touch of a drag hands this action, and its source node found by
			// fromNodeId, to the program manager. Later touches while the scene is already
			// action_moving leave that selection as it is.
			if (mScene.getStatus() != ProgramScene.SceneStatus.action_moving) {

				NodeEntity nodeEntity = mScene.getProgramManager()
						.getNodeEntityById(mActionData.fromNodeId);
				mScene.getProgramManager().setNodeEntity(nodeEntity);
				mScene.getProgramManager().setActtionNode(
						ActvionNodeEntity.this);
				mScene.setStatus(ProgramScene.SceneStatus.action_moving);
			}
			}
		}

		@Override
		public void onDisableTouch() {
		}
	};

	public TouchSprite getSprite() {
		return mSprite;
	}

	public ActionData getData() {
		return mActionData;
	}
	

}
