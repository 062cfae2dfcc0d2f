/*
 * Turns the program editor into a guided story level that walks through a level's steps in order.
 * The static nextId is the index of the step to load next. checkLevel loads that step; when none
 * is left, it saves progress and either moves to the next level after a dialog or shows the
 * chapter-complete dialog. gotoStep puts the step into the title bar, tip panel, chapter manager
 * and bottom menu, then shows a brief for step 0 or a success dialog for later steps. Back is
 * ignored until a 3-second delay ends.
 */
package com.dallero.tankcar.engine.scene;

import android.content.DialogInterface;
import android.view.View;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.dialog.BriefDialog;
import com.dallero.tankcar.dialog.ChallengeSuccessDialog;
import com.dallero.tankcar.dialog.LevelSuccessDialog;
import com.dallero.tankcar.engine.rectangle.NodeEntity;
import com.dallero.tankcar.engine.rectangle.PromgramTopEntity;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.ui.TipUI;
import com.dallero.tankcar.model.Chapter;
import com.dallero.tankcar.model.Level;
import com.dallero.tankcar.model.Step;

import java.util.ArrayList;
import java.util.HashMap;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;

public class StoryScene extends ProgramScene {

	/**
	 * Static, so all instances share it. It is reset in the constructor and again when a new level
	 * starts.
	 */
	private static int nextId = 0;
	private TipUI mTipUI;
	/**
	 * False until the 3-second DelayModifier finishes. onBack does nothing until then.
	 */
	private boolean canBack;

