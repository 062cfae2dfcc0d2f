/*
 * Shows a full-screen welcome image that fades in while sliding 50 pixels into place, holds it,
 * then loads MainScene. Everything runs from one entity modifier registered in init(), whose
 * finish listener triggers the scene change.
 */
package com.dallero.tankcar.engine.scene;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.engine.sprite.BaseClickSprite;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.util.modifier.IModifier;

public class WelcomeScene extends BaseScene {
    
    BaseClickSprite sprite;

    public WelcomeScene(GameActivity mActivity) {
        super(mActivity, "welcomescene");
        init();
    }

    private void init() {

        sprite = new BaseClickSprite(mActivity, 0, 0, getTextureRegion("welcome.png"));
        float scaleX = mScreenWidth / sprite.getWidth();
        float scaleY = mScreenHeight / sprite.getHeight();
        // Takes the larger ratio so the image covers the whole screen; for an 800x480 screen and a
        // 400x300 image, the ratios are 2 and 1.6, so the scale is 2 and the image is 800x600.
        sprite.setScale(Math.max(scaleX, scaleY));
        float fromY = mScreenHeight - sprite.getHeightScaled() / 2 - 50;
        // Places the image's edge at y = mScreenHeight; fromY starts it 50 pixels short of that.
        float toY = mScreenHeight - sprite.getHeightScaled() / 2;
        sprite.setPosition(mScreenWidth / 2, fromY);
        sprite.setAlpha(0);
        attachChild(sprite);

        // Runs the 0.8s fade and slide together, then a 1.2s delay, so MainScene loads about 2
        // seconds after the scene is built.
        sprite.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier,
                            IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        mActivity.getSceneManager().loadScene(WelcomeScene.this, new MainScene(mActivity), true, true, null);
                    }
                },
                new ParallelEntityModifier(new AlphaModifier(0.8f, 0,
                        1), new MoveYModifier(0.8f, fromY, toY)),
                new DelayModifier(1.2f)));
    }
}
