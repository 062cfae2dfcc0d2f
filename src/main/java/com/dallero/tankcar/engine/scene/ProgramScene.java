/*
 * Builds the visual programming editor: a HUD with the top title bar, a pannable and zoomable node
 * layer (ProgramEntity), a bottom node menu and a run-time bottom panel. The constructor sets the
 * chapter and level, then runs init, which creates the HUD, loads two fonts, builds the UI and
 * wires the listeners last, because the listeners need the entities to exist. Scene touches feed
 * the pinch-zoom and scroll detectors only in the normal, scrolling and playing states, and are
 * then passed to the ProgramManager unless scrolling is forbidden. setStatus is a small state
 * machine: it sets touch areas aside during editing gestures, gives them back on normal, and shows
 * or hides the controls.
 */
package com.dallero.tankcar.engine.scene;

import android.graphics.Typeface;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.dialog.EditNameDialog;
import com.dallero.tankcar.engine.rectangle.ProgramBottomEntity;
import com.dallero.tankcar.engine.rectangle.ProgramBottomMenuEntity;
import com.dallero.tankcar.engine.rectangle.ProgramEntity;
import com.dallero.tankcar.engine.rectangle.PromgramTopEntity;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.manager.ProgramDataManager;
import com.dallero.tankcar.manager.ProgramManager;
import com.dallero.tankcar.model.Chapter;
import com.dallero.tankcar.model.Level;
import com.dallero.tankcar.model.ProgramData;
import com.dallero.tankcar.model.Step;
import com.dallero.tankcar.util.ScreenUtils;
import com.dallero.tankcar.view.EditNameView;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.ZIndexSorter;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.PinchZoomDetector;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;

public class ProgramScene extends BaseScene {

	/**
	 * normal gives back the held touch areas. creating, node_moving, linking and action_moving set
	 * them aside and raise the node layer. scrolling sets them aside unless in playing mode.
	 * playing and capture hide controls.
	 */
	public enum SceneStatus {
		normal, creating, scrolling, node_moving, linking, action_moving, playing, capture
	}

	public Font mFont16;
	public Font mFont14;
	public HUD mHUD;
	// 是否处于运行模式
	public boolean isPalyingMode;
	private String mName;
	private String mDetail;
	//禁止滑动与缩放
	public boolean forbidenScroll;
	protected PromgramTopEntity mPromgramTopEntity;
	protected ProgramBottomEntity mProgramBottomEntity;
	protected ProgramBottomMenuEntity mProgramBottomMenuEntity;
	private ProgramEntity mProgramEntity;
	protected ProgramManager mProgramManager;
	private ProgramDataManager mProgramDataManager;

	public float MAX_ZOOM = 2.0f;
	public float MIN_ZOOM = 0.5f;
	public SceneStatus mStatus = SceneStatus.normal;

	/**
	 * Holds the touch areas taken away by setStatus during a gesture state, so that
	 * setStatus(normal) can register them again.
	 */
	private SmartList<ITouchArea> mPreTouchAreas = new SmartList<ITouchArea>();

	private PinchZoomDetector mPinchZoomDetector;
	private SurfaceScrollDetector mScrollDetector;

	/**
	 * Layer scale when a pinch begins. Each onPinchZoom multiplies this start value, not the
	 * current scale, so factors don't compound: with a start of 1.0, factors 1.5 then 1.6 give
	 * scales 1.5 then 1.6, not 2.4.
	 */
	private float mPinchZoomStartedScale;
	
	protected Chapter mChapter;
	protected Level mLevelData;
	protected Step mStep;

	public ProgramScene(GameActivity activity, Chapter chapter, Level level,
			String... path) {
		super(activity, path);
		mChapter = chapter;
		mLevelData = level;
		// Free programming has no chapter, so the chapter manager's chapter, level and step are
		// cleared rather than carried over.
		if(chapter==null){
			mActivity.getChapterManager().setChapter(null);
			mActivity.getChapterManager().setLevel(null);
			mActivity.getChapterManager().setStep(null);
		}
		// init runs inside this constructor, so in a subclass it runs before the subclass's own
		// constructor body and field setup.
		init();
	}

