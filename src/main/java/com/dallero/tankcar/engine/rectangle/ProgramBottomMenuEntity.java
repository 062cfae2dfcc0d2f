/*
 * A bottom menu for the program scene: a row of five category tabs above a clipped horizontal
 * strip of square item sprites for the selected category. Dragging on the background scrolls that
 * strip, and tapping an item reports its position and category to the OnMenuSelectListener.
 * Construction must run in a fixed order, because the overridden getWidth/getHeight read the
 * background sprite and later pieces are sized from earlier ones. mCurrentMenu is the shared index
 * that selects the visible strip, the tab colours and the selection marker. Callers reshape the
 * menu through setEnableMenus, setEnableMenuItems and checkSpecail.
 */
package com.dallero.tankcar.engine.rectangle;

import android.opengl.GLES20;

import com.dallero.tankcar.R;
import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.core.Colors;
import com.dallero.tankcar.engine.scene.ProgramScene;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.engine.sprite.BaseSprite;
import com.dallero.tankcar.engine.sprite.ItemSprite;
import com.dallero.tankcar.engine.sprite.TouchSprite;
import com.dallero.tankcar.model.ProgramData;
import com.dallero.tankcar.util.NumberUtil;
import com.dallero.tankcar.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.color.Color;

public class ProgramBottomMenuEntity extends Entity{
	/** 索引 */
	public final int MOVE = 0;
	/**
	 * These indices are positions in mMenuRectangles, mMenuTextBgs and mMenuTexts, and the menu
	 * value stored on each ItemSprite; texture names use the index plus one.
	 */
	public final int LED_COLOR = 1;
	public final int LED_MODE = 2;
	public final int SPECIAL = 3;
	public final int SOUND = 4;
	
	
	private GameActivity 		mActivity;
	private ProgramScene 		mScene;
	
	// UI
	public HashMap<Integer, ArrayList<Integer>> mMenuMaps = new HashMap<Integer, ArrayList<Integer>>();
	/**
	 * Stays -1 until setCurrentMenu accepts a value; touch handling and centerItemSprite index
	 * arrays with it, so they need a successful setCurrentMenu first.
	 */
	private int 				mCurrentMenu = -1;
	
	/**
	 * Also defines this entity's size, because getWidth and getHeight are overridden to return
	 * this sprite's dimensions.
	 */
	private BaseSprite 			mBgSprite;
	
	/**
	 * Child of the background sprite; moveSelectSprite places it under the current tab.
	 */
	private BaseSprite 			mSelectSprite; //选中状态
	
	private Rectangle 			mScrollRectangle ; 			// 剪切范围
	private Rectangle 			mScrollContentRectangle ; 	// 剪切内容
	private Rectangle 			mMenuRectangles[]; 			// 多个菜单项
	private int 				mMenuContentSpace; 			// 菜单间距
	/**
	 * Holds every category's items together; callers filter by getMenu() and getTag().
	 */
	private ArrayList<ItemSprite> 	mMenuItemSprites = new ArrayList<ItemSprite>();
	
	private ClickRectangle 		mMenuTextBgs[]; 
	private Text 				mMenuTexts[]; 
	private Entity 				mTextEntity; 				//菜单项的名称
	
	// Actions
	private float 				mStartX , mTouchX ,mToX, mTouchY ,mToY;
	private boolean 			mStartUpdate;
	private float 				mSecond;
	/**
	 * Once set to 2, the move branch no longer scrolls until the next ACTION_DOWN resets it to 0.
	 */
	private int 				movingStatus; // 0 touch 1 move 2 stop
	
	private OnMenuSelectListener mOnMenuSelectListener;
	
	public ProgramBottomMenuEntity(ProgramScene scene){
		mScene = scene;
		mActivity = scene.mActivity;
		
		init();
	}
	
	/**
	 * Order matters: initScrollUI sizes from the background through getWidth/getHeight, the
	 * content and item strips size from the scroll rectangle, and setMenuVisible needs the tabs
	 * from initMenuUI.
	 */
	private void init() {
		
		initBgUI();
		initScrollUI();
		initScrollContentUI();
		initMenuUI();
		initMenuEntityUI();
		
		// Each call re-runs centerMenu, so the tab row is laid out again after every tab is shown.
		setMenuVisible(MOVE, true);
		setMenuVisible(LED_COLOR, true);
		setMenuVisible(LED_MODE, true);
		setMenuVisible(SPECIAL, true);
		setMenuVisible(SOUND, true);
		
		setCurrentMenu(MOVE);
	}

