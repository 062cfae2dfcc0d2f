/*
 * Draws a curved link line from a parent node to a linked node and keeps the action nodes that sit
 * on that link in place. The line strip is recomputed on every engine update as a quadratic Bézier
 * curve, and each action node is placed and rotated at a fixed point along the same curve. Action
 * nodes are attached to this entity's parent rather than to this entity. setLinkNodeEntity must be
 * called after this entity is attached, because adding an action node uses getParent(). delete and
 * removeActionEntity hold the engine lock while they detach sprites.
 */
package com.dallero.tankcar.engine.rectangle;

import android.content.DialogInterface;

import com.dallero.tankcar.R;
import com.dallero.tankcar.dialog.ConditionDialog;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.model.ActionData;

import java.util.ArrayList;

import org.andengine.engine.Engine;
import org.andengine.entity.Entity;
import org.andengine.entity.primitive.LineStrip;

public class CurveEntity extends Entity
{
	private LineStrip mLineStrip;
	private ProgramScene mScene;
	/**
	 * Number of vertices in the strip, and also the divisor that turns a vertex index into the
	 * Bézier parameter t, so index 25 means t = 0.5.
	 */
	private int count = 50;
	private NodeEntity mParentNodeEntity;
	private NodeEntity mLinkNodeEntity;
	/**
	 * Live list that the per-frame update also reads, which is why every change to it is made
	 * under the engine lock.
	 */
	private ArrayList<ActvionNodeEntity> mActionNodes;

	public NodeEntity getParentNodeEntity()
	{
		return mParentNodeEntity;
	}

	/**
	 * Each call adds one more action node to this curve; it does not replace the earlier ones.
	 */
	public void setLinkNodeEntity(NodeEntity mLinkNodeEntity, ActionData actionData, boolean isCreate)
	{
		this.mLinkNodeEntity = mLinkNodeEntity;
		addActionNode(actionData, isCreate);
	}

	public NodeEntity getLinkNodeEntity()
	{
		return mLinkNodeEntity;
	}

	/**
	 * Returns the first node whose data id matches, or null when none does.
	 */
	public ActvionNodeEntity getActvionNodeEntityById(int id)
	{
		for (ActvionNodeEntity actionNode : mActionNodes)
			if (actionNode.getData().id == id)
				return actionNode;
		return null;
	}

	/**
	 * Clearing the link makes the next frame collapse every strip vertex to the origin. This
	 * requires that a link was set first, since mLinkNodeEntity is dereferenced.
	 */
	public void delete()
	{
		mLinkNodeEntity.deleteParent(mParentNodeEntity);
		mLinkNodeEntity = null;
		Engine.EngineLock el = mScene.mActivity.getEngine().getEngineLock();
		// Holding the lock stops the update thread from iterating mActionNodes while nodes are
		// detached and the list is cleared.
		el.lock();
		for (int i = 0; i < mActionNodes.size(); i++)
		{
			mScene.unregisterTouchArea(mActionNodes.get(i).getSprite());
			mActionNodes.get(i).detachSelf();
		}
		mActionNodes.clear();
		el.unlock();
	}

