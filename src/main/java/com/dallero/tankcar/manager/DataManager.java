/*
 * Builds command frames as byte arrays. Each builder returns a new array starting 0xFF 0x55. Byte
 * 2 holds the count of bytes after it, so a 10-byte frame carries 7 and an 11-byte frame carries
 * 8. Speeds, turns and rotations go low byte first. Three movement builders read the static mMode
 * and createModeData reads mAvoid, so both must be set before a frame is built, and the setting is
 * shared by every instance.
 */
package com.dallero.tankcar.manager;

import android.util.Log;

public class DataManager {
	public static int SLOT_RIGHT_WHEEL = 0x01;
	public static int SLOT_LEFT_WHEEL = 0x02;
	public static int PORT_ELECTRICAL = 0x00;
	public static int PORT_DISTANCE = 0x0A;
	public static int PORT_LED = 0x00;
	public static int SLOT_LED = 0x01;

	/**
	 * Slot goes at byte 7 and speed at bytes 8–9, low byte then high, so 300 gives 0x2C, 0x01 and
	 * -100 gives 0x9C, 0xFF; bits above the low 16 are dropped.
	 */
	public byte[] createMoveData(int slot, int speed) {
		byte[] data = new byte[] { (byte) 0xFF, (byte) 0x55, (byte) 0x07,
				(byte) 0x00, (byte) 0x02, (byte) 0x3d, (byte) PORT_ELECTRICAL,
				(byte) slot, (byte) (speed & 0xff),
				(byte) ((speed >> 8) & 0xff) };
		Log.i("test", "slot" + slot + "|speed" + speed);
		return data;
	}

	/**
	 * turnSpeed fills bytes 7–8 and forwardSpeed fills bytes 9–10, low byte first; byte 5 takes
	 * one of two values depending on whether mMode equals BALANCE_MODE at call time.
	 */
	public byte[] createNewMoveData(int turnSpeed, int forwardSpeed) {
		byte[] data = new byte[11];
		data[0] = (byte) 0xFF;
		data[1] = (byte) 0x55;
		data[2] = (byte) 0x08;
		data[3] = (byte) 0x00;
		data[4] = (byte) 0x02;
		if (mMode == BALANCE_MODE) {
			data[5] = (byte) 0x67;
		} else {
			data[5] = (byte) 0x66;
		}
		data[6] = (byte) 0x00;
		data[7] = (byte) (turnSpeed & 0xff);
		data[8] = (byte) ((turnSpeed >> 8) & 0xff);
		data[9] = (byte) (forwardSpeed & 0xff);
		data[10] = (byte) ((forwardSpeed >> 8) & 0xff);
		return data;
	}

	/**
	 * Values for mMode and mAvoid; the builders here compare only against BALANCE_MODE and
	 * AVOID_MODE.
	 */
	public static int NORMAL_MODE = 0x00;
	public static int AVOID_MODE = 0x01;
	public static int BALANCE_MODE = 0x02;
	public static int PATH_MODE = 0x04;

	/**
	 * mode and h are copied unchanged into bytes 8 and 9, followed by the fixed bytes 100 and 30.
	 */
	public byte[] createLedData(byte mode, byte h) {

		byte[] data = new byte[] { (byte) 0xFF, (byte) 0x55, (byte) 0x09,
				(byte) 0x00, (byte) 0x02, (byte) 0x64, (byte) PORT_LED,
				(byte) SLOT_LED, mode, h, (byte) 100, (byte) 30 };
		return data;
	}

	/**
	 * Same layout as createLedData(mode, h), but bytes 9 and 10 are fixed at 120 and 0, so h has
	 * no effect.
	 */
	public byte[] createLedWhiteData(byte mode, byte h) {
		byte[] data = new byte[] { (byte) 0xFF, (byte) 0x55, (byte) 0x09,
				(byte) 0x00, (byte) 0x02, (byte) 0x64, (byte) PORT_LED,
				(byte) SLOT_LED, mode, (byte) 120, (byte) 0, (byte) 30 };
		return data;
	}

