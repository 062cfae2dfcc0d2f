/*
 * Draws the bottom bar of the programming scene, with a play/stop button near the left edge and a
 * delete button near the right. In mode 0, play opens the connect scene if Bluetooth is
 * disconnected; otherwise, if the program manager's task check passes, it starts playback and
 * shows the stop icon. In any other mode the same button finishes playback. The per-frame update
 * times a hold on the delete button, and a hold of over a second in mode 0 clears every node. Each
 * draw enlarges the delete button while a dragged node or action overlaps it.
 */
package com.dallero.tankcar.engine.rectangle;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.dallero.tankcar.engine.scene.ConnectScene;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.engine.scene.StoryScene;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.TouchSprite;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.opengl.util.GLState;

public class ProgramBottomEntity extends Entity {

	private ProgramScene mScene;
	private BaseClickSprite mStartButton;
	private TouchSprite mDeleteButton;

	private boolean isLongTouchDelete;
	/**
	 * Seconds the delete button has been held. It is reset to zero on any frame without a hold, so
	 * only a continuous hold counts.
	 */
	private float second;
	
	
	/**
	 * 0 时显示删除按钮并可开始播放，其他值时开始按钮用于结束播放
	 */
	public int mode;
	

	

	public ProgramBottomEntity(ProgramScene scene) {
		this.mScene = scene;
		init();
	}

	private void init() {
		mStartButton = new BaseClickSprite(mScene.mActivity, 0, 0,
				mScene.getTextureRegion("prog_play.png"));
		mDeleteButton = new TouchSprite(mScene.mActivity, 0, 0,
				mScene.getTextureRegion("prog_delete.png"));

		// Both buttons are squares 7% of the screen width wide, for example 89.6 pixels on a
		// 1280-pixel-wide screen.
		mStartButton.setWidth(mScene.mScreenWidth * 0.07f);
		mStartButton.setHeight(mStartButton.getWidth());
		mDeleteButton.setWidth(mStartButton.getWidth());
		mDeleteButton.setHeight(mStartButton.getWidth());

		// The positions are button centres, so half the width is added to sit each button 10dp in
		// from the top and from its side edge.
		mStartButton.setPosition(ScreenUtils.dip2px(10.0f)
				+ mStartButton.getWidth() / 2, ScreenUtils.dip2px(10.0f)
				+ mStartButton.getHeight() / 2);
		mDeleteButton.setPosition(
				mScene.mScreenWidth - ScreenUtils.dip2px(10.0f)
						- mDeleteButton.getWidth() / 2, ScreenUtils.dip2px(10.0f)
						+ mDeleteButton.getHeight() / 2);

		attachChild(mStartButton);
		attachChild(mDeleteButton);

		mStartButton.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {
			@Override
			public void onClick() {
				onStartOrFinish();
			}
		});
		mScene.registerTouchArea(mStartButton);

		mDeleteButton.setOnTouchSpriteListener(new TouchSprite.OnTouchSpriteListener() {
			@Override
			public void onTouch() {
				if (mode == 0){
					isLongTouchDelete = true;
				}
				
			}

			@Override
			public void onDisableTouch() {
				isLongTouchDelete = false;
			}
		});
		mScene.registerTouchArea(mDeleteButton);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// 长按删除按钮超过 1 秒则清空所有节点
		if (isLongTouchDelete) {
			second += pSecondsElapsed;

			// The flag is cleared before deleting, so one hold clears the nodes once rather than
			// on every later frame.
			if (second > 1.0f) {
				isLongTouchDelete = false;
				deleteAllNode();
			}
		} else {
			second = 0;
		}

	}

	private void deleteAllNode() {
		mScene.getProgramManager().clearNodeEntities(null);
	}

	public void onStartOrFinish() {
		if (mode == 0){
			// 状态 0：蓝牙未连接，先进入连接场景
			if (mScene.mActivity.getBlueToothManager().getStatus() == BluetoothGatt.STATE_DISCONNECTED) {
				// Only the connect scene is loaded here; the scene status and the button icon stay
				// unchanged.
				mScene.mActivity.getSceneManager().loadScene(mScene, new ConnectScene(mScene.mActivity), false, null);
			} else if (mScene.getProgramManager().checkTask()) {
				mScene.setStatus(ProgramScene.SceneStatus.playing);
				mScene.getProgramDataManager().start();
				mStartButton.setTextureRegion(mScene.getTextureRegion("stop.png"));
			}
		}else{
			OnFinish();
		}
		
	}

	public void OnFinish() {
		Log.i("test", "OnFinish mode" + mode);
		// In mode 0 there is no playback to end, so the status and the icon are left as they are.
		if (mode == 0){
			return;
		}
		mScene.setStatus(ProgramScene.SceneStatus.normal);
		mScene.getProgramDataManager().finish();
		mStartButton.setTextureRegion(mScene.getTextureRegion("prog_play.png"));
		
		// After playback ends, only a StoryScene gets a level check.
		if (mScene instanceof StoryScene){
			((StoryScene)mScene).checkLevel();
		}
	}

	public boolean checkConflict(IShape pOtherShape) {
		// Returns true if the shape overlaps either button, whether or not that button is visible.
		return mStartButton.collidesWith(pOtherShape)
				|| mDeleteButton.collidesWith(pOtherShape);
	}

	public TouchSprite getDeleteButton() {
		return mDeleteButton;
	}

	// --------- draw --------------------------------

	private void setDeleteScale(float scale) {
		mDeleteButton.setScale(scale);
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		super.onManagedDraw(pGLState, pCamera);
		// The scale is reset on every draw, so the 1.3 enlargement lasts only while the overlap
		// does. The early returns below leave it at 1.
		setDeleteScale(1);

		if (mScene.getStatus() == ProgramScene.SceneStatus.node_moving) {
			NodeEntity nodeEntity = mScene.getProgramManager().getNodeEntity();
			if (nodeEntity == null) {
				return;
			}
			if (mDeleteButton.collidesWith(nodeEntity.getBaseSprite())) {
				setDeleteScale(1.3f);
			}

		} else if (mScene.getStatus() == ProgramScene.SceneStatus.action_moving) {
			ActvionNodeEntity actvionNodeEntity = mScene.getProgramManager()
					.getActionNodeEntity();
			if (actvionNodeEntity == null) {
				return;
			}
			if (mDeleteButton.collidesWith(actvionNodeEntity.getSprite())) {
				setDeleteScale(1.3f);
			}
		}

	}

	public void setMode(int value) {
		mode = value;
		// Mode 0 shows both buttons, and any other mode hides the delete button so that only
		// play/stop remains.
		if (value == 0){
			mStartButton.setVisible(true);
			mDeleteButton.setVisible(true);
		}else{
			mStartButton.setVisible(true);
			mDeleteButton.setVisible(false);
		}
	}

	public void setStartButtonVisible(boolean value) {
		mStartButton.setVisible(value);
	}

	public void setDeleteButtonVisible(boolean value) {
		mDeleteButton.setVisible(value);
	}

}