	/**
	 * The node starts at this curve's origin and is moved onto the curve by the next frame's
	 * update; its type check and dialog run on the UI thread.
	 */
	private void addActionNode(ActionData actionData, final boolean isCreate)
	{
		final ActvionNodeEntity actvionNodeEntity = new ActvionNodeEntity(mScene, actionData, this);
		actvionNodeEntity.setPosition(getX(), getY());
		mActionNodes.add(actvionNodeEntity);
		// The node is a sibling of the curve, so positions set in the update must be in the
		// parent's coordinates.
		getParent().attachChild(actvionNodeEntity);
		actvionNodeEntity.setStatus(ActvionNodeEntity.ActionStatus.normal);
		getParent().sortChildren();
		mScene.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<Integer> disItems = new ArrayList<Integer>();
				ArrayList<ActvionNodeEntity> mActions = getParentNodeEntity().getAllActionNodeEntity();
				for (ActvionNodeEntity item : mActions)
				{
					if (!item.equals(actvionNodeEntity))
					{
						int type = item.getData().type;
						// Type 6 is never added from existing nodes, so it can be used by several
						// action nodes at once.
						if (type != 6)
							disItems.add(type);
					}
				}
				// When the parent's data has character 3 and type 1, types 0, 1, 3, 4 and 6 are
				// also disabled.
				if ((mParentNodeEntity != null && mParentNodeEntity.getData().character == 3) && (mParentNodeEntity.getData().type == 1))
				{
					disItems.add(0);
					disItems.add(1);
					disItems.add(3);
					disItems.add(4);
					disItems.add(6);
				}
				// 当前类型已被占用时，改用第一个可用类型
				if (actvionNodeEntity.getData().type == 0 && disItems.contains(0))
				{
					// Picks the lowest free type from 0 to 10; for example, if 0, 1 and 3 are
					// taken, it picks 2. If all eleven are taken, the type stays 0.
					for (int i = 0; i <= 10; i++)
					{
						if (!disItems.contains(i))
						{
							actvionNodeEntity.getData().type = i;
							// 进行icon更新
							actvionNodeEntity.updataIcon(i);
							break;
						}
					}
				}
				// A new node opens the condition dialog with the taken types disabled; the icon is
				// refreshed on dismiss with whatever type the dialog left in the data.
				if (isCreate)
				{
					ConditionDialog dialog = new ConditionDialog(mScene.mActivity, R.style.Dialog, 7);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							actvionNodeEntity.updataIcon(actvionNodeEntity.getData().type);
						}
					});
					dialog.setDisableItems(disItems);
					dialog.setEntity(actvionNodeEntity);
					dialog.show();
				}
				else
				{
					actvionNodeEntity.updataIcon(actvionNodeEntity.getData().type);
				}
			}
		});
	}

	public ArrayList<ActvionNodeEntity> getActionNodes()
	{
		return mActionNodes;
	}

	/**
	 * Matches by data id rather than by reference, removes only the first match, and releases the
	 * lock on both the found and the not-found path.
	 */
	public void removeActionEntity(ActvionNodeEntity actvionNodeEntity)
	{
		Engine.EngineLock el = mScene.mActivity.getEngine().getEngineLock();
		el.lock();
		for (int i = 0; i < mActionNodes.size(); i++)
		{
			if (mActionNodes.get(i).getData().id == actvionNodeEntity.getData().id)
			{
				mScene.unregisterTouchArea(mActionNodes.get(i).getSprite());
				mActionNodes.get(i).detachSelf();
				mActionNodes.remove(mActionNodes.get(i));
				el.unlock();
				return;
			}
		}
		el.unlock();
	}

	public CurveEntity(ProgramScene scene, NodeEntity parent)
	{
		super();
		mScene = scene;
		mParentNodeEntity = parent;
		mActionNodes = new ArrayList<ActvionNodeEntity>();
		init();
	}

	private void init()
	{
		// Strip points are local to this entity and go from (0,0) to the link node's offset from
		// the parent node.
		mLineStrip = new LineStrip(0, 0, 5, count, mScene.mActivity.getVertexBufferObjectManager())
		{
			@Override
			protected void onManagedUpdate(final float pSecondsElapsed)
			{
				super.onManagedUpdate(pSecondsElapsed);
				drawByBezier();
			}

			void drawByBezier()
			{

				for (int tri = 0; tri < count; tri++)
				{
					float x = 0;
					float y = 0;
					// 贝塞尔曲线控制点
					double mCx = 0;
					double mCy = 0;
					// Without a link, the end point and the control point stay at 0, so every
					// vertex lies on the origin.
					if (mLinkNodeEntity != null)
					{
						x = mLinkNodeEntity.getX() - mParentNodeEntity.getX();
						y = mLinkNodeEntity.getY() - mParentNodeEntity.getY();
						// 旋转给定2D向量并取一半
						double rad = 0.3;
						double cos = Math.cos(rad);
						double sin = Math.sin(rad);
						// The control point is the chord rotated by 0.3 rad and halved. For a
						// chord of (100, 0) this gives about (47.8, 14.8), so the curve bows
						// toward positive y.
						mCx = (x * cos) / 2 - (y * sin) / 2;
						mCy = (x * sin) / 2 + (y * cos) / 2;
					}
					setX(tri, getBezier(tri, 0, (float) mCx, x));
					setY(tri, getBezier(tri, 0, (float) mCy, y));
					// 设置节点
					if ((mScene.getStatus() == ProgramScene.SceneStatus.action_moving))
					{
					}
					else
					{
						// While the scene is in action_moving, only the line is redrawn and the
						// action nodes keep their current positions.
						if (tri < mActionNodes.size())
						{
							// 起-控-终
							float index = count * 0.3f + count * 0.2f * tri;
							// The node at position tri uses curve index 15 + 10·tri, that is t =
							// 0.3, 0.5 and 0.7 for the first three nodes.
							ActvionNodeEntity actionNode = mActionNodes.get(tri);
							// The curve's own position is added because the node lives in the
							// parent's coordinate space, not in this entity's.
							float tx = CurveEntity.this.getX() + getBezier((int) (index), 0, (float) mCx, x);
							float ty = CurveEntity.this.getY() + getBezier((int) (index), 0, (float) mCy, y);
							actionNode.setX(tx);
							actionNode.setY(ty);
							// 角度
							// 化为角度
							double rotation = Math.toDegrees(Math.atan2(y, x));
							// The first node turns 5 degrees one way and the third turns 5 degrees
							// the other way from the chord angle; the 90-minus step then turns the
							// angle into the sprite's rotation.
							if (tri == 0)
								rotation = rotation + 5;
							else if (tri == 2)
								rotation = rotation - 5;
							rotation = 90 - rotation;
							actionNode.setRotation((float) rotation);
						}
					}
				}
			}
		};
		// The strip is filled with count placeholder points so that setX and setY can address
		// indices 0 to count-1.
		for (int i = 0; i < count; i++)
			mLineStrip.add(0, 0);
		attachChild(mLineStrip);
	}

	/**
	 * Evaluates a quadratic Bézier at t = i / count. With P1 = 0, Pc = 47.8, P2 = 100 and i = 25,
	 * the result is 0.25·0 + 0.5·47.8 + 0.25·100 ≈ 48.9. The last strip vertex, i = 49, gives t =
	 * 0.98.
	 */
	public float getBezier(float i, float P1X, float PcX, float P2X)
	{
		float t = i / count;
		float tt = t * t;
		float t1 = 1 - t;
		float tt1 = t1 * t1;
		return tt1 * P1X + 2 * t1 * t * PcX + tt * P2X;
	}

	/**
	 * Returns the first action node with the given type, or null.
	 */
	public ActvionNodeEntity getActionNodeByType(int type)
	{
		for (ActvionNodeEntity action : getActionNodes())
			if (action.getData().type == type)
				return action;
		return null;
	}
}