	/**
	 * There is no slot byte in this frame: h sits at byte 7, right after the port.
	 */
	public byte[] createLedData(byte h) {

		byte[] data = new byte[] { (byte) 0xFF, (byte) 0x55, (byte) 0x07,
				(byte) 0x00, (byte) 0x02, (byte) 0x65, (byte) PORT_LED,
				h, (byte) 100, (byte) 30 };
		return data;
	}

	/**
	 * Unlike the movement builders, the shape goes high byte first, so 0x0102 gives byte 7 = 0x01
	 * and byte 8 = 0x02.
	 */
	public byte[] createLedShape(int dec_shape) {
		byte[] data = new byte[9];
		data[0] = (byte) 0xff;
		data[1] = (byte) 0x55;
		data[2] = (byte) 0x06;
		data[3] = (byte) 0x00;
		data[4] = (byte) 0x02;
		data[5] = (byte) 0x68;
		data[6] = (byte) 0x00;
		data[8] = (byte) (dec_shape & 0xff);
		data[7] = (byte) ((dec_shape >> 8) & 0xff);

		return data;
	}

	public byte[] createDistanceData() {
		byte[] data = new byte[] { (byte) 0xFF, (byte) 0x55, (byte) 0x04,
				(byte) 0x04, (byte) 0x01, (byte) 0x01, (byte) 0x01 };
		return data;
	}

	public byte[] createButtonStatus() {
		byte[] data = new byte[] { (byte) 0xFF, (byte) 0x55, (byte) 0x05,
				(byte) 0x0a, (byte) 0x01, (byte) 0x70, (byte) 0x00, (byte) 0x01 };
		return data;
	}

	public byte[] createSportStatus() {
		byte[] data = new byte[] { (byte) 0xFF, (byte) 0x55, (byte) 0x05,
				(byte) 0x0, (byte) 0x01, (byte) 0x71, (byte) 0x00, (byte) 0x01 };
		return data;
	}

	/**
	 * When mAvoid equals AVOID_MODE, the top bit of byte 7 is set; otherwise it is cleared. So
	 * mode 3 becomes 0x83 or 0x03.
	 */
	public byte[] createModeData(int mode) {
		byte[] data = new byte[8];
		data[0] = (byte) 0xff;
		data[1] = (byte) 0x55;
		data[2] = (byte) 0x05;// length
		data[3] = (byte) 0x00;
		data[4] = (byte) 0x02;
		data[5] = (byte) 0x3C;
		data[6] = (byte) 0x11;
		if (mAvoid == AVOID_MODE) {
			data[7] = (byte) (0x80 | mode);
		} else {
			data[7] = (byte) (0x7f & mode);

		}
		return data;
	}

	public byte[] createPathData() {
		byte[] data = new byte[] { (byte) 0xFF, (byte) 0x55, (byte) 0x04,
				(byte) 0x05, (byte) 0x01, (byte) 0x72, (byte) 0x0A };
		return data;
	}

	/**
	 * These are read when a frame is built, not at construction. Both start at 0, which equals
	 * NORMAL_MODE.
	 */
	public static int mMode = 0;
	public static int mAvoid = 0;

	/**
	 * Same layout as createNewMoveData, with speed at bytes 7–8 and rotation at bytes 9–10.
	 */
	public byte[] createRotateData(int speed, int rotation) {
		byte[] data = new byte[11];
		data[0] = (byte) 0xff;
		data[1] = (byte) 0x55;
		data[2] = (byte) 0x08;// length
		data[3] = (byte) 0x00;
		data[4] = (byte) 0x02;
		if (mMode == BALANCE_MODE) {
			data[5] = (byte) 0x82;
		} else {
			data[5] = (byte) 0x80;
		}
		data[6] = (byte) 0x00;
		data[7] = (byte) (speed & 0xff);
		data[8] = (byte) ((speed >> 8) & 0xff);
		data[9] = (byte) (rotation & 0xff);
		data[10] = (byte) ((rotation >> 8) & 0xff);
		return data;

	}

