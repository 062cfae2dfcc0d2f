/*
 * Main menu: a background scaled to cover the screen, four buttons that each open a scene, and two
 * door halves over everything that slide apart shortly after the scene is built. Each button
 * handler checks isAnimationPlaying. The flag is raised when the 1.5 s delay begins and cleared
 * when the left door finishes its 2 s slide, so clicks do nothing during the opening animation.
 * The control, program and task buttons open a ChooseScene with the matching mode constant, and
 * the cloud button opens a CloudScene.
 */
package com.dallero.tankcar.engine.scene;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.util.modifier.IModifier;

public class MainScene extends BaseScene {

	private BaseClickSprite mControlerSprite;
	private BaseClickSprite mProgramSprite;
	private BaseClickSprite mCloudSprite;
	private BaseClickSprite mTaskSprite;

	private float mScale;
	private BaseSprite mBgSprite;

	/**
	 * Mode values the button handlers pass to ChooseScene.
	 */
	public static final int CONTROL_SCENE = 0;
	public static final int PROGRAM_SCENE = 1;
	public static final int TASK_SCENE = 2;
	public static final int CLOUD_SCENE = 3;

	private BaseSprite mLeftSprite;
	private BaseSprite mRightSprite;
	private BaseSprite mDoorSprite;

	private boolean isAnimationPlaying;

	public MainScene(GameActivity act) {
		super(act, "common", "mainscene");
		init();
	}

	private void init() {
		initBg();
		initControlSprite();
		initProgram();
		initCloudSprite();
		initTaskSprite();
		// Runs last so the door halves are attached after the buttons and drawn over them.
		this.initCoverUI();
	}

	private void initBg() {
		mBgSprite = new BaseSprite(mActivity, 0, 0,
				getTextureRegion("wel_bg.png"));
		mBgSprite.setPosition(mScreenWidth / 2, mScreenHeight / 2);
		float sx = (float) mScreenWidth / mBgSprite.getWidth();
		float sy = (float) mScreenHeight / mBgSprite.getHeight();
		// The larger ratio makes the background cover the whole screen and crops the overflow. A
		// 1024x768 image on a 1280x720 screen gives 1.25 and 0.9375, so the scale is 1.25, the
		// height 960, and 120 px are cut at top and bottom.
		mScale = Math.max(sx, sy);
		mBgSprite.setScale(mScale);
		this.attachChild(mBgSprite);
	}