	public ProgramScene(GameActivity activity,Chapter chapter,Level level){
		this(activity,chapter,level,"common", "program");
	}

	private void init() {
		mHUD = new HUD();
		// The HUD gets its own camera sized to the screen in pixels, so the top bar does not
		// follow the node layer's scroll or zoom.
		mHUD.setCamera(new Camera(0, 0, mScreenWidth, mScreenHeight));
		setChildScene(mHUD);
		loadFond();
		initUI();
		initListener();
	}

	/**
	 * Both fonts are white. The 14dp font gets a wider 1024x512 texture. load() must run before
	 * any text uses them.
	 */
	private void loadFond() {
		mFont16 = FontFactory.create(mActivity.getFontManager(),
				mActivity.getTextureManager(), 512, 512,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL),
				ScreenUtils.dip2px(16), Color.WHITE_ABGR_PACKED_INT);
		mFont16.load();
		mFont14 = FontFactory.create(mActivity.getFontManager(),
				mActivity.getTextureManager(), 1024, 512,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL),
				ScreenUtils.dip2px(14), Color.WHITE_ABGR_PACKED_INT);
		mFont14.load();
	}

	private void initUI() {
		initBgUI();
		initContent();
		initTopUI();
	}

	private void initContent() {
		// 初始化节点控制组件
		mProgramEntity = new ProgramEntity(this);
		attachChild(mProgramEntity);
		// 初始化编程底部菜单
		mProgramBottomMenuEntity = new ProgramBottomMenuEntity(this);
		// Z-index 100 draws the menu above the node layer, which setStatus(normal) puts at 10. The
		// sort happens at sortChildren below.
		mProgramBottomMenuEntity.setZIndex(100);
		// Centered horizontally, with its centre 30dp plus half its height from the y origin, so
		// its edge sits 30dp from that side.
		mProgramBottomMenuEntity.setPosition(mScreenWidth / 2,
				ScreenUtils.dip2px(30)
						+ mProgramBottomMenuEntity.getHeight() / 2);
		attachChild(mProgramBottomMenuEntity);
		// 程序运行时底部界面
		mProgramBottomEntity = new ProgramBottomEntity(this);
		attachChild(mProgramBottomEntity);
		mProgramBottomEntity.setZIndex(100);
		// 程序上部显示
		mPromgramTopEntity = new PromgramTopEntity(this);
		// The top entity goes on the HUD rather than the scene, so it stays fixed while the layer
		// pans.
		mHUD.attachChild(mPromgramTopEntity);
		mPromgramTopEntity.setZIndex(150);
		mPromgramTopEntity.setMode(PromgramTopEntity.simple);

		// Applies the z-indices set above in one pass.
		sortChildren();

		mProgramManager = new ProgramManager(this);
		mProgramDataManager = new ProgramDataManager(this);
		// The data manager's update handler is registered on the scene, so it runs on every scene
		// update from here on.
		registerUpdateHandler(getProgramDataManager().getIUpdateHandler());
	}

	private void initListener() {
		// Set up after initUI because the menu listener is attached to mProgramBottomMenuEntity,
		// which must already exist.
		mPinchZoomDetector = new PinchZoomDetector(mIPinchZoomDetectorListener);
		setOnSceneTouchListener(mIOnSceneTouchListener);
		mScrollDetector = new SurfaceScrollDetector(mScrollDetectorListener);
		// 底部菜单选择监听
		mProgramBottomMenuEntity.setOnMenuSelectListener(menuSelectListener);
	}
	
	/**
	 * An empty name shows the default title string. name must not be null because equals is called
	 * on it. The title opens the edit dialog only when editAble is true.
	 */
	public void setTopName(String name,String detail,boolean editAble){
		mName = name;
		mDetail = detail;
		if(name.equals("")){
			mPromgramTopEntity.setText(mActivity.getString(R.string.string_63));
		}else{
			mPromgramTopEntity.setText(mName);
		}
		mPromgramTopEntity.setSimpleTextOnClickListener(new BaseClickSprite.OnShapeClickListener() {
			
			@Override
			public void onClick() {
				if(editAble)showEditDialog();
			}
		});
	}
	
	// 显示程序名称编辑对话框
	private void showEditDialog() {
		// Android dialogs must be built on the UI thread, so the dialog is posted there from the
		// engine thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditNameDialog dialog = new EditNameDialog(mActivity);

				dialog.setNameText(mName == null ? "" : mName);
				dialog.setDetail(mDetail == null ? "" : mDetail);

				dialog.show();
				dialog.setOnEditListener(new EditNameView.OnEditListener() {

					@Override
					public void onFinish(String name, String detail) {
						mName = name;
						mDetail = detail;
						// A name of only spaces shows the default title, but mName keeps the raw
						// text. For "  ", upload sees a non-empty name and uploads it.
						if(name.replaceAll(" ", "").equals("")){
							mPromgramTopEntity.setText(mActivity.getString(R.string.string_63));
						}else{
							mPromgramTopEntity.setText(name);
						}
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * With an empty name, the edit dialog opens instead. The upload is not retried when the dialog
	 * finishes, so upload must be called again.
	 */
	public void upload(){
		if (mName.equals("")) {
			showEditDialog();
		} else {
			getProgramManager().upload(mName, mDetail);
		}
	}

	/**
	 * Appends straight to mTouchAreas, so the areas skip registerTouchArea.
	 */
	public void addAllTouchAreas(SmartList<ITouchArea> pTouchAreas) {
		this.mTouchAreas.addAll(pTouchAreas);
	}

	@Override
	public boolean unregisterTouchArea(ITouchArea pTouchArea) {
		// An area unregistered while an editing state holds the areas aside is dropped there too,
		// so normal does not hand it back.
		mPreTouchAreas.remove(pTouchArea);
		return super.unregisterTouchArea(pTouchArea);
	}

	public void setStatus(SceneStatus status) {
		mStatus = status;
		switch (status) {
		// 正常状态
		case normal:
			isPalyingMode = false;
			// 还原触摸对象
			if (mPreTouchAreas.size() != 0) {
				mTouchAreas.addAll(mPreTouchAreas);
				mPreTouchAreas.clear();
			}
			// The node layer drops back to z 10, below the menus at 100. The sort runs at once so
			// the change shows this frame.
			mProgramEntity.setZIndex(10);
			ZIndexSorter.getInstance().sort(mChildren);
			
			mProgramBottomMenuEntity.setVisible(true);
			mProgramBottomEntity.setVisible(true);
			mProgramBottomEntity.setMode(0);
			mBackSprite.setVisible(true);
			mAddDeviceSprite.setVisible(true);
			mPromgramTopEntity.setVisible(true);
			break;
		// 其他状态保存前状态，清除触摸事件列表
		case creating:
		case node_moving:
		case linking:
		case action_moving:
			// All current areas are moved aside and cleared, so no registered area gets touches
			// during the gesture. The layer goes to z 200, above the menus, so the node being
			// handled draws on top.
			mPreTouchAreas.addAll(mTouchAreas);
			clearTouchAreas();
			mProgramEntity.setZIndex(200);
			ZIndexSorter.getInstance().sort(mChildren);
			break;
		case scrolling:
			// In playing mode the areas stay registered while scrolling. isPalyingMode is only
			// reset by normal.
			if (!isPalyingMode) {
				mPreTouchAreas.addAll(mTouchAreas);
				clearTouchAreas();
			}
			break;
		// Touch areas are left as they are. Only the menu and the back and add-device sprites are
		// hidden, and the bottom entity switches to mode 1.
		case playing:
			isPalyingMode = true;
			mProgramBottomMenuEntity.setVisible(false);
			mProgramBottomEntity.setMode(1);
			mBackSprite.setVisible(false);
			mAddDeviceSprite.setVisible(false);
			break;
		// Hides every control, including the top bar. Only setStatus(normal) shows them again.
		case capture:
			mProgramBottomMenuEntity.setVisible(false);

			mProgramBottomEntity.setVisible(false);
			mBackSprite.setVisible(false);
			mAddDeviceSprite.setVisible(false);
			mPromgramTopEntity.setVisible(false);
			break;
		}
	}

	public SceneStatus getStatus() {
		return mStatus;
	}

	public ProgramEntity getProgramEntity() {
		return mProgramEntity;
	}

	public ProgramBottomMenuEntity getProgramBottomMenuEntity() {
		return mProgramBottomMenuEntity;
	}

	public ProgramBottomEntity getProgramBottomEntity() {
		return mProgramBottomEntity;
	}

	public PromgramTopEntity getPromgramTopEntity() {
		return mPromgramTopEntity;
	}

	public ProgramManager getProgramManager() {
		return mProgramManager;
	}
	
	public ProgramDataManager getProgramDataManager(){
		return mProgramDataManager;
	}

	/**
	 * The dropped item's coordinates are mapped into the layer's own space before the node is
	 * created. The scene then enters creating, which sets the touch areas aside.
	 */
	ProgramBottomMenuEntity.OnMenuSelectListener menuSelectListener = new ProgramBottomMenuEntity.OnMenuSelectListener() {

		@Override
		public void onSelect(ProgramData data) {
			// 计算在图层上的坐标
			data.x = mProgramEntity.getLayerX(data.x);
			data.y = mProgramEntity.getLayerY(data.y);
			// 创建新节点
			mProgramManager.createNode(data, true);
			setStatus(SceneStatus.creating);
		}
	};

	IOnSceneTouchListener mIOnSceneTouchListener = new IOnSceneTouchListener() {

		@Override
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
			// Returning false here also keeps the event from the ProgramManager.
			if(forbidenScroll)return false;
			if (mStatus == SceneStatus.normal
					|| mStatus == SceneStatus.scrolling
					|| mStatus == SceneStatus.playing) {
				mPinchZoomDetector.onTouchEvent(pSceneTouchEvent);

				if (mPinchZoomDetector.isZooming()) {
					// While a pinch is in progress, scrolling is turned off so two fingers do not
					// also pan. It is turned back on only at the next ACTION_DOWN.
					mScrollDetector.setEnabled(false);
				} else {
					if (pSceneTouchEvent.isActionDown()) {
						mScrollDetector.setEnabled(true);
					}

					mScrollDetector.onTouchEvent(pSceneTouchEvent);
				}
			}
			// The ProgramManager receives the event in every status, including the gesture states
			// where the detectors are skipped.
			if (mProgramManager != null)
				mProgramManager.setOnSceneTouch(pSceneTouchEvent);
			return true;
		}
	};

	ScrollDetector.IScrollDetectorListener mScrollDetectorListener = new ScrollDetector.IScrollDetectorListener() {

		@Override
		public void onScrollStarted(ScrollDetector pScollDetector,
				int pPointerID, float pDistanceX, float pDistanceY) {
			mProgramEntity.onScrollStarted();
			// A scroll enters scrolling status. onScrollFinished does not reset the status here.
			setStatus(SceneStatus.scrolling);
		}

		@Override
		public void onScroll(ScrollDetector pScollDetector, int pPointerID,
				float pDistanceX, float pDistanceY) {

			mProgramEntity.onScroll(pDistanceX, pDistanceY);
		}

		@Override
		public void onScrollFinished(ScrollDetector pScollDetector,
				int pPointerID, float pDistanceX, float pDistanceY) {

			mProgramEntity.onScrollFinished();
		}
	};

	PinchZoomDetector.IPinchZoomDetectorListener mIPinchZoomDetectorListener = new PinchZoomDetector.IPinchZoomDetectorListener() {

		@Override
		public void onPinchZoomStarted(PinchZoomDetector pPinchZoomDetector,
				TouchEvent pSceneTouchEvent) {
			mPinchZoomStartedScale = mProgramEntity.getScaleX();
		}

		@Override
		public void onPinchZoom(PinchZoomDetector pPinchZoomDetector,
				TouchEvent pTouchEvent, float pZoomFactor) {
			mProgramEntity.setScale(mPinchZoomStartedScale
					* pZoomFactor);
		}

		@Override
		public void onPinchZoomFinished(PinchZoomDetector pPinchZoomDetector,
				TouchEvent pTouchEvent, float pZoomFactor) {
			// The final scale is handed over to ProgramEntity, which handles it in onZoomFinished.
			mProgramEntity.onZoomFinished();
		}
	};
}
