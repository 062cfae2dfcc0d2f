/*
 * Builds and drives one node of a program-flow editor as an AndEngine entity. The node owns its
 * icon, a highlight circle, a draggable link handle with an invisible touch area, a linking arrow
 * and a spinning run indicator, all as children. Outgoing connections are CurveEntity objects
 * attached to the scene's content entity, and incoming ones are a list of predecessor nodes; both
 * are matched by data id. Touching the icon or the link handle sets this node's status and the
 * scene status and hands the node to the program manager. setStatus then switches child
 * visibility, scale and z-order for each state.
 */
package com.dallero.tankcar.engine.rectangle;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.dialog.BaseMoveDialog;
import com.dallero.tankcar.dialog.ColorDialog;
import com.dallero.tankcar.dialog.EyeCircleDialog;
import com.dallero.tankcar.dialog.SimpleMoveDialog;
import com.dallero.tankcar.dialog.SoundDialog;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.engine.sprite.TouchSprite;
import com.dallero.tankcar.model.ActionData;
import com.dallero.tankcar.model.ProgramData;

import java.util.ArrayList;

import org.andengine.engine.Engine;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.shape.IShape;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.modifier.IModifier;

/**
 * 每个node对应了程序流中的某一步，是CurveEntity的起始点。
 */
public class NodeEntity extends Entity {

	/**
	 * Outgoing curves; setNextNodeEntity reuses an existing curve to the same target id, so adding
	 * through it gives at most one curve per target.
	 */
	private ArrayList<CurveEntity> mCurveEntities;
	/**
	 * Predecessor nodes, kept unique by data id in addPreNodeEntity.
	 */
	private ArrayList<NodeEntity> mPreNodeEnties;

	public ProgramScene mScene;
	private GameActivity mActivity;
	private BaseSprite mCircleSprite;
	
	/**
	 * The constructor never calls setStatus, so the per-state visibility rules apply only after
	 * the first explicit call.
	 */
	public NodeStatus mStatus = NodeStatus.normal;
	public boolean hasMoved;

	private LinkingEntity mLinkingEntity; // 链接箭头
	private TouchSprite mLincNormalSprite; // 链接箭头
	private TouchRectangle mLinkRectangle; // 链接箭头的触摸区
	private TouchSprite mBaseSprite; // base node 节点图标
	private ProgramData mData; // 对应程序流数据
	/**
	 * Last center passed to setCenterPosition; setLinkCenterPosition subtracts it to turn scene
	 * points into node-local ones.
	 */
	private float mCenterX; // 中心位置ｘ，ｙ
	private float mCenterY;

	/**
	 * 程序运行到此处时，显示旋转特效的图标。
	 */
	private BaseSprite mRunSprite1;
	private BaseSprite mRunSprite2;
	/**
	 * Groups both run sprites so one setVisible or setScale call covers the pair.
	 */
	private Entity mRunEntity;

	/**
	 * 节点的状态
	 */
	public enum NodeStatus {
		/**
		 * 基础状态
		 */
		normal,

		/**
		 * 创建时状态
		 */
		creating,

		/**
		 * 创建后节点移动状态
		 */
		moving,

		/**
		 * 链接状态
		 */
		linking,

		/**
		 * 链接状态(其他点处于链接状态)
		 */
		otherlinking,

		/**
		 * 拖走节点时检测可链接状态点
		 */
		linking_check,

		/**
		 * 链接后状态
		 */
		linked,

		/**
		 * 运行状态
		 */
		playing,

		/**
		 * 运行结束状态
		 */
		played
	};

	/**
	 * mActivity, mScene and mData must be set before init, because every init step reads them.
	 */
	public NodeEntity(ProgramData data, ProgramScene scene) {
		mCurveEntities = new ArrayList<CurveEntity>();
		mPreNodeEnties = new ArrayList<NodeEntity>();
		mData = data;
		mScene = scene;
		mActivity = scene.mActivity;
		init();
	}