	/**
	 * Same layout again, with forward at bytes 9–10 and its own pair of byte-5 values.
	 */
	public byte[] createForwardOrBackData(int speed, int forward) {
		byte[] data = new byte[11];
		data[0] = (byte) 0xff;
		data[1] = (byte) 0x55;
		data[2] = (byte) 0x08;// length
		data[3] = (byte) 0x00;
		data[4] = (byte) 0x02;
		if (mMode == BALANCE_MODE) {
			data[5] = (byte) 0x83;
		} else {
			data[5] = (byte) 0x81;
		}
		data[6] = (byte) 0x00;
		data[7] = (byte) (speed & 0xff);
		data[8] = (byte) ((speed >> 8) & 0xff);
		data[9] = (byte) (forward & 0xff);
		data[10] = (byte) ((forward >> 8) & 0xff);
		return data;

	}

	/**
	 * id picks bytes 7–8 and time picks bytes 9–10 from fixed tables. An id outside 0–14 or a time
	 * outside 0–5 leaves its bytes at zero, because the new array starts zeroed. Time 0 and time 5
	 * give the same bytes.
	 */
	public byte[] createSoundData(int id, int time) {
		byte[] data = new byte[11];
		data[0] = (byte) 0xff;
		data[1] = (byte) 0x55;
		data[2] = (byte) 0x08;// length
		data[3] = (byte) 0x00;
		data[4] = (byte) 0x02;
		data[5] = (byte) 0x22;
		data[6] = (byte) 0x2d;
		switch (id) {
		case 0:
			data[7] = (byte) 0x10;
			data[8] = (byte) 0x03;
			break;
		case 1:
			data[7] = (byte) 0x70;
			data[8] = (byte) 0x03;
			break;
		case 2:
			data[7] = (byte) 0xdc;
			data[8] = (byte) 0x03;
			break;
		case 3:
			data[7] = (byte) 0x17;
			data[8] = (byte) 0x04;
			break;
		case 4:
			data[7] = (byte) 0x97;
			data[8] = (byte) 0x04;
			break;
		case 5:
			data[7] = (byte) 0x27;
			data[8] = (byte) 0x05;
			break;
		case 6:
			data[7] = (byte) 0x75;
			data[8] = (byte) 0x05;
			break;
		case 7:
			data[7] = (byte) 0x20;
			data[8] = (byte) 0x06;
			break;
		case 8:
			data[7] = (byte) 0xe0;
			data[8] = (byte) 0x06;
			break;
		case 9:
			data[7] = (byte) 0xb8;
			data[8] = (byte) 0x07;
			break;
		case 10:
			data[7] = (byte) 0x2d;
			data[8] = (byte) 0x08;
			break;
		case 11:
			data[7] = (byte) 0x2d;
			data[8] = (byte) 0x09;
			break;
		case 12:
			data[7] = (byte) 0x4d;
			data[8] = (byte) 0x0a;
			break;
		case 13:
			data[7] = (byte) 0xea;
			data[8] = (byte) 0x0a;
			break;
		case 14:
			data[7] = (byte) 0x40;
			data[8] = (byte) 0x0c;
			break;
		default:
			break;
		}
		switch (time) {
		case 0:
			data[9] = (byte) 0xfa;
			data[10] = (byte) 0x00;
			break;
		case 1:
			data[9] = (byte) 0xf4;
			data[10] = (byte) 0x01;
			break;
		case 2:
			data[9] = (byte) 0x7d;
			data[10] = (byte) 0x00;
			break;
		case 3:
			data[9] = (byte) 0xe8;
			data[10] = (byte) 0x03;
			break;
		case 4:
			data[9] = (byte) 0xd0;
			data[10] = (byte) 0x07;
			break;
		case 5:
			data[9] = (byte) 0xfa;
			data[10] = (byte) 0x00;
			break;
		default:
			break;
		}
		return data;

	}

	/**
	 * Here the slot goes in byte 3, and angle is cut to one byte, so 300 is sent as 44.
	 */
	public byte[] createAncleData(int slot, int angle) {
		byte[] data = new byte[] { (byte) 0xFF, (byte) 0x55, (byte) 0x05,
				(byte) slot, (byte) 0x01, (byte) 0x06, (byte) 0x01,
				(byte) angle };
		return data;
	}

	public static int BEAT_4_1 = 0;
	public static int BEAT_2_1 = 1;
	public static int BEAT_8_1 = 2;
	public static int BEAT_1 = 3;
	public static int BEAT_1_1 = 4;
	public static int BEAT_STOP = 5;

}
