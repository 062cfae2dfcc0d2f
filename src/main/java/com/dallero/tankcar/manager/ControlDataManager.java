/*
 * Queues Bluetooth command packets built by DataManager and sends them through the activity's
 * BlueToothManager from an AndEngine update handler, which the caller registers after getting it
 * from getIUpdateHandler. LED, move, stop and mode calls append byte arrays to mDataList. While
 * connected, onUpdate sends the oldest packet about every 0.06 seconds. About once a second it
 * also queues requests for distance, path (in path mode or test), angle (in test) and the car
 * mode. The mode and avoid flags are static fields of DataManager, shared with it.
 */
package com.dallero.tankcar.manager;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.dallero.tankcar.activity.GameActivity;
import com.dallero.tankcar.core.Config;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;

public class ControlDataManager {
	private GameActivity mActivity;
	private List<byte[]> mDataList;
	private IUpdateHandler mIUpdateHandler;
	private float timePass = 0;
	private float timeReadPass = 0;
	private int mColorH;
	private int mMode;
	private int mSpeed;
	private DataManager dataManager;
	public ControlDataManager(GameActivity pActivity){
		this.mActivity = pActivity;
		dataManager = new DataManager();
		init();
	}
	
	private void init(){
		mDataList = new ArrayList<>();
		mIUpdateHandler = new IUpdateHandler() {
			
			@Override
			public void reset() {

			}
			
			@Override
			public void onUpdate(float pSecondsElapsed) {
				// While disconnected, the timers stop and the queue is not drained, so commands
				// queued meanwhile are sent after connecting.
				if(mActivity.getBlueToothManager().getStatus() != BluetoothGatt.STATE_CONNECTED) return;
				timePass += pSecondsElapsed;
				timeReadPass += pSecondsElapsed;
				// One packet per tick: at 60 frames per second (about 0.0167 s each), the
				// threshold is passed on the fourth frame, giving about 15 packets a second.
				if(timePass > 0.06f){
					writeData();
					timePass = 0;
				}
				
				if(timeReadPass > 1f){
					// Reset to zero rather than reduced by one second, so the leftover time is
					// dropped.
					timeReadPass = 0;
					readDistance();
					readPath();
					readAncle();
					setCarMode();
				}
				
				
			}
		};
	}
	
	/**
	 * Queues two LED packets: the first carries mode 1 with the previous hue, and the second
	 * carries the default hue.
	 */
	public void reset(){
		mSpeed = Config.DEFAULT_SPEED;
		setLedShape(0); 
		setLedHSVColor(Config.DEFAULT_COLOR_H);
	}

	
	private void writeData(){
		
		// FIFO: the head is sent, then removed.
		if(mDataList.size() == 0) return;
		byte[] data = mDataList.get(0);
		mActivity.getBlueToothManager().writeData(data);
		mDataList.remove(0);
	}
	
	private void readDistance(){
		byte[]data = dataManager.createDistanceData();
		mDataList.add(data);
	}
	
	private void readPath(){
		if(DataManager.mMode == DataManager.PATH_MODE || Config.TEST){
			byte[]data = dataManager.createPathData();
			mDataList.add(data);
		}
	}
	
	private void readAncle(){
		if(Config.TEST){
			byte[]data = dataManager.createAncleData(0x10, 0x01);
			mDataList.add(data);
			data = dataManager.createAncleData(0x11, 0x02);
			mDataList.add(data);
			data = dataManager.createAncleData(0x12, 0x03);
			mDataList.add(data);
		}
	}
	
	public void setLedShape(int pSelect){
		// Selection 0 becomes mode 1; the mode is kept so that later colour changes resend it.
		mMode = pSelect + 1;
		byte[]data = dataManager.createLedData((byte) mMode, (byte) mColorH);
		mDataList.add(data);
	}
	
	public void setLedHSVColor(int h){
		mColorH = h;
		byte[]data = dataManager.createLedData((byte) mMode, (byte) mColorH);
		mDataList.add(data);
	}
	
	public void setSpeed(float pProgress){
		mSpeed = (int)pProgress;
	}
	
	public void move(float x, float y ){
		// With speed 50, x 40 and y -100: turn 20, forward -50, and the int cast truncates toward
		// zero.
		float turnSpeed = mSpeed * x / 100;
		float forwardSpeed = mSpeed * y / 100;
		Log.i("test", (int)turnSpeed + "|"+(int)forwardSpeed);
		mDataList.add(dataManager.createNewMoveData((int)turnSpeed, (int)forwardSpeed));
	}
	
	public void stop(){
		// Discards all pending packets, including reads and LED changes, so that the zero-move
		// packet goes out next.
		mDataList.clear();
		mDataList.add(dataManager.createNewMoveData(0, 0 ));
	}
	
	public IUpdateHandler getIUpdateHandler(){
		return mIUpdateHandler;
	}
	
	public DataManager getDataManager(){
		return dataManager;
	}

	public void setAvoid(boolean pAvoid){
		// Stored in DataManager's static field, so it is shared and not kept per instance.
		if(pAvoid){
			DataManager.mAvoid = 1;
		}else{
			DataManager.mAvoid = 0;
		}
	}
	
	public void setCarMode(){
		// Also queued every second from onUpdate, so the current mode is resent regularly.
		mDataList.add(dataManager.createModeData(DataManager.mMode));
	}
}