	/**
	 * initLinkSprite must precede initLinkingEntity, because resetLinkPostion reads the handle's
	 * position. The final sortChildren applies the z-indexes set by the steps.
	 */
	private void init() {
		initBaseSprite();
		initLinkSprite();
		initLinkingEntity();
		initRunSprite();
		sortChildren();
	}

	/**
	 * 创建运行特效。
	 */
	private void initRunSprite() {
		mRunEntity = new Entity();
		// Both sprites loop forever, one full turn per second, in opposite directions; run_2 is
		// attached before run_1.
		mRunSprite1 = new BaseSprite(mActivity, 0, 0, mScene.getTextureRegion("run_1.png"));
		mRunSprite2 = new BaseSprite(mActivity, 0, 0, mScene.getTextureRegion("run_2.png"));
		mRunEntity.attachChild(mRunSprite2);
		mRunEntity.attachChild(mRunSprite1);
		attachChild(mRunEntity);
		mRunSprite1.registerEntityModifier(new LoopEntityModifier(new RotationModifier(1, 0, -360)));
		mRunSprite2.registerEntityModifier(new LoopEntityModifier(new RotationModifier(1, 0, 360)));
		// The start node (id 0) keeps its run indicator at full size, while its icon and circle
		// are shrunk to 0.8 in initBaseSprite; other nodes get the reverse.
		if (mData.id != 0) {
			mRunEntity.setScale(0.8f);
		}
	}

	/**
	 * 创建节点icon
	 */
	private void initBaseSprite() {
		TextureRegion textureRegion;
		if (mData.id == 0) {
			textureRegion = mScene.getTextureRegion("pro_start.png");
			mCircleSprite = new BaseSprite(mActivity, 0, 0, mScene.getTextureRegion("active_start.png"));
		} else {
			// Icon name comes from character and type, each plus one; for example character 2 and
			// type 0 give "menu3_1.png".
			textureRegion = mScene.getTextureRegion("menu" + (mData.character + 1) + "_" + (mData.type + 1) + ".png");
			mCircleSprite = new BaseSprite(mActivity, 0, 0, mScene.getTextureRegion("active_other.png"));
		}

		mBaseSprite = new TouchSprite(mScene.mActivity, 0, 0, textureRegion);
		mCircleSprite.setPosition(0, 0);
		// Icon at z 10 over circle at z 9, so the highlight is drawn behind the icon once children
		// are sorted.
		mBaseSprite.setZIndex(10);
		mCircleSprite.setZIndex(9);
		mScene.registerTouchArea(mBaseSprite);
		mBaseSprite.setOnTouchSpriteListener(baseListener);

		if (getData().id == 0) {
			mBaseSprite.setScale(0.8f);
			mCircleSprite.setScale(0.8f);
		}

		attachChild(mCircleSprite);
		attachChild(mBaseSprite);
	}

	/**
	 * 创建链接点
	 */
	private void initLinkSprite() {
		mLincNormalSprite = new TouchSprite(mScene.mActivity, 0, 0, mScene.getTextureRegion("link_next2.png"));

		// Handle shrunk to 70% of its texture size before it is positioned.
		mLincNormalSprite.setWidth(mLincNormalSprite.getWidth() * 0.7f);
		mLincNormalSprite.setHeight(mLincNormalSprite.getHeight() * 0.7f);

		// Offset uses the shrunk size; for example width 40 and height 30 give position (35, -25).
		mLincNormalSprite.setPosition(0 + mLincNormalSprite.getWidth() / 2 + 15, -mLincNormalSprite.getHeight() / 2
				- 10);
		mLincNormalSprite.setZIndex(8);
		attachChild(mLincNormalSprite);

		// Invisible rectangle the size of the shrunk handle, attached to the handle and offset to
		// (width - 10, 10) in its space. Alpha 0 hides it, but it is still registered as a touch
		// area.
		TouchRectangle rectangle = new TouchRectangle(mActivity, 0, 0, mLincNormalSprite.getWidth(),
				mLincNormalSprite.getHeight(), mActivity.getVertexBufferObjectManager());
		rectangle.setPosition(mLincNormalSprite.getWidth() - 10, 10);
		rectangle.setAlpha(0);
		mLincNormalSprite.attachChild(rectangle);

		mScene.registerTouchArea(rectangle);
		rectangle.setOnTouchSpriteListener(linkTouchListener);
		mLinkRectangle = rectangle;
	}

