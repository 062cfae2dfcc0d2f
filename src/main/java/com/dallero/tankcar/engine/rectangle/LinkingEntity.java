/*
 * Shows a link handle sprite with a dashed line drawn from this entity's origin to the sprite. The
 * line is rebuilt on every engine update, so moving the sprite through setSpriteCenerPostion or a
 * modifier is enough to redraw it. unLinkedAnim pulls the sprite back to the parent node's edge,
 * fades it out, and then returns the parent node to its normal status.
 */
package com.dallero.tankcar.engine.rectangle;

import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.util.NumberUtil;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBounceOut;

/**
 * 用来控制锚点的延伸效果
 */
public class LinkingEntity extends Entity
{
	private float mStartX;// 起点
	private float mStartY;
	/**
	 * Distance in pixels per dash step. Together with total, it decides how many of the
	 * preallocated dashes are shown.
	 */
	private float mDx = 20;// 步长
	private int total = 50;// 总数
	private Entity mLineEntity;// 线条
	private ArrayList<Line> mLines;// 线段序列
	private BaseSprite mSprite;

	private ProgramScene mScene;
	private NodeEntity mParentNodeEntity;

	public LinkingEntity(ProgramScene scene, NodeEntity parent)
	{
		super();
		this.mScene = scene;
		this.mParentNodeEntity = parent;
		mStartX = this.mParentNodeEntity.getBaseSprite().getWidth() / 2;
		mStartY = this.mParentNodeEntity.getBaseSprite().getHeight() / 2;
		// The start point ends up at (0,0), the same origin that unLinkedAnim measures the
		// sprite's distance from.
		mStartX = 0;
		mStartY = 0;
		initSprite();
		initLine();
		sortChildren();
	}

	private void initSprite()
	{
		mSprite = new BaseSprite(mScene.mActivity, 0, 0, mScene.getTextureRegion("link_next.png"));
		// The sprite's z-index of 10 is above the line's 5, and sortChildren in the constructor
		// applies that order so the handle draws over the dashes.
		mSprite.setZIndex(10);
		attachChild(mSprite);
	}

	private void initLine()
	{
		mLineEntity = new Entity();
		mLineEntity.setPosition(mStartX, mStartX);
		mLines = new ArrayList<Line>();
		// All dashes are created once, and updateLine only repositions them and toggles their
		// visibility.
		for (int i = 0; i < total; i++)
		{
			Line mLine = new Line(0, 0, 0, 0, 5, mScene.mActivity.getVertexBufferObjectManager());
			mLines.add(mLine);
			mLineEntity.attachChild(mLine);
		}
		mLineEntity.setZIndex(5);
		attachChild(mLineEntity);
	}

	public void setSpriteCenerPostion(float x, float y)
	{
		mSprite.setPosition(x, y);
	}

	private void updateLine()
	{
		float tX = mSprite.getX();
		float tY = mSprite.getY();
		double distance = NumberUtil.getDistance(mStartX, mStartY, tX, tY);
		// A sprite at (100, 0) is 100 away, which gives 5 dashes at a step of 20: 0-10, 20-30,
		// 40-50, 60-70 and 80-90. Past 1000 pixels the count stays at 50 and the steps lengthen
		// instead.
		int count = (int) (distance / mDx);
		// 不能超过最多点数
		count = Math.min(count, total);
		float spanX = tX - mStartX;
		// spanY uses mStartX, which equals mStartY here since both are 0.
		float spanY = tY - mStartX;
		// Each dash is half a step (dx, dy) long, stepping along the line to the target, so a
		// purely vertical target (spanX = 0) works too.
		float dx = spanX / count;
		float dy = spanY / count;
		// When count is 0, dx and dy are not finite, but no dash is made visible, so they are
		// never used.
		for (int i = 0; i < total; i++)
		{
			Line mLine = mLines.get(i);
			if (i < count)
			{
				mLine.setVisible(true);
				float lx = dx * i;
				float ly = dy * i;
				mLine.setPosition(lx, ly, dx / 2 + lx, dy / 2 + ly);
			}
			else
			{
				mLine.setVisible(false);
			}
		}
	}

	public BaseSprite getSprite()
	{
		return mSprite;
	}

	/**
	 * 缩回到节点边缘后淡出
	 */
	public void unLinkedAnim()
	{
		// Moves the sprite along its ray from the origin until it is half the node width away. For
		// example, from (300, 400) with a half width of 50, the scale is 0.1 and the target is
		// (30, 40). The dashes shorten with it on each frame.
		double halfWidth = (double) (mParentNodeEntity.getBaseSprite().getWidth() / 2.0f);
		double distance = Math.sqrt((mSprite.getX() * mSprite.getX() + mSprite.getY() * mSprite.getY()));
		float mScale = (float) (halfWidth / distance);
		// 定义动画
		MoveModifier mModifier = new MoveModifier(1, mSprite.getX(), mSprite.getY(), mSprite.getX() * mScale, mSprite.getY() * mScale, new IEntityModifier.IEntityModifierListener()
		{
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{
				// 渐渐消失
				mSprite.registerEntityModifier(new AlphaModifier(0.5f, 1f, 0f, new IEntityModifier.IEntityModifierListener()
				{
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
					{
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						// Alpha is restored to 1 after the fade so the handle is visible the next
						// time it is shown.
						mParentNodeEntity.setStatus(NodeEntity.NodeStatus.normal);
						mSprite.setAlpha(1);
					}
				}));
			}
		}, EaseBounceOut.getInstance());
		mModifier.setAutoUnregisterWhenFinished(true);
		mSprite.registerEntityModifier(mModifier);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);
		// Redrawing on every frame keeps the dashes following the sprite during drags and during
		// the retract animation.
		updateLine();
	}
}