	private void initControlSprite() {
		mControlerSprite = new BaseClickSprite(mActivity, 0, 0,
				getTextureRegion("btn1_yk.png"));
		// Buttons share the background's scale so their size stays in step with it.
		mControlerSprite.setScale(mScale);
		// Left edge 10 dp from the screen's left side, centre at 30% of the screen height.
		mControlerSprite.setPosition(
				mControlerSprite.getWidthScaled() / 2 + ScreenUtils.dip2px(10),
				mScreenHeight * 0.3f);
		this.attachChild(mControlerSprite);
		this.registerTouchArea(mControlerSprite);
		mControlerSprite
				.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

					@Override
					public void onClick() {
						if (!isAnimationPlaying) {
							gotoControlScene();
						}
					}
				});
	}

	private void initProgram() {
		mProgramSprite = new BaseClickSprite(mActivity, 0, 0,
				getTextureRegion("btn2_bc.png"));
		mProgramSprite.setScale(mScale);
		// Mirrors the control button on the right, using the control button's scaled width and its
		// y.
		mProgramSprite
				.setPosition(
						mScreenWidth - mControlerSprite.getWidthScaled() / 2
								- ScreenUtils.dip2px(10),
						mControlerSprite.getY());
		this.attachChild(mProgramSprite);
		this.registerTouchArea(mProgramSprite);
		mProgramSprite
				.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

					@Override
					public void onClick() {
						if (!isAnimationPlaying) {
							gotoProgramScene();
						}
					}
				});
	}

	private void initCloudSprite() {
		mCloudSprite = new BaseClickSprite(mActivity, 0, 0,
				getTextureRegion("btn4_y.png"));
		// As a child of the background, the cloud button uses unscaled background coordinates and
		// inherits mScale: centred horizontally, 100 units above the middle, since y grows upward.
		mCloudSprite.setPosition(mBgSprite.getWidth() / 2,
				mBgSprite.getHeight() / 2 + 100);
		mBgSprite.attachChild(mCloudSprite);
		this.registerTouchArea(mCloudSprite);
		mCloudSprite
				.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

					@Override
					public void onClick() {
						if (!isAnimationPlaying) {
							gotoCloudScene();
						}
					}
				});
	}

	private void initTaskSprite() {
		mTaskSprite = new BaseClickSprite(mActivity, 0, 0,
				getTextureRegion("btn3_rw.png"));
		mTaskSprite.setScale(mScale);
		// Centred horizontally, bottom edge 10 dp above the screen bottom.
		mTaskSprite.setPosition(mScreenWidth / 2,
				ScreenUtils.dip2px(10) + mTaskSprite.getHeightScaled() / 2);
		this.attachChild(mTaskSprite);
		this.registerTouchArea(mTaskSprite);
		mTaskSprite
				.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {

					@Override
					public void onClick() {
						if (!isAnimationPlaying) {
							gotoTaskScene();
						}
					}
				});
	}

	private void initCoverUI() {
		mLeftSprite = new BaseSprite(mActivity, 0, 0,
				getTextureRegion("door_lef.png"));
		mRightSprite = new BaseSprite(mActivity, 0, 0,
				getTextureRegion("door_rig.png"));

		this.attachChild(mLeftSprite);
		this.attachChild(mRightSprite);

		// Each half is half the screen plus 56/457 of that half, so the halves overlap in the
		// middle: on a 914-wide screen each is 513 wide and the overlap is 112.
		mLeftSprite.setWidth(mScreenWidth * 0.5f + mScreenWidth * 0.5f * 56
				/ 457);
		mLeftSprite.setHeight(mScreenHeight);

		mRightSprite.setWidth(mScreenWidth * 0.5f + mScreenWidth * 0.5f * 56
				/ 457);
		mRightSprite.setHeight(mScreenHeight);

		// Each half is flush with its own outer screen edge.
		mLeftSprite.setPosition(mLeftSprite.getWidthScaled() / 2,
				mLeftSprite.getHeightScaled() / 2);
		mRightSprite.setPosition(mScreenWidth
				- mRightSprite.getWidthScaled() / 2,
				mRightSprite.getHeightScaled() / 2);

		mDoorSprite = new BaseSprite(mActivity, 0, 0,
				getTextureRegion("door_o.png"));
		mLeftSprite.attachChild(mDoorSprite);
		// The door sprite rides on the left half. The half is as tall as the screen and keeps
		// scale 1, since setWidth resizes rather than scales. Its y therefore works out to screen
		// height minus half the door's height minus 30 dp, so its top is 30 dp below the screen
		// top. Its centre sits the door's width plus 50 units left of the half's right edge.
		mDoorSprite.setPosition(mLeftSprite.getWidth() - mDoorSprite.getWidth()
				- 50, mLeftSprite.getHeight() / 2
				+ mScreenHeight / 2 / mLeftSprite.getScaleX()
				- mDoorSprite.getHeight() / 2 - ScreenUtils.dip2px(30));
		playAnimation();
	}

	private void playAnimation() {
		// after a short delay the two door halves slide out of the screen
		DelayModifier dm = new DelayModifier(1.5f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// Raised when the delay starts, so the buttons are blocked through the 1.5
						// s wait as well as the slide.
						isAnimationPlaying = true;
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// The left half moves by minus half the screen width plus half its own
						// width, ending centred at x = -W/2, fully off-screen; the right half
						// moves the mirror distance. Both take 2 s, so only the left move's
						// listener clears the flag.
						mLeftSprite.registerEntityModifier(new MoveByModifier(
								2, -mScreenWidth / 2
										- mLeftSprite.getWidthScaled() / 2, 0,
								new IEntityModifier.IEntityModifierListener() {

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {

									}

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										isAnimationPlaying = false;
									}
								}));
						mRightSprite
								.registerEntityModifier(new MoveByModifier(
										2,
										mScreenWidth
												/ 2
												+ mRightSprite
														.getWidthScaled() / 2,
										0));
					}
				});
		this.registerEntityModifier(dm);
	}

	private void gotoControlScene() {
		// Each goto helper builds a new scene and hands it to the scene manager, passing this
		// scene as the one being left.
		ChooseScene chooseScene = new ChooseScene(mActivity, CONTROL_SCENE);
		mActivity.getSceneManager().loadScene(this, chooseScene, false, null);
	}

	private void gotoProgramScene() {
		ChooseScene chooseScene = new ChooseScene(mActivity, PROGRAM_SCENE);
		mActivity.getSceneManager().loadScene(this, chooseScene, false, null);
	}

	private void gotoTaskScene() {
		ChooseScene chooseScene = new ChooseScene(mActivity, TASK_SCENE);
		mActivity.getSceneManager().loadScene(this, chooseScene, false, null);
	}

	private void gotoCloudScene() {
		CloudScene cloudScene = new CloudScene(mActivity);
		mActivity.getSceneManager().loadScene(this, cloudScene, false, null);
	}

}