	/**
	 * Outside playing mode, touching the icon marks this node as moving. Only when the scene is
	 * not already in node_moving does it become the program manager's node, so a second touch
	 * during a move does not replace it.
	 */
	TouchSprite.OnTouchSpriteListener baseListener = new TouchSprite.OnTouchSpriteListener() {

		@Override
		public void onTouch() {
			if (!mScene.isPalyingMode) {
				setStatus(NodeStatus.moving);

				if (mScene.getStatus() != ProgramScene.SceneStatus.node_moving) {
					mScene.getProgramManager().setNodeEntity(NodeEntity.this);
					mScene.setStatus(ProgramScene.SceneStatus.node_moving);
				}
			}
		}

		@Override
		public void onDisableTouch() {
		}
	};

	/**
	 * Same pattern as baseListener, but for the link handle, switching this node and the scene to
	 * linking.
	 */
	TouchSprite.OnTouchSpriteListener linkTouchListener = new TouchSprite.OnTouchSpriteListener() {
		@Override
		public void onTouch() {
			if (!mScene.isPalyingMode) {
				setStatus(NodeStatus.linking);

				if (mScene.getStatus() != ProgramScene.SceneStatus.linking) {
					mScene.getProgramManager().setNodeEntity(NodeEntity.this);
					mScene.setStatus(ProgramScene.SceneStatus.linking);
				}
			}
		}

		@Override
		public void onDisableTouch() {
		}
	};

	/**
	 * Shares z 8 with the link handle and starts at the handle's default link position.
	 */
	private void initLinkingEntity() {
		mLinkingEntity = new LinkingEntity(mScene, this);
		mLinkingEntity.setZIndex(8);
		resetLinkPostion();
		attachChild(mLinkingEntity);
	}