	public StoryScene(GameActivity activity, Chapter chapter,
			Level level) {
		super(activity, chapter, level, "common", "program", "storyscene");
		nextId = 0;
		// initNewTop must run before checkLevel, because gotoStep writes to mTipUI.
		initNewTop();
		checkLevel();
		// 3 秒后才允许返回
		registerEntityModifier(new DelayModifier(3, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				canBack = true;
			}
		}));
	}
	
	@Override
	public void onBack(){
		if(canBack)super.onBack();
	}

	private void initNewTop() {
		setBgSpriteTextRegion(getTextureRegion("story_bg.png"));

		mTipUI = new TipUI(StoryScene.this);
		mHUD.attachChild(mTipUI);
		mTipUI.setZIndex(100);
		mHUD.sortChildren();

		mPromgramTopEntity.setMode(PromgramTopEntity.story);
		mPromgramTopEntity.setPullListener(new BaseClickSprite.OnShapeClickListener() {

			@Override
			public void onClick() {
				mActivity.getSoundPlayManager().playClickSound();
				mTipUI.showUI(true);
				mPromgramTopEntity.setPullSpriteVisible(false);
			}
		});

		sortChildren();
	}

	public void checkLevel() {
		// Without a chapter or level, the manager's selections are cleared and no step is loaded.
		if (mChapter == null || mLevelData == null){
			mActivity.getChapterManager().setLevel(null);
			mActivity.getChapterManager().setStep(null);
			mActivity.getChapterManager().setChapter(null);
			return;
		}
		mStep = getNextStep();
		if (mStep != null) {
			gotoStep();
		} else {
			final Level nextLevel = getNextLevel();

			if (nextLevel != null) {

				// Progress is encoded as chapter id × 100 + level id. For example, chapter 2 with
				// next level 3 saves 203. It is saved before the dialog appears.
				int progress = mChapter.getId() * 100 + nextLevel.getId();
				mActivity.getChapterManager().saveProgress(progress);

				showLevelFinishDailog(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, the level is switched and the nodes are cleared. The first
						// step loads only in the clearing callback, after nextId is reset to 0.
						mLevelData = nextLevel;
						mProgramManager
								.clearNodeEntities(new BaseClickSprite.OnShapeClickListener() {

									@Override
									public void onClick() {
										nextId = 0;
										mStep = getNextStep();
										gotoStep();
									}
								});

					}
				});

			} else {
				// The last level saves the start of the next chapter. For example, chapter 2 saves
				// 300.
				int progress = (mChapter.getId()+1)*100;
				mActivity.getChapterManager().saveProgress(progress);
				
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						final LevelSuccessDialog levelSuccessDialog = new LevelSuccessDialog(
								mActivity);
						levelSuccessDialog.setCancelVisible(View.VISIBLE);
						levelSuccessDialog.show();
						levelSuccessDialog
								.setOnSureListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Leaves this scene. If the scene now shown is a
										// LevelChooseScene, it backs out of that one too.
										onBack();
										if(mActivity.getSceneManager().getCurrentScene() instanceof LevelChooseScene)
										mActivity.getSceneManager()
												.getCurrentScene().onBack();
									}
								});
					}
				});
			}
		}
	}

	private void showLevelFinishDailog(
			final DialogInterface.OnClickListener listener) {

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final LevelSuccessDialog levelSuccessDialog = new LevelSuccessDialog(
						mActivity);
				levelSuccessDialog.setCancelVisible(View.GONE);
				levelSuccessDialog.show();
				levelSuccessDialog.setOnSureListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The only caller's listener ignores both arguments, so null and 0 are
						// passed.
						listener.onClick(null, 0);

					}
				});
			}
		});
	}

	private Step getNextStep() {
		// checkLevel treats a null result as "no steps left", which triggers the level-complete
		// branch.
		return mActivity.getChapterManager().getStepById(mLevelData, nextId);
	}

	private Level getNextLevel() {
		// The next level is the one with the following id in the same chapter.
		return mActivity.getChapterManager().getLevelById(mChapter,
				mLevelData.getId() + 1);
	}

	private void gotoStep() {
		// Shows the level and step numbers starting from 1, with no separator before the title.
		// For level 0, step 2 titled "Turn", this gives "1.3Turn".
		mPromgramTopEntity
				.setText((mLevelData.getId() + 1)
						+ "."
						+ (mStep.getId() + 1) + mStep
						.getTitle());
		mTipUI.setText(mStep.getTip());
		mTipUI.setStep(mStep);

		mActivity.getChapterManager().setChapter(mChapter);
		mActivity.getChapterManager().setLevel(mLevelData);
		mActivity.getChapterManager().setStep(mStep);

		refreshMenu();
		// Advanced after the step is applied, so the next checkLevel loads the following step.
		nextId++;

		if (mStep.getId() == 0) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BriefDialog briefDialog = new BriefDialog(mActivity);
					briefDialog.show();
					briefDialog
							.setText(mLevelData.getBrief());
				}
			});
		} else {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ChallengeSuccessDialog challengeSuccessDialog = new ChallengeSuccessDialog(
							mActivity);
					challengeSuccessDialog.show();
				}
			});

		}
	}

	// 根据当前步骤刷新底部菜单
	private void refreshMenu() {
		// Maps a menu key to the item ids allowed under it. The same list is passed as both item
		// arguments.
		HashMap<Integer, ArrayList<Integer>> enableMenus = mStep.getItems();
		// 含 -1 时不限定菜单
		if (enableMenus.containsKey(-1)) {
			// A -1 key lifts every menu and item restriction.
			mProgramBottomMenuEntity.setEnableMenus(null);
			mProgramBottomMenuEntity.setEnableMenuItems(0, null, null);
		} else {
			ArrayList<Integer> keys = new ArrayList<Integer>();
			for (int key : enableMenus.keySet()) {
				keys.add(key);

				mProgramBottomMenuEntity.setEnableMenuItems(key,
						enableMenus.get(key), enableMenus.get(key));
			}

			mProgramBottomMenuEntity.setEnableMenus(keys);
			// For each node whose data id is not 0, the node is made the manager's current node
			// and then checkTaskMenu runs for it.
			for (NodeEntity nodeEntity : mProgramManager.getNodeEntities()) {
				if (nodeEntity.getData().id != 0) {
					mProgramManager.setNodeEntity(nodeEntity);
					mProgramManager.checkTaskMenu();
				}
			}
			// Opens the menu named by the step's current character.
			mProgramBottomMenuEntity.setCurrentMenu(mStep.getCurrentCharacter());
		}
	}

}
