/*
 * A clickable car icon that carries the Bluetooth device it stands for and an angled name label.
 * setIndex is a public value this class itself never reads.
 */
package com.dallero.tankcar.engine.sprite;

import android.bluetooth.BluetoothDevice;

import com.dallero.tankcar.activity.GameActivity;

import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;

public class ConnectCarSprite extends BaseClickSprite {

  BluetoothDevice mDevice;
  public int setIndex;

  public ConnectCarSprite(GameActivity act, float pX, float pY,
                          ITextureRegion mTextureRegion) {
    super(act, pX, pY, mTextureRegion);
  }

  Text mText;

  public void setDevice(BluetoothDevice device) {
    mDevice = device;
  }

  public BluetoothDevice getDevice() {
    return mDevice;
  }

  public void setText(String text, Font font) {
    // Names longer than 5 characters are cut to 5 plus "...", so "TankCar01" becomes "TankC...".
    if (text.length() > 5) {
      text = text.substring(0, 5) + "...";
    }
    mText = new Text(0, 0, font, text,
        mActivity.getVertexBufferObjectManager());
    // The label sits 45 units below the top, tilted 10 degrees and drawn at 80% size.
    mText.setPosition(105, this.getHeight() - 45);
    mText.setRotation(10);
    mText.setScale(0.8f);
    this.attachChild(mText);
  }
}
