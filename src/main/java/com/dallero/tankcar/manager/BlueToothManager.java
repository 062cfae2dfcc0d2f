/*
 * Wraps Android Bluetooth Low Energy access for one device at a time: scanning, connecting,
 * finding a write characteristic and a notify characteristic by UUID, sending byte packets and
 * passing incoming notifications on. doSearch starts a scan and reports each device to
 * OnConnectListener.search, and doConnect stops the scan and opens a GATT connection. When the
 * connection succeeds, the callback starts service discovery. When discovery succeeds,
 * displayGattCharact picks the characteristics, and only after that does writeData send anything.
 * The callbacks update mConectState, which getStatus exposes to pollers, and they use the listener
 * stored by doSearch, so doSearch has to run before doConnect.
 */
package com.dallero.tankcar.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BlueToothManager {
	/**
	 * Null on a device without a Bluetooth adapter; isReady checks this before any scan starts.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	private BluetoothGatt mBluetoothGatt;
	private Activity mActivty;
	private OnConnectListener mOnConnectListener;
	private OnReadListener mOnReadListener;
	
	/**
	 * Holds a BluetoothGatt STATE_ constant: set to STATE_DISCONNECTED by each doSearch, then
	 * changed by the GATT callback.
	 */
	private int mConectState;
	
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	/**
	 * Cleared and refilled on each successful service discovery with the characteristics of every
	 * service.
	 */
	private List<BluetoothGattCharacteristic> mGattCharactList;
	/**
	 * The ffe9 characteristic, which writeData sends packets through.
	 */
	private String uuidWrite = "0000ffe9-0000-1000-8000-00805f9b34fb"; 
	/**
	 * The ffe4 characteristic; only notifications from it reach OnReadListener.
	 */
	private String uuidNotify = "0000ffe4-0000-1000-8000-00805f9b34fb";
	public BlueToothManager(Activity pActivity){
		this.mActivty = pActivity;
		init();
	}
	
	private void init(){
		mGattCharactList = new ArrayList<BluetoothGattCharacteristic>();
		mBluetoothManager = (BluetoothManager) mActivty.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
	}
	
	public boolean isReady(){
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}
	
	/**
	 * The state is reset even when Bluetooth is off, but the listener is stored only when the scan
	 * really starts.
	 */
	public void doSearch(OnConnectListener pOnConnectListener){
		
		mConectState = BluetoothGatt.STATE_DISCONNECTED;
		if(isReady()){
			Log.i("test", "doSearch ");
			mOnConnectListener = pOnConnectListener;
			mBluetoothAdapter.startLeScan(callBack);
		}
	}
	
	public void stopSearching(){
		// Uses the same callback instance that was passed to startLeScan, which is how the adapter
		// knows which scan to stop.
		mBluetoothAdapter.stopLeScan(callBack);
	}
	
	public void doConnect(String address){
		stopSearching();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if(device == null){
			mOnConnectListener.onFail();
		}else{
			// The connection is asynchronous; its result arrives in bluetoothGattCallback, and
			// autoConnect false makes this a direct attempt.
			mBluetoothGatt = device.connectGatt(mActivty, false, bluetoothGattCallback);
		}
	}

	
	BluetoothAdapter.LeScanCallback callBack = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Runs once per advertisement received, so the same device can be reported many times.
			mOnConnectListener.search(device);
		}
	};
	
	BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			switch(newState){
			case BluetoothGatt.STATE_CONNECTED:
				mConectState = BluetoothGatt.STATE_CONNECTED;
				// Discovery is only started here, so the characteristics are not yet known when
				// onConnect runs, and writeData sends nothing until onServicesDiscovered.
				mBluetoothGatt.discoverServices();
				mOnConnectListener.onConnect();
				break;
			case BluetoothGatt.STATE_DISCONNECTED:
				mConectState = BluetoothGatt.STATE_DISCONNECTED;
				// Releases the GATT client; a later doConnect creates a new one.
				gatt.close();
				mOnConnectListener.onDisConnect();
				break;
				
			default:
					break;
			}
		}
		
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			// Any status other than GATT_SUCCESS leaves the previous characteristics in place and
			// does not notify the listener.
			switch(status){
				case BluetoothGatt.GATT_SUCCESS:
					displayGattCharact();
					mOnConnectListener.onServicesDiscovered();
					break;
			}
		}
		
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			
			super.onCharacteristicWrite(gatt, characteristic, status);
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {

			byte[]data = characteristic.getValue();

			// UUID.toString gives lowercase text, which matches the lowercase constants above.
			if(characteristic.getUuid().toString().equals(uuidNotify) && data != null && mOnReadListener != null){

				mOnReadListener.onRead(data);
			}
		}
		
	};
	
	/**
	 * If several services expose the same UUID, the last one visited wins; notification is enabled
	 * on the local GATT client as soon as the notify characteristic is found.
	 */
	private void displayGattCharact(){
		List<BluetoothGattService>gattServices = mBluetoothGatt.getServices();
		
		// An empty result keeps the earlier list and characteristics.
		if(gattServices == null || gattServices.size() == 0){
			return ;
		}
		
		mGattCharactList.clear();
		
		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
				if(characteristic.getUuid().toString().equals(uuidWrite)){
					mWriteCharacteristic = characteristic;
				}else if(characteristic.getUuid().toString().equals(uuidNotify)){
					mNotifyCharacteristic = characteristic;
					mBluetoothGatt.setCharacteristicNotification(mNotifyCharacteristic, true);
				}
				
			}
			mGattCharactList.addAll(gattCharacteristics);
		}
	}
	
	public void disConnect() {
		
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}
	
	public void writeData(byte[]data){
		
		// Packets are dropped until discovery has found the write characteristic; each call issues
		// one GATT write.
		if(mWriteCharacteristic != null){
			mWriteCharacteristic.setValue(data);
			mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
			String bytes = "";
			// For data {1, -2} the log reads "1|-2|".
			for(int i = 0; i < data.length; i++)
				bytes += data[i] + "|";
			Log.i("haha", "blue write" + bytes);
		}
	}
	
	
	public void setOnReadListener(OnReadListener listener){
		mOnReadListener = listener;
	}
	
	public interface OnConnectListener{
		public void search(BluetoothDevice device);

		public void onConnect();

		public void onDisConnect();

		public void onFail();
		
		public void onServicesDiscovered();
	}

	public int getStatus(){
		return mConectState;
	}
	
	public BluetoothDevice getDevice(){
		// Needs an earlier doConnect, because mBluetoothGatt is only assigned there.
		return mBluetoothGatt.getDevice();
	}
	
	public interface OnReadListener{
		public void onRead(byte[] data);
	}
}
