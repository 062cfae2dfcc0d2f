/*
 * Turns a piece of text into a tap button. A down event inside the visible text records where it
 * started. A matching up event within 10 dp of that point calls the listener and then plays the
 * activity's click sound.
 */
package com.dallero.tankcar.engine.text;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;
import com.dallero.tankcar.util.NumberUtil;
import com.dallero.tankcar.util.ScreenUtils;

import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ClickText extends Text {
    /**
     * Set by a down on this text and cleared on every up, so an up that began elsewhere never
     * clicks.
     */
    protected boolean isTouch;
    private float mFromX,mFromY;
    private float mToX,mToY;
    private BaseClickSprite.OnShapeClickListener mListener;
    private GameActivity mActivity;

    public ClickText(GameActivity activity,float pX, float pY, IFont pFont, CharSequence pText, int pCharactersMaximum, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pFont, pText, pCharactersMaximum, pVertexBufferObjectManager);
        this.mActivity = activity;
    }

    public ClickText(GameActivity activity,float pX, float pY, IFont pFont, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pFont, pText, pVertexBufferObjectManager);
        this.mActivity = activity;

    }

    public void setOnClickListener(BaseClickSprite.OnShapeClickListener listener){
        this.mListener = listener;
    }
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Hidden text returns false so the event is not consumed and can reach other touch areas.
        if(!isVisible()){
            return false;
        }
        switch (pSceneTouchEvent.getAction()){
            case TouchEvent.ACTION_DOWN:
                isTouch = true;
                mFromX = pTouchAreaLocalX;
                mFromY = pTouchAreaLocalY;
                break;
            case TouchEvent.ACTION_UP:
                if(isTouch){
                    mToX = pTouchAreaLocalX;
                    mToY = pTouchAreaLocalY;
                    if(mListener != null){
                        //两个点在一定的范围内，可接受，不必绝对相等
                        double distance = NumberUtil.getDistance(mFromX,mFromY,mToX,mToY);
                        // Only a press that moved less than 10 dp, converted to pixels, counts as
                        // a click; with no listener set, neither the click nor the sound happens.
                        if(distance < ScreenUtils.dip2px(10)){
                            mListener.onClick();
                            mActivity.getSoundPlayManager().playClickSound();
                        }
                    }
                }
                isTouch = false;
                break;
            case TouchEvent.ACTION_MOVE:
                break;
        }
        // Every event on visible text is consumed, moves included, even when no click results.
        return true;
    }
}