	private void initBgUI() {
		mBgSprite = new BaseSprite(mActivity, 0, 0, mScene.getTextureRegion("k3.png")) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				boolean handles = false;
				// Read before the visibility check, so this needs mCurrentMenu to be a valid index
				// even for touches on a hidden menu.
				Rectangle rectangle = mMenuRectangles[mCurrentMenu];
				
				if (isVisible()) {
					switch(pSceneTouchEvent.getAction()){
						case TouchEvent.ACTION_DOWN:
							mStartUpdate = true;
							movingStatus = 0;
							mSecond = 0;
							
							mTouchX = pSceneTouchEvent.getX();
							mTouchY = pSceneTouchEvent.getY();
							
							mToX = pSceneTouchEvent.getX();
							mToY = pSceneTouchEvent.getY();
							
							// The strip's centre at touch-down is the baseline that the drag
							// offset is added to.
							mStartX = rectangle.getX();
							// 如果菜单的内容总大小小于剪切范围则可以进行点击
							if(rectangle.getWidth() < mScrollRectangle.getWidth()){
								// A strip narrower than the clip cannot scroll, so a touch-down
								// there counts straight away as a tap.
								movingStatus = 2;
								// 检查点击项
								checkItemClick();
							}
							break;
						case TouchEvent.ACTION_UP:
							mStartUpdate = false;
							movingStatus = 0;
							mSecond = 0;
							mTouchX = 0;
							mTouchY = 0;
							mToX = 0;
							mToY = 0;
							mStartX = 0;
							break;
						case TouchEvent.ACTION_MOVE:
							mStartUpdate = false;
							mSecond = 0;
							mToX = pSceneTouchEvent.getX();
							mToY = pSceneTouchEvent.getY();
							
							// If Y grows by more than 10 before a drag starts, the gesture counts
							// as a tap at the original down point.
							if(movingStatus == 0 && mToY - mTouchY > 10){
								movingStatus = 2;
								checkItemClick();
							}
							
							// Positions are centres, so the strip's left edge is clamped to 0 and
							// its right edge to the clip width. Example: clip 600, strip 1000
							// gives a range of 100..500; start 500 plus move -450 clamps to 100.
							if(movingStatus != 2 && NumberUtil.getDistance(mTouchX, mTouchY, mToX, mToY)>10){
								movingStatus = 1;
								float moveX = mToX - mTouchX;
								if(mStartX + moveX > rectangle.getWidth() /2){
									rectangle.setPosition(rectangle.getWidth()/2, rectangle.getY());
								}else if(mStartX + moveX < mScrollRectangle.getWidth() - rectangle.getWidth() /2){
									rectangle.setPosition(mScrollRectangle.getWidth() - rectangle.getWidth() /2, rectangle.getY());
								}else {
									float x = mStartX + moveX ;
									rectangle.setPosition(x, rectangle.getY());
								}
							} 
							
							break;
					}
					// Any touch on the visible background is consumed, even a move below the
					// thresholds.
					handles = true;
				} 
				return handles;
			}
			
			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				super.onManagedUpdate(pSecondsElapsed);
			
			}
		};
		mBgSprite.setWidth(mScene.mScreenWidth * 0.8f);
		// Keeps the texture's 1046:140 ratio; on a 1280-wide screen that gives 1024 by about
		// 137.05.
		mBgSprite.setHeight(mBgSprite.getWidth() * 140 / 1046);
		
		// Without this registration the scene never routes touches to onAreaTouched.
		mScene.registerTouchArea(mBgSprite);
		
		mSelectSprite = new BaseSprite(mActivity, 0, 0, mScene.getTextureRegion("k3_sel.png"));
		// The marker is 11/140 of the background height and 28:11 in aspect, about 10.8 by 27.4
		// for a 137.05-high background.
		mSelectSprite.setHeight(mBgSprite.getHeight() * 11 / 140);
		mSelectSprite.setWidth(mSelectSprite.getHeight() * 28 / 11);
		// Sits at one tenth of the background height in local coordinates; its x is set later by
		// moveSelectSprite.
		mSelectSprite.setPosition(0, mBgSprite.getHeight() / 2 - mBgSprite.getHeight() *0.4f );
		
		mBgSprite.attachChild(mSelectSprite);
		
		attachChild(mBgSprite);
	}
	
	/**
	 * Tests every ItemSprite against the down point, not just those of the current strip, and
	 * calls onTouchDown on each hit.
	 */
	private void checkItemClick(){
		Rectangle rectangle = mMenuRectangles[mCurrentMenu];
		for(ItemSprite sprite : mMenuItemSprites){
			if(sprite.contains(mTouchX, mTouchY)){
				sprite.onTouchDown();
			}
		}
	}
	
	private void initScrollUI() {
		// Spans 88% of the background width and half its height, because getWidth/getHeight here
		// return the background's size.
		mScrollRectangle = new Rectangle(0, 0, getWidth() * 0.88f, getHeight() * 0.5f,  mActivity.getVertexBufferObjectManager()){
			@Override
			protected void onManagedDraw(GLState pGL, Camera pCamera) {
				pGL.pushModelViewGLMatrix();
				
				pGL.enableScissorTest();
				// glScissor takes window pixels, so the box is centred on this entity's X/Y rather
				// than the rectangle's local position.
				GLES20.glScissor((int) (ProgramBottomMenuEntity.this.getX() - mScrollRectangle.getWidth()/2), 
						(int) (ProgramBottomMenuEntity.this.getY() - mScrollRectangle.getHeight()/2),
						(int) mScrollRectangle.getWidth(),
						(int) mScrollRectangle.getHeight());
				
				super.onManagedDraw(pGL, pCamera);
				// Disabled right after super draws the children, so only the strip contents are
				// clipped.
				pGL.disableScissorTest();
				
				pGL.popModelViewGLMatrix();
			}
		};
		
		mScrollRectangle.setPosition(0, mBgSprite.getY());
		
		// The clip rectangle itself is invisible; only its children are drawn.
		mScrollRectangle.setAlpha(0);
		
		attachChild(mScrollRectangle);
	}
	
	private void initScrollContentUI() {
		// Starts with zero width and is never resized, so only its height matters.
		mScrollContentRectangle = new Rectangle(0, 0, 0, mScrollRectangle.getHeight(),  mActivity.getVertexBufferObjectManager());
		
		mScrollContentRectangle.setAlpha(0);
		
		mScrollContentRectangle.setPosition(mScrollContentRectangle.getWidth()/2, mScrollContentRectangle.getHeight()/2);
		
		mScrollRectangle.attachChild(mScrollContentRectangle);
		
	}
	
	private void initMenuUI() {
		mTextEntity = new Entity();
		mMenuTextBgs = new ClickRectangle[5];
		mMenuTexts = new Text[5];
		
		int[] titleIds = new int[]{R.string.string_12,R.string.string_13,R.string.string_14,R.string.string_15,R.string.string_16};
		
		float height = 0;
		for (int i = 0; i < mMenuTexts.length; i++) {
			Text text = new Text(0, 0, mScene.mFont14, mActivity.getString(titleIds[i]), mActivity.getVertexBufferObjectManager());
			// Each tab is its label padded by 10dip in both directions.
			ClickRectangle rectangle = new ClickRectangle(0, 0, text.getWidth() + ScreenUtils.dip2px(10) , text.getHeight() + ScreenUtils.dip2px(10), mActivity.getVertexBufferObjectManager());
			height = rectangle.getHeight();
			rectangle.setAlpha(0);
			// Centres the label horizontally, with its top 5dip below the tab's top edge.
			text.setPosition(rectangle.getWidth()/2, rectangle.getHeight() - ScreenUtils.dip2px(5) - text.getHeight()/2);
			
			mMenuTexts[i] = text;
			
			mMenuTextBgs[i] = rectangle;
			mScene.registerTouchArea(rectangle);
			
			rectangle.attachChild(text);
			
			mTextEntity.attachChild(rectangle);
			
			// Tabs stay hidden until setMenuVisible or setEnableMenus shows them.
			rectangle.setVisible(false);
			
			final int index = i;
			// A tab click only switches the category, so it is ignored while this entity is
			// hidden.
			rectangle.setOnClickListener(new BaseClickSprite.OnShapeClickListener() {
				@Override
				public void onClick() {
					setCurrentMenu(index);
				}
			});
			
		}
		
		// Puts the tab row below the scroll rectangle, using the height of the last tab created.
		mTextEntity.setPosition(0, mScrollRectangle.getY() - mScrollRectangle.getHeight() - height/2);
		
		attachChild(mTextEntity);
	}
	
	private void initMenuEntityUI() {
		// Chosen so that nine squares of clip height and eight gaps fill the clip width. Example:
		// a clip of 901.12 by 68.53 gives (901.12 - 616.77) / 8 = 35.5, truncated to 35.
		mMenuContentSpace = (int) ((mScrollRectangle.getWidth() - mScrollRectangle.getHeight()*9) /8);
		mMenuRectangles = new Rectangle[5];
		for (int i = 0; i < mMenuRectangles.length; i++) {
			Rectangle rectangle = new Rectangle(0, 0, 0 , mScrollRectangle.getHeight(),  mActivity.getVertexBufferObjectManager());
			rectangle.setAlpha(0);
			
			switch (i) {
			case MOVE: 
				for (int j = 0; j < 5; j++) {
					TouchSprite sprite = createMenuItemSprite(MOVE,j);
					rectangle.attachChild(sprite);
				}
				// Each strip's width is n squares plus n-1 gaps; centerItemSprite later recomputes
				// it from the visible items only.
				rectangle.setWidth(mScrollRectangle.getHeight()*5  + mMenuContentSpace*4 );
				break;
			case LED_COLOR: 
				for (int j = 0; j < 9; j++) {
					TouchSprite sprite = createMenuItemSprite(LED_COLOR,j);
					rectangle.attachChild(sprite);
				}
				rectangle.setWidth(mScrollRectangle.getHeight()*9  + mMenuContentSpace*8 );
				break;
			case LED_MODE: 
				for (int j = 0; j < 4; j++) {
					TouchSprite sprite = createMenuItemSprite(LED_MODE,j);
					rectangle.attachChild(sprite);
				}
				rectangle.setWidth(mScrollRectangle.getHeight()*4  + mMenuContentSpace*3 );
				break;
			case SPECIAL: 
				for (int j = 0; j < 2; j++) {
					TouchSprite sprite = createMenuItemSprite(SPECIAL,j);
					rectangle.attachChild(sprite);
				}
				rectangle.setWidth(mScrollRectangle.getHeight()*2  + mMenuContentSpace*1 );
				break;
			case SOUND: 
				// With the example sizes, fifteen items need about 1518 px, so this strip scrolls,
				// while the nine LED colours fit.
				for (int j = 0; j < 15; j++) {
					TouchSprite sprite = createMenuItemSprite(SOUND,j);
					rectangle.attachChild(sprite);
				}
				rectangle.setWidth(mScrollRectangle.getHeight()*15  + mMenuContentSpace*14 );
				break;
			}
			
			mMenuRectangles[i] = rectangle;
			
			mScrollContentRectangle.attachChild(rectangle);
		}
	}
	
	/**
	 * 创建按钮
	 * @param menu
	 * @param index
	 * @return
	 */
	private TouchSprite createMenuItemSprite(int menu, int index){
		// 位图
		TextureRegion textureRegion = mScene.getTextureRegion("menu" + (menu+1)+ "_" +(index+1) + ".png");
		TextureRegion disableRegion = mScene.getTextureRegion("condit_11.png");
		
		// 创建按钮
		final ItemSprite sprite = new ItemSprite(mActivity, 0, 0, textureRegion, disableRegion);
		sprite.setWidth(mScrollRectangle.getHeight());
		sprite.setHeight(mScrollRectangle.getHeight());
		sprite.setDisableSpriteSize(sprite.getWidth(), sprite.getHeight());
		// Centres item index i at i*(side+gap)+side/2, the same packing centerItemSprite applies
		// later.
		sprite.setPosition(sprite.getWidth()*index + mMenuContentSpace*index + sprite.getWidth()/2, 0);
		// The tag is the item's index within its category and becomes ProgramData.type.
		sprite.setTag(index);
		sprite.setMenu(menu);
		
		sprite.setOnTouchSpriteListener(new TouchSprite.OnTouchSpriteListener() {
			@Override
			public void onTouch() {
				onMenuItemClick(sprite);
			}
			@Override
			public void onDisableTouch() {
			}
		});
		
		// Item sprites are added in ascending index per category, and centerItemSprite relies on
		// that order.
		mMenuItemSprites.add(sprite);
		
		return sprite;
	}
	
	public void setOnMenuSelectListener(OnMenuSelectListener listener) {
		this.mOnMenuSelectListener = listener;
	}
	
	/**
	 * 菜单项点击后回调
	 * @param sprite
	 */
	private void onMenuItemClick(TouchSprite sprite) {
		if (isVisible()) {
			// 计算数据
			Rectangle  rectangle = mMenuRectangles[mCurrentMenu];
			// Simplifies to getX() + (strip x - clip width/2) - strip width/2 + item x, which is
			// the item centre relative to this entity's position. An unscrolled first item gives
			// getX() - stripWidth/2 + side/2.
			float x = getX() - getWidth()/2 + (getWidth() -mScrollRectangle.getWidth())/2 + (mScrollRectangle.getWidth() - rectangle.getWidth())/2 + sprite.getX() + rectangle.getX() - mScrollRectangle.getWidth()/2;
			// The strip is half the background height H, so this comes to getY() + 0.05*H, about
			// 6.9 above centre for H = 137.05.
			float y = getY() + getHeight()/2 - mBgSprite.getHeight() * 0.2f - rectangle.getHeight()/2;
		
			ProgramData data = new ProgramData();
			data.x = x;
			data.y = y;
			// The category index goes in character and the item index in type.
			data.character = mCurrentMenu;
			data.type = sprite.getTag();
			
			if(mOnMenuSelectListener != null){
				mOnMenuSelectListener.onSelect(data);
			}
		} 
	}
	
	/**
	 * 设置菜单是否可见
	 * @param index
	 * @param visible
	 */
	private void setMenuVisible(int index, boolean visible){
		mMenuTextBgs[index].setVisible(visible);
		centerMenu();
	}
	/**
	 * 设置当前选中的菜单
	 * @param menu  
	 */
	public void setCurrentMenu(int menu){
		// While the entity is hidden the call is ignored and mCurrentMenu keeps its old value.
		if (isVisible()) {
			mCurrentMenu = menu;
			/** 设置菜单颜色 */
			for (int i = 0; i < mMenuTexts.length; i++) {
				if(mMenuTextBgs[i].getEnable()){
					mMenuTexts[i].setColor(Color.WHITE);
				} else{
					mMenuTexts[i].setColor(Colors.disableColor);
				}
			}
			// The selected tab turns yellow even if it is disabled.
			mMenuTexts[menu].setColor(Colors.YellowColor);
			
			/** 移动到初始位置 */
			for (int i = 0; i < mMenuRectangles.length; i++) {
				mMenuRectangles[i].setVisible(false);
			}
			
			// Re-packs the new category's visible items before the strip is positioned, so the
			// strip width below is current.
			centerItemSprite();
			
			Rectangle rectangle = mMenuRectangles[mCurrentMenu];
			rectangle.setVisible(true);
			rectangle.setPosition(mScrollRectangle.getWidth()/2, mScrollRectangle.getHeight());
			// 如果子菜单的宽度大于剪切窗宽度则靠左对齐
			if(rectangle.getWidth() > mScrollRectangle.getWidth()){
				rectangle.setAlpha(0);
				float move = rectangle.getWidth()/2 - mScrollRectangle.getWidth() / 2;
				rectangle.setPosition(mScrollRectangle.getWidth()/2 + move, rectangle.getY());
			}
			
			moveSelectSprite(menu);
		} 
	}
	
	//菜单项居中
	private void centerMenu(){
		// Places visible tabs left to right from x 0 with 20dip gaps, then shifts the row left by
		// half its total width so it is centred on this entity.
		int vIndex = -1;
		float x = 0;
		for (int i = 0; i < mMenuTexts.length; i++) {
			if(mMenuTextBgs[i].isVisible()){
				float posX = 0;
				if(vIndex != -1){
					posX = mMenuTextBgs[vIndex].getX() + mMenuTextBgs[vIndex].getWidth()/2 + ScreenUtils.dip2px(20);
				} 
				mMenuTextBgs[i].setPosition(mMenuTextBgs[i].getWidth()/2+posX, 0);
				vIndex = i;
			}
		}
		
		if(vIndex != -1){
			x = mMenuTextBgs[vIndex].getX() + mMenuTextBgs[vIndex].getWidth()/2;
			// Example: tabs 80 and 100 wide with a 40 px gap give centres 40 and 170, a total
			// width of 220 and a row x of -110.
			mTextEntity.setPosition(-x/2, mTextEntity.getY());
			// The total width is stored as an int tag so moveSelectSprite can find the row's left
			// edge; if no tab is visible, nothing changes.
			mTextEntity.setTag((int) x);
		}
	}
	
	/**
	 * 移动选中状态
	 * @param index
	 */
	private void moveSelectSprite(int index){
		// Half the background width minus half the row width is the row's left edge in background
		// coordinates; adding the tab's centre puts the marker under that tab.
		float x = mBgSprite.getWidth() /2 - mTextEntity.getTag()/2 + mMenuTextBgs[index].getX();
		mSelectSprite.setPosition(x, mSelectSprite.getY());
	}
	
	/////////////////////////////////////////////////////////
	public float getWidth() {
		return mBgSprite.getWidth();
	}
	public float getHeight() {
		return mBgSprite.getHeight();
	}
	
	public boolean checkConflict(IShape pOtherShape){
		// Only the background sprite counts for collisions.
		return mBgSprite.collidesWith(pOtherShape);
	}

	public interface OnMenuSelectListener{
		void onSelect(ProgramData data);
	}
	
	/**
	 * 设置对应菜单是否可用
	 * @param indexs
	 */
	public void setEnableMenus(ArrayList<Integer> indexs){
		for (int i = 0; i < mMenuTextBgs.length; i++) {
			// A null list disables and hides every tab. mCurrentMenu is not changed, so the strip
			// stays on its current category.
			if(indexs != null && indexs.contains(i)){
				mMenuTextBgs[i].setEnable(true);
				mMenuTextBgs[i].setVisible(true);
				// 如果是被选中的文字则改变颜色
				if(i == mCurrentMenu){
					mMenuTexts[i].setColor(Colors.YellowColor);
				} else{
					mMenuTexts[i].setColor(Color.WHITE);
				}
			}else{
				mMenuTextBgs[i].setEnable(false);
				mMenuTexts[i].setColor(Colors.disableColor);
				mMenuTextBgs[i].setVisible(false);
			}
			
		}
		
		centerMenu();
		moveSelectSprite(mCurrentMenu);
	}
	
	/**
	 * 设置special sprite是否禁用
	 * @param disable
	 */
	public void checkSpecail(boolean disable){
		for(ItemSprite sprite : mMenuItemSprites){
			// Only the second SPECIAL item (tag 1) is toggled.
			if(sprite.getMenu() == SPECIAL && sprite.getTag() == 1){
				if(disable){
					sprite.setDisableSpriteVisible(true);
					sprite.setEnable(false);
				}
				else{
					sprite.setDisableSpriteVisible(false);
					sprite.setEnable(true);
				}
			}
		}
	}
	
	
	public void setEnableMenuItems(int menu, ArrayList<Integer> indexs, ArrayList<Integer> oIndexs){
		// Stores the list even when it is null.
		mMenuMaps.put(menu, indexs);
		for(ItemSprite sprite : mMenuItemSprites){
			if(sprite.getMenu() == menu ){
				// Listed items are shown and enabled. Items only in oIndexs are shown with the
				// disabled overlay, and all others are hidden; indexs wins over oIndexs.
				if(indexs!= null && indexs.contains(sprite.getTag()) ){
					sprite.setVisible(true);
					sprite.setEnable(true);
					sprite.setDisableSpriteVisible(false);
				}else{
					if(oIndexs != null && oIndexs.contains(sprite.getTag())){
						sprite.setEnable(false);
						sprite.setDisableSpriteVisible(true);
						sprite.setVisible(true);
					} else{
						sprite.setVisible(false);
					}
				}
			}
		}
		// Only the current category is re-packed; another category's layout catches up on its next
		// setCurrentMenu.
		centerItemSprite();
	}
	
	private void centerItemSprite(){
		Rectangle rectangle = mMenuRectangles[mCurrentMenu];
		ArrayList<ItemSprite> vSprites = new ArrayList<ItemSprite>();
		for(ItemSprite sprite : mMenuItemSprites){
			if(sprite.getMenu() == mCurrentMenu && sprite.isVisible()){
				vSprites.add(sprite);
			}
		}
		
		if(vSprites.size() > 0){
			for (int i = 0; i < vSprites.size(); i++) {
				ItemSprite sprite = vSprites.get(i);
				float x = vSprites.get(i).getWidth()*i + mMenuContentSpace*i;
				// Visible items are packed in tag order. Example: tags 0, 2 and 3 with side 68.53
				// and gap 35 get centres 34.27, 137.80 and 241.33.
				sprite.setPosition(vSprites.get(i).getWidth()/2+ x , 0);
			}
			// The example above gives 3*68.53 + 2*35 = 275.6. If no item is visible, the width and
			// positions stay as they were.
			rectangle.setWidth(mScrollRectangle.getHeight() * vSprites.size()  + mMenuContentSpace * (vSprites.size()-1));
		} 
		
	}

}