	/**
	 * 节点被点击应该根据对应位置显示对应的界面。
	 */
	public void onClick() {
		// Dialogs are built on the Android UI thread. Character 0 with types 0 to 2 opens
		// SimpleMoveDialog in modes 1 to 3, and type 3 opens the base move dialog. Character 2
		// opens the eye dialog for type 0 and the color dialog otherwise. Character 4 opens the
		// sound dialog; any other character opens nothing.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (mData.character) {
				case 0: // 动作
					if (mData.type < 3) {
						SimpleMoveDialog dialog;
						if (mData.type == 0) {
							dialog = new SimpleMoveDialog(mActivity, R.style.Dialog, 1);
						} else if (mData.type == 1) {
							dialog = new SimpleMoveDialog(mActivity, R.style.Dialog, 2);
						} else {
							dialog = new SimpleMoveDialog(mActivity, R.style.Dialog, 3);
						}
						dialog.setEntity(NodeEntity.this);
						dialog.show();

					} else if (mData.type == 3) {
						showBaseMoveDialog();
					}
					break;
				case 2: // 灯光
					if (mData.type == 0) {
						showEyeCircleDialog();
					} else {
						showColorDialog();
					}
					break;
				case 4: // 声音
					showSound();
					break;
				}
			}

		});
	}

	/**
	 * 显示设置颜色的dialog
	 */
	private void showColorDialog() {
		ColorDialog dialog = new ColorDialog(mActivity, 5);
		dialog.setEntity(this);
		dialog.show();
	}

	/**
	 * 显示设置眼睛灯的dialog
	 */
	private void showEyeCircleDialog() {
		EyeCircleDialog dialog = new EyeCircleDialog(mActivity, 6);
		dialog.setEntity(this);
		dialog.show();
	}

	/**
	 * 原地移动的dialog
	 */
	private void showBaseMoveDialog() {
		BaseMoveDialog dialog = new BaseMoveDialog(mActivity);
		dialog.setEntity(this);
		dialog.show();
	}

	/**
	 * 显示声音的dialog
	 */
	private void showSound() {
		SoundDialog dialog = new SoundDialog(mActivity, R.style.Dialog, 8);
		dialog.setEntity(this);
		dialog.show();
	}

	/**
	 * Each case sets only the children it names; the rest keep whatever an earlier status gave
	 * them.
	 */
	public void setStatus(NodeStatus status) {
		mStatus = status;


		switch (mStatus) {
		// Normal resets scale to 1 and z to 10 and resets every action node on the curves. The
		// link handle fades in over 0.5 seconds, then swings between -10 and 10 degrees forever,
		// one second each way.
		case normal:
			mLincNormalSprite.setVisible(true);
			mCircleSprite.setVisible(false);
			mRunEntity.setVisible(false);
			mLinkingEntity.setVisible(false);
			setMoved(false);

			setScale(1);
			setZIndex(10);
			for (ActvionNodeEntity actvionNodeEntity : this.getAllActionNodeEntity()) {
				actvionNodeEntity.setStatus(ActvionNodeEntity.ActionStatus.normal);
			}
			mScene.getProgramEntity().getContentEntity().sortChildren();
			resetLinkPostion();

			// Alpha starts at 0 so the fade begins from invisible.
			mLincNormalSprite.setAlpha(0);
			mLincNormalSprite.registerEntityModifier(new AlphaModifier(0.5f, 0, 1, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					mLincNormalSprite.setRotationCenter(0, 1);
					RotationModifier modifier1 = new RotationModifier(1, -10, 10);
					RotationModifier modifier2 = new RotationModifier(1, 10, -10);

					SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(modifier1, modifier2);
					LoopEntityModifier loopEntityModifier = new LoopEntityModifier(sequenceEntityModifier, -1);

					mLincNormalSprite.registerEntityModifier(loopEntityModifier);
				}
			}));

			break;

		// Creating places the node at the stored data position, raised to z 20 above its peers.
		case creating:
			mLincNormalSprite.setVisible(false);
			mCircleSprite.setVisible(true);
			mRunEntity.setVisible(false);
			mLinkingEntity.setVisible(false);

			setCenterPosition(mData.x, mData.y);

			setZIndex(20);

			// Only the X scale of the program entity is read. Its inverse keeps the node's
			// on-screen size at any zoom; for example a zoom of 2 gives a node scale of 0.5.
			float scaleX = mScene.getProgramEntity().getScaleX();
			setScale(1 / scaleX);
			mScene.getProgramEntity().getContentEntity().sortChildren();
			break;

		case moving:
			mLincNormalSprite.setVisible(true);
			mCircleSprite.setVisible(true);
			mRunEntity.setVisible(false);
			mLinkingEntity.setVisible(false);
			setZIndex(20);
			mScene.getProgramEntity().getContentEntity().sortChildren();
			break;

		// The highlight circle keeps its previous visibility here.
		case linking:
			mLincNormalSprite.setVisible(false);
			mRunEntity.setVisible(false);
			mLinkingEntity.setVisible(true);
			setZIndex(20);
			mScene.getProgramEntity().getContentEntity().sortChildren();
			break;

		case otherlinking:
			mCircleSprite.setVisible(false);
			mRunEntity.setVisible(false);
			mLincNormalSprite.setVisible(false);
			mLinkingEntity.setVisible(false);
			break;

		// Only the circle and run indicator change; the handle and linking arrow keep their state.
		case linking_check:
			mCircleSprite.setVisible(true);
			mRunEntity.setVisible(false);

			break;
		case linked:
			mLincNormalSprite.setVisible(true);
			mCircleSprite.setVisible(false);
			mRunEntity.setVisible(false);
			// Curves are raised from the z 5 given at creation to z 7, and the node to z 11, above
			// them.
			for (CurveEntity curveEntity : mCurveEntities) {
				curveEntity.setVisible(true);
				curveEntity.setZIndex(7);
			}

			setZIndex(11);
			this.sortChildren();

			mScene.getProgramEntity().getContentEntity().sortChildren();
			break;
		case playing:
			mCircleSprite.setVisible(false);
			mRunEntity.setVisible(true);
			break;
		case played:
			mCircleSprite.setVisible(false);
			mRunEntity.setVisible(false);

			break;
		}

		// In playing mode the link handle is hidden whatever the status.
		if (mScene.isPalyingMode) {
			mLincNormalSprite.setVisible(false);
		}
	}

	/**
	 * 获取节点下所有子节点数量
	 */
	public int getActionCount() {

		// Sums the action nodes over every outgoing curve; with no curves the result is 0.
		int reslut = 0;
		for (CurveEntity pathEntity : mCurveEntities) {
			reslut += pathEntity.getActionNodes().size();
		}

		return reslut;
	}

	public CurveEntity getCurveEntityByLinkId(int id) {
		// Returns the first curve whose target id matches, or null when none does or the list is
		// empty.
		for (CurveEntity curve : mCurveEntities) {
			if (curve.getLinkNodeEntity().getData().id == id) {
				return curve;
			}
		}
		return null;
	}

	/**
	 * 删除actvionNodeEntity
	 * 
	 * @param actvionNodeEntity
	 */
	public void removeActionNode(ActvionNodeEntity actvionNodeEntity) {
		// Finds the curve that holds an action with the same id and removes that action from it. A
		// curve left with no actions is deleted and dropped. The break right after ends the
		// for-each before it advances over the changed list.
		for (CurveEntity pathEntity : mCurveEntities) {
			if (pathEntity.getActvionNodeEntityById(actvionNodeEntity.getData().id) == null) {
				continue;
			} else {
				pathEntity.removeActionEntity(actvionNodeEntity);
				if (pathEntity.getActionNodes().size() == 0) {
					pathEntity.delete();
					mCurveEntities.remove(pathEntity);
				}
				break;
			}
		}
	}

	public void deletAllNextNodeEntities() {
		// Deletes every curve's display, then empties the list.
		for (CurveEntity pathentity : mCurveEntities) {
			pathentity.delete();
		}
		mCurveEntities.clear();
	}

	public void setNextNodeEntity(NodeEntity pNodeEntity, ActionData actionData, boolean isPalyCreateActionLogic) {
		// If a curve to the same target id exists, the action is added to it and no new curve is
		// made.
		if (mCurveEntities.size() != 0) {
			// 遍历寻找有无此link以即link处是否有actionEntity存在，有则添加to该entity
			for (CurveEntity pathEntity : mCurveEntities) {
				if (pathEntity.getLinkNodeEntity().getData().id == pNodeEntity.getData().id) {
					pathEntity.setLinkNodeEntity(pNodeEntity, actionData, isPalyCreateActionLogic);
					return;
				}
			}
		}

		// A new curve goes on the scene's content entity at z 5, not under this node, so
		// setCenterPosition moves it explicitly.
		CurveEntity mCurveEntity = new CurveEntity(mScene, this);
		mCurveEntity.setZIndex(5);
		mScene.getProgramEntity().getContentEntity().attachChild(mCurveEntity);

		// The curve is listed before setLinkNodeEntity runs, then placed at this node's position.
		mCurveEntities.add(mCurveEntity);
		mCurveEntity.setLinkNodeEntity(pNodeEntity, actionData, isPalyCreateActionLogic);
		mCurveEntity.setPosition(getX(), getY());
	}

	public ArrayList<CurveEntity> getCurveEntities() {
		return mCurveEntities;
	}

	/**
	 * 保存上一个父节点
	 * 
	 * @param nodeEntity
	 *            父节点
	 */
	public void addPreNodeEntity(NodeEntity nodeEntity) {
		// A predecessor whose id is already listed is ignored.
		for (int i = 0; i < mPreNodeEnties.size(); i++) {
			if (mPreNodeEnties.get(i).getData().id == nodeEntity.getData().id) {
				return;
			}
		}
		mPreNodeEnties.add(nodeEntity);
	}

	public boolean hasParentEntities() {
		// The null check cannot fail here, since the constructor always creates the list.
		return (mPreNodeEnties != null && mPreNodeEnties.size() > 0) ? true : false;
	}

	public void breakAllPreNodeEntity() {
		if (mPreNodeEnties != null && mPreNodeEnties.size() > 0) {
			// Iterates over a copy, so the loop is unaffected if the calls change mPreNodeEnties.
			// Each predecessor drops its curve to this node's id, and the list is then emptied.
			ArrayList<NodeEntity> tempList = (ArrayList<NodeEntity>) mPreNodeEnties.clone();
			for (NodeEntity entity : tempList) {
				if (entity != null) {
					entity.deleNextNodeEntity(getData().id);
				}
			}
			tempList.clear();
		}
		mPreNodeEnties.clear();
	}

	/**
	 * 删除父节点
	 * 
	 * @param pNodeEntity
	 *            删除走父节点
	 */
	public void deleteParent(NodeEntity pNodeEntity) {
		// Removes only the first predecessor with a matching id.
		for (int i = 0; i < mPreNodeEnties.size(); i++) {
			if (mPreNodeEnties.get(i).getData().id == pNodeEntity.getData().id) {
				mPreNodeEnties.remove(mPreNodeEnties.get(i));
				return;
			}
		}
	}

	/**
	 * 根据id删除连接曲线
	 * 
	 * @param nextId
	 *            删除的id
	 */
	public void deleNextNodeEntity(int nextId) {
		// Deletes and drops the first curve targeting nextId. The break stops the for-each from
		// continuing over the modified list.
		for (CurveEntity pathEntity : mCurveEntities) {
			if (pathEntity.getLinkNodeEntity().getData().id == nextId) {
				pathEntity.delete();
				mCurveEntities.remove(pathEntity);
				break;
			}
		}
	}

	public TouchSprite getBaseSprite() {
		return mBaseSprite;
	}

	public void setCenterPosition(float pCenterX, float pCenterY) {
		this.mCenterX = pCenterX;
		this.mCenterY = pCenterY;

		// Curves are siblings in the content entity, so each is moved to follow the node.
		setPosition(mCenterX, mCenterY);
		for (CurveEntity curveEntity : mCurveEntities) {
			curveEntity.setPosition(getX(), getY());
		}
	}

	public void setLinkCenterPosition(float pCenterX, float pCenterY) {
		// Turns a point in the same space as the center into node-local space and adds the handle
		// offset. For example, center (100,100), point (130,90) and handle (35,-25) give (65,-35).
		mLinkingEntity.setSpriteCenerPostion(pCenterX - mCenterX + mLincNormalSprite.getX(),
				(pCenterY - mCenterY + mLincNormalSprite.getY()));
	}

	public void resetLinkPostion() {
		// Default arrow point is the handle position shifted by (10, -10).
		mLinkingEntity.setSpriteCenerPostion(mLincNormalSprite.getX() + 10, (mLincNormalSprite.getY() - 10));
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	/**
	 * 更新当前节点数据的位置信息
	 */
	public void updateDataPosition() {
		// Commits the current center to the data; goBackToPrePosition restores this last committed
		// value.
		mData.x = getCenterX();
		mData.y = getCenterY();
	}

	/**
	 * 返回当前节点的位置
	 */
	public void goBackToPrePosition() {
		setCenterPosition(mData.x, mData.y);
	}

	public void deletNode() {
		// Removal runs under the engine lock so the update thread does not act on a half-removed
		// node. Both touch areas are unregistered before detaching; the curves are not deleted
		// here.
		Engine.EngineLock engineLock = mActivity.getEngine().getEngineLock();
		engineLock.lock();
		mScene.unregisterTouchArea(mBaseSprite);
		mScene.unregisterTouchArea(mLinkRectangle);
		mScene.detachChild(this);
		this.detachChildren();
		this.dispose();
		engineLock.unlock();
	}

	public boolean checkConflict(IShape pOtherShape) {
		// Only the icon sprite is tested for collision, not the handle or the arrow.
		return mBaseSprite.collidesWith(pOtherShape);
	}

	public void setMoved(boolean value) {
		hasMoved = value;
	}

	public ProgramData getData() {
		return mData;
	}

	public LinkingEntity getLinkingEntity() {
		return mLinkingEntity;
	}

	/**
	 * 得到所有子节点。
	 */
	public ArrayList<ActvionNodeEntity> getAllActionNodeEntity() {
		// Builds a new list on each call by gathering the action nodes of every curve in list
		// order.
		ArrayList<ActvionNodeEntity> actvionNodeEntities = new ArrayList<ActvionNodeEntity>();
		for (CurveEntity pathEntity : mCurveEntities) {

			actvionNodeEntities.addAll(pathEntity.getActionNodes());
		}

		return actvionNodeEntities;
	}

	/**
	 * 获取节点带有主动触发指令（type 0 或 6）的子节点
	 */
	public ArrayList<ActvionNodeEntity> getInitiativeAction() {
		ArrayList<ActvionNodeEntity> result = new ArrayList<ActvionNodeEntity>();
		// Keeps action nodes of type 0 or 6.
		for (ActvionNodeEntity actvionNodeEntity : getAllActionNodeEntity()) {
			if (actvionNodeEntity.getData().type == 0 || actvionNodeEntity.getData().type == 6) {
				result.add(actvionNodeEntity);
			}
		}
		return result;
	}

	/**
	 * 获取等待触发（type 2 到 5）的子节点
	 */
	public ArrayList<ActvionNodeEntity> getWaitingActions() {
		ArrayList<ActvionNodeEntity> result = new ArrayList<ActvionNodeEntity>();
		// Keeps action nodes of types 2 to 5.
		for (ActvionNodeEntity actvionNodeEntity : getAllActionNodeEntity()) {
			if (actvionNodeEntity.getData().type == 2 || actvionNodeEntity.getData().type == 3
					|| actvionNodeEntity.getData().type == 4 || actvionNodeEntity.getData().type == 5) {
				result.add(actvionNodeEntity);
			}
		}
		return result;
	}

	/**
	 * 获取特定type的节点
	 * 
	 * @param type
	 */
	public ActvionNodeEntity getActvionNodeEntityByType(int type) {
		// Returns the first action node of that type in curve order, or null.
		for (ActvionNodeEntity actvionNodeEntity : getAllActionNodeEntity()) {
			if (actvionNodeEntity.getData().type == type) {
				return actvionNodeEntity;
			}
		}
		return null;
	}

	/**
	 * 获取特定随机节点
	 */
	public ArrayList<ActvionNodeEntity> getRondomActionNodes() {
		ArrayList<ActvionNodeEntity> result = new ArrayList<ActvionNodeEntity>();
		// Keeps only action nodes of type 6, a subset of getInitiativeAction.
		for (ActvionNodeEntity actvionNodeEntity : getAllActionNodeEntity()) {
			if (actvionNodeEntity.getData().type == 6) {
				result.add(actvionNodeEntity);
			}
		}
		return result;
	}
}
