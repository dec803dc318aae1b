/*
 * Keeps the robot's shot settings and drives a table tennis robot over Bluetooth LE through a
 * bound BleService. The public fields hold nine shot slots (selection flags, a first byte and five
 * parameters each) plus run options that screens edit, and each command method packs these into a
 * frame for the first connected device. Frames start with 0x5a, then the frame length, then 256
 * minus that length, and end with a checksum that is the low byte of the sum of every byte from
 * index 3 up to the last. Incoming notifications go through the callback into parsemsg, which
 * updates the ball counters or replies. A once-per-second runnable, started on the first
 * connection, counts polls that find no connected device.
 */
package com.albelio.tabletennisrobot;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tuner168.api.DataUtil;
import com.tuner168.ble.BleCallBack;
import com.tuner168.ble.BleService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CtrApp extends Application {
	/**
	 * Static and set only once the service binds; every sender calls getConnectedDevices on it, so
	 * the service must be bound before any command is sent.
	 */
	public static BleService mLeService;
	private String TAG = "AABBCC";
	/**
	 * Per-slot selection over nine slots: a value above zero puts that slot in the start frame, in
	 * slot order.
	 */
	public int[] Taidenine = new int[9];
	public int[] Taideland = new int[9];
	/**
	 * Five values per slot; startcmd sends [1], [2] and [4] as-is, and packs [0] into the high
	 * nibble and [3]-1 into the low nibble of one byte.
	 */
	public int[][] Taidelandfun = new int[9][5];
	public int fqvt;
	public int upvt;
	public int dnvt;
	public int gfreq = 5;
	/**
	 * gbtime and gbcnt share frame bytes 5 and 6; when both are above zero, gbcnt is written last
	 * and wins.
	 */
	public int gbcnt = 0;
	public int gbtime = 0;
	public int gcurb = 0;
	public int gcurmode = 0;
	public int gstop = 0;

	public int custominx = 1;
	public int buildininx = 1;
	/**
	 * Every sender returns without sending when this is 0.
	 */
	public int bleflg = 1;
	public int soundflg = 0;
	public int combined = 0;
	public int ordermode = 0;
	public int vol = 5;
	public int scanflg = 0;
	public int lastBallcnt;
	public int curInx;

	ArrayList DevList = new ArrayList();

	public int serviceflg = 0;
	/**
	 * Binding passes mBleCallBack into the service, so the notifications below only arrive after
	 * onServiceConnected.
	 */
	private final ServiceConnection conn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mLeService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mLeService = ((BleService.LocalBinder) service).getService(mBleCallBack);
			mLeService.initialize();
			Log.d("Acme", "abcc mLeService");
		}
	};

	/**
	 * Restores the run defaults and leaves slot 0 as the only selected slot, with parameters
	 * {0,8,2,4,1}; lastBallcnt, scanflg and lang are left as they are.
	 */
	void resetargs() {
		gbcnt = 0;
		gbtime = 0;
		gcurb = 0;
		gcurmode = 0;
		gstop = 0;
		custominx = 1;
		buildininx = 1;
		bleflg = 1;
		soundflg = 0;
		combined = 0;
		gfreq = 5;
		vol = 5;
		Arrays.fill(Taidenine, 0);
		Taidenine[0] = 1;
		Taidelandfun[0][0] = 0;
		Taidelandfun[0][1] = 8;
		Taidelandfun[0][2] = 2;
		Taidelandfun[0][3] = 4;
		Taidelandfun[0][4] = 1;
		Taideland[0] = 0x89;
		upvt = 3;
		dnvt = 3;
		fqvt = 3;
	}

	/**
	 * Binds again with the same connection object, for use after mLeService has been cleared by a
	 * disconnect.
	 */
	public void bindserviceagain() {
		Intent gattServiceIntent = new Intent(this, BleService.class);
		bindService(gattServiceIntent, conn, BIND_AUTO_CREATE);
	}

	/**
	 * Gives all nine slots the parameters {0,6,1,4,2} before resetargs runs, so slot 0 ends with
	 * resetargs' values and slots 1 to 8 keep these.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Intent gattServiceIntent = new Intent(this, BleService.class);
		bindService(gattServiceIntent, conn, BIND_AUTO_CREATE);
		for (int i = 0; i < 9; i++) {
			Taidelandfun[i][0] = 0;
			Taidelandfun[i][1] = 6;
			Taidelandfun[i][2] = 1;
			Taidelandfun[i][3] = 4;
			Taidelandfun[i][4] = 2;
		}
		Arrays.fill(Taideland, 0x89);
		sound = new Sound(this);
		connflg = 0;
		lang = getSharedPreferences("sys", MODE_PRIVATE).getInt("lang", 0);
		soundflg = 0;
		scanflg = 0;
		resetargs();
		Resources resources = this.getResources();
		Configuration config = resources.getConfiguration();
		// Stored lang 0 picks Simplified Chinese, 1 picks Traditional Chinese, and any other value
		// picks English.
		if (lang == 0) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (lang == 1) {
			config.locale = Locale.TRADITIONAL_CHINESE;
		} else {
			config.locale = Locale.ENGLISH;
		}
		DisplayMetrics dm = resources.getDisplayMetrics();
		resources.updateConfiguration(config, dm);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public int lang;

	public int connflg;

	private final BleCallBack mBleCallBack = new BleCallBack() {

		// Marks the link as up and starts the polling runnable only while loop is 0, so a second
		// connect does not post a second copy of it.
		@Override
		public void onConnected(String mac) {
			Log.i(TAG, "onConnected() - " + mac);
			mLeService.startReadRssi(mac, 1000);
			connflg = 1;
			serviceflg = 0;
			offlineflg = 0;
			if (loop == 0) {
				loop = 1;
				handler.postDelayed(runnable, 1000);
			}
		}

		@Override
		public void onConnectTimeout(String mac) {
			Log.w(TAG, "onConnectFailed() - " + mac);

		}

		@Override
		public void onDisconnected(String mac) {
			Log.w(TAG, "onDisconnected() - " + mac);

		}

		@Override
		public void onServicesDiscovered(String mac) {
			Log.i(TAG, "onServicesDiscovered() - " + mac);
			serviceflg = 1;
		}

		@Override
		public void onReadRemoteRssi(String mac, int rssi, int status) {
		}

		@Override
		public void onServicesUndiscovered(String mac, int status) {
			Log.w(TAG, "onServicesUndiscovered() - " + mac + ", status = " + status);

		}

		@Override
		public void onCharacteristicRead(String mac, byte[] data, int status) {
		}

		@Override
		public void onCharacteristicRead(String mac, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] value = characteristic.getValue();
				String name = "";
				try
				{
					name = new String(value, "ascii");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				Log.i(TAG, "onCharacteristicRead() - mac " + mac + ", uuid: " + characteristic.getUuid().toString()
						+ ", name:" + name + ", value.length = " + value.length);

			}
		}

		// Both notification forms go to parsemsg; only the characteristic form also clears
		// offlineflg.
		@Override
		public void onCharacteristicChanged(String mac, byte[] byteArrData) {
			Log.i(TAG, "onCharacteristicChanged() - " + mac + " " + DataUtil.byteArrayToHex(byteArrData));

			parsemsg(byteArrData, mac);
		}

		@Override
		public void onCharacteristicChanged(String mac, BluetoothGattCharacteristic characteristic) {
			UUID charUuid = characteristic.getUuid();
			byte[] byteArrData = characteristic.getValue();

			Log.i(TAG, "onCharacteristicChanged() - mac " + mac + ", charUuid " + charUuid.toString()
					+ DataUtil.byteArrayToHex(byteArrData));
			offlineflg = 0;
			parsemsg(byteArrData, mac);
		}

		@Override
		public void onRegRead(String mac, String dataString, int regFlag, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, mac + " - " + "data:" + dataString);

			}
		}
	};

	/**
	 * Ignores frames shorter than two bytes and any frame whose first byte is not 0x5a, then
	 * branches on byte 1.
	 */
	public void parsemsg(byte[] byteArrData, String mac) {
		if (byteArrData == null || byteArrData.length < 2)
			return;
		Log.d(TAG, "mLeService" + byteArrData[0]);

		if (byteArrData[0] == 0x5a) {
			if (byteArrData[1] == 0x07) {
				// Reply to a 0x07 frame; its checksum over bytes 3 to 6 is 0x11+0x7a+0xaa+0xaa =
				// 479, which keeps the low byte 0xdf.
				byte[] data1 = { (byte) 0x5a, 0x08, (byte) 0xf8, 0x11, 0x7a, (byte) 0xaa, (byte) 0xaa, 0x01 };
				int check = 0;
				for (int i = 3; i < 7; i++) {
					check += data1[i];
				}
				data1[7] = (byte) check;
				mLeService.send(mac, data1, true);
				lastBallcnt = 0;
				gstop = 1;
				Log.d(TAG, "mLeService");
			} else if (byteArrData[1] == 0x09 && byteArrData.length >= 8) {
				gcurb = byteArrData[5];
				// Count is 12 bits: the low nibble of byte 6 is the high part, for example 0x01
				// and 0x2c give 256+44 = 300.
				lastBallcnt = (byteArrData[6] & 0xf) * 256 + (byteArrData[7] & 0xff);
				// Only the limit already in use is overwritten with the count the robot reports,
				// and gbtime is checked first.
				if (gbtime > 0 && lastBallcnt > 0) {
					gbtime = lastBallcnt;
				} else if (gbcnt > 0 && lastBallcnt > 0) {
					gbcnt = lastBallcnt;
				}
				Log.d("aabbcc", "xxx" + lastBallcnt);
			} else if (byteArrData[1] == 0x08 && byteArrData.length >= 6 && byteArrData[4] == 0x7a) {
				int reg = (byteArrData[5] & 0xff);
				if (reg >= 0x80 && reg < 0x90)
					synccmd();
			}
		}
	}

	/**
	 * Writes each byte as two lowercase hex digits led by a space, so {0x5a, 0x07} gives " 5a 07".
	 */
	private static String byte2hex(byte[] buffer) {
		String h = "";

		for (int i = 0; i < buffer.length; i++) {
			String temp = Integer.toHexString(buffer[i] & 0xFF);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			h = h + " " + temp;
		}

		return h;
	}

	public Sound sound;

	/**
	 * Seven-byte frame to the first connected device; its checksum is 0x11+0xc1+0xaa = 380, low
	 * byte 0x7c.
	 */
	public void synccmd() {
		byte[] data1 = { (byte) 0x5a, 0x07, (byte) 0xf9, 0x11, (byte) 0xc1, (byte) 0xaa, 0x01 };
		Log.i(TAG, "synccmd0");
		if (bleflg == 0)
			return;
		List<BluetoothDevice> connected = mLeService.getConnectedDevices();
		Log.i(TAG, "synccmd");
		if (connected.size() > 0) {
			Log.i(TAG, "synccmd22");
			int check = 0;
			for (int i = 3; i < 6; i++) {
				check += data1[i];
			}
			data1[6] = (byte) check;
			BluetoothDevice dev = connected.get(0);
			String mac = dev.getAddress();
			mLeService.setDecode(true);
			mLeService.send(mac, data1, true);
		}
	}

	/**
	 * Builds the start frame from the selected slots: 12 header bytes, five bytes per slot, then
	 * the checksum.
	 */
	public void startcmd() {
		int count = 0;
		int[] inxarr = new int[9];
		for (int i = 0, j = 0; i < 9; i++) {
			if (Taidenine[i] > 0) {
				count++;
				inxarr[j++] = i;
			}
		}
		// With nothing selected, slot 0 is restored to the resetargs values so the frame always
		// carries at least one slot.
		if (count == 0) {
			Taidenine[0] = 1;
			Taidelandfun[0][0] = 0;
			Taidelandfun[0][1] = 8;
			Taidelandfun[0][2] = 2;
			Taidelandfun[0][3] = 4;
			Taidelandfun[0][4] = 1;
			Taideland[0] = 0x89;
		}
		// Counts again because the fallback above may have just selected slot 0.
		count = 0;
		for (int i = 0, j = 0; i < 9; i++) {
			if (Taidenine[i] > 0) {
				count++;
				inxarr[j++] = i;
			}
		}
		if (bleflg == 0)
			return;
		List<BluetoothDevice> connected = mLeService.getConnectedDevices();
		if (connected.size() > 0) {
			gstop = 0;
			// Sized for all nine slots: 12 + 5*9 + 1 = 58 bytes.
			byte[] cmd = new byte[58];
			byte[] data1 = { (byte) 0x5a, 0x09, (byte) 0xf7, 0x11, (byte) 0xc3, 0x00, 0x00, (byte) fqvt, (byte) upvt,
					(byte) dnvt, 0x01, 0x00 };
			heartmiss = 1;
			if (gbtime > 0) {
				data1[5] = (byte) (gbtime >> 8);
				data1[6] = (byte) gbtime;
			}
			// Sets 0x80 in byte 5 to mark a ball count, with the count's bits 8 to 11 below it;
			// 300 gives 0x81 then 0x2c.
			if (gbcnt > 0) {
				data1[5] = (byte) (((gbcnt >> 8) & 0xf) | 0x80);
				data1[6] = (byte) gbcnt;
			}
			// gfreq is sent minus one, so the default 5 goes out as 4.
			data1[10] = (byte) (gfreq - 1);
			data1[11] = (byte) (count);
			for (int i = 0; i < count; i++) {
				// With the onCreate parameters {0,6,1,4,2} and first byte 0x89 a slot goes out as
				// 0x89, 6, 1, 0x03, 2.
				cmd[12 + 0 + 5 * i] = (byte) Taideland[inxarr[i]];
				cmd[12 + 1 + 5 * i] = (byte) Taidelandfun[inxarr[i]][1];
				cmd[12 + 2 + 5 * i] = (byte) Taidelandfun[inxarr[i]][2];
				cmd[12 + 3 + 5 * i] = (byte) ((Taidelandfun[inxarr[i]][0] << 4) + Taidelandfun[inxarr[i]][3] - 1);

				cmd[12 + 4 + 5 * i] = (byte) Taidelandfun[inxarr[i]][4];
			}
			byte[] frame = new byte[count * 5 + 13];
			System.arraycopy(data1, 0, cmd, 0, 12);
			System.arraycopy(cmd, 0, frame, 0, 12 + 5 * count + 1);
			// For two slots the frame is 23 bytes, so byte 1 is 23 and byte 2 is 233 (0xe9).
			frame[1] = (byte) (13 + 5 * count);
			frame[2] = (byte) (256 - (13 + 5 * count));
			int check = 0;
			for (int i = 3; i < frame.length - 1; i++) {
				check += frame[i];
			}
			frame[frame.length - 1] = (byte) check;
			BluetoothDevice dev = connected.get(0);
			final String mac = dev.getAddress();
			mLeService.setDecode(true);
			// Equals frame.length; the runnable sends it as 16-byte pieces with 50 ms between
			// them, so 23 bytes go as 16 then 7.
			final int scount = 12 + 5 * count + 1;
			// send the command in chunks of at most 16 bytes
			new Handler().postDelayed(new Runnable(){
				int len = scount;
				@Override
				public void run() {
					while (len > 0) {
						try {
							byte[] sendmsg;
							if (len >= 16)
								sendmsg = new byte[16];
							else
								sendmsg = new byte[len];
							Log.d(TAG,"len:"+sendmsg.length);
							// scount - len is how many bytes have gone so far, so each piece picks
							// up where the last one ended.
							System.arraycopy(frame, scount - len, sendmsg, 0, sendmsg.length);
							mLeService.send(mac, sendmsg, true);
							Log.d(TAG,byte2hex(sendmsg));
							if (len >= 16)
								len -= 16;
							else
								len = 0;
							Thread.sleep(50);
						} catch (Exception e) {
							// A failed send ends the frame instead of retrying it for ever.
							break;
						}
					}

				}
			}, 100);

			Log.d(TAG, byte2hex(frame));
		}
	}

	/**
	 * Set to 1 by startcmd and read by the polling runnable.
	 */
	int heartmiss = 0;

	/**
	 * Seven-byte frame with command byte 0xc0; checksum 0x11+0xc0+0xaa = 379, low byte 0x7b.
	 */
	public void heartbeat() {
		if (bleflg == 0)
			return;
		List<BluetoothDevice> connected = mLeService.getConnectedDevices();
		if (connected.size() > 0) {
			BluetoothDevice dev = connected.get(0);
			String mac = dev.getAddress();
			byte[] data1 = { (byte) 0x5a, 0x07, (byte) 0xf9, 0x11, (byte) 0xc0, (byte) 0xaa, 0x01 };
			int check = 0;
			for (int i = 3; i < 6; i++) {
				check += data1[i];
			}
			data1[6] = (byte) check;
			mLeService.setDecode(true);
			mLeService.send(mac, data1, true);
		}
	}

	/**
	 * Same frame shape with 0xc5; checksum 384 keeps the low byte 0x80.
	 */
	public void stopcmd() {
		if (bleflg == 0)
			return;
		List<BluetoothDevice> connected = mLeService.getConnectedDevices();
		if (connected.size() > 0) {
			BluetoothDevice dev = connected.get(0);
			String mac = dev.getAddress();
			byte[] data1 = { (byte) 0x5a, 0x07, (byte) 0xf9, 0x11, (byte) 0xc5, (byte) 0xaa, 0x01 };
			int check = 0;
			for (int i = 3; i < 6; i++) {
				check += data1[i];
			}
			data1[6] = (byte) check;
			mLeService.setDecode(true);
			mLeService.send(mac, data1, true);
			Log.d(TAG, byte2hex(data1));
		}
	}

	/**
	 * Sends freq minus one in byte 5, while freqcmd sends its value unchanged.
	 */
	public void huducmd(int freq) {
		if (bleflg == 0)
			return;
		List<BluetoothDevice> connected = mLeService.getConnectedDevices();
		if (connected.size() > 0 && (freq >= 0 || freq <= 7)) {
			BluetoothDevice dev = connected.get(0);
			String mac = dev.getAddress();
			byte[] data1 = { (byte) 0x5a, 0x07, (byte) 0xf9, 0x11, (byte) 0xcb, (byte) (freq - 1), 0x01 };
			int check = 0;
			for (int i = 3; i < 6; i++) {
				check += data1[i];
			}
			data1[6] = (byte) check;
			mLeService.setDecode(true);
			mLeService.send(mac, data1, true);
			Log.d(TAG, byte2hex(data1));
		}
	}

	public void freqcmd(int freq) {
		if (bleflg == 0)
			return;
		List<BluetoothDevice> connected = mLeService.getConnectedDevices();
		if (connected.size() > 0 && (freq >= 0 || freq <= 9)) {
			BluetoothDevice dev = connected.get(0);
			String mac = dev.getAddress();
			byte[] data1 = { (byte) 0x5a, 0x07, (byte) 0xf9, 0x11, (byte) 0xcd, (byte) (freq), 0x01 };
			int check = 0;
			for (int i = 3; i < 6; i++) {
				check += data1[i];
			}
			data1[6] = (byte) check;
			mLeService.setDecode(true);
			mLeService.send(mac, data1, true);
			Log.d(TAG, byte2hex(data1));
		}
	}

	/**
	 * Sends the parameters of one selected slot, chosen by gcurb as a position among the selected
	 * slots, in an 11-byte frame whose checksum covers bytes 3 to 9.
	 */
	public void debugstartcmd() {
		if (bleflg == 0)
			return;
		List<BluetoothDevice> connected = mLeService.getConnectedDevices();
		if (connected.size() > 0) {
			int j = 0;
			for (int i = 0; i < 9; i++) {
				if (Taidenine[i] > 0) {
					inxarr[j++] = i;
				}
			}
			// Keeps gcurb within the j entries filled above; later ones are left from older
			// selections.
			if (gcurb < 0 || gcurb >= j)
				return;
			// Uses the shared inxarr field, not a local list, so entries past j can hold slots
			// from an earlier call.
			int cur = inxarr[gcurb];
			int xuan = Taidelandfun[cur][0];
			int speedup = Taidelandfun[cur][1];
			int speeddn = Taidelandfun[cur][2];
			int hudu = Taidelandfun[cur][3] - 1;
			int balln = Taidelandfun[cur][4];
			BluetoothDevice dev = connected.get(0);
			String mac = dev.getAddress();
			// Byte 5 is the position gcurb, not the slot number; the slot's values are packed as
			// in startcmd.
			byte[] data1 = { (byte) 0x5a, 0x0b, (byte) 0xf5, 0x11, (byte) 0xc7, (byte) gcurb, (byte) speedup,
					(byte) speeddn, (byte) ((xuan << 4) + hudu), (byte) balln, (byte) 0x00 };
			int check = 0;
			for (int i = 3; i < 10; i++) {
				check += data1[i];
			}
			data1[10] = (byte) check;
			mLeService.setDecode(true);
			mLeService.send(mac, data1, true);
			Log.d(TAG, byte2hex(data1));
		}
	}

	/**
	 * Same frame shape with 0xc9; checksum 388 keeps the low byte 0x84.
	 */
	public void debugstopcmd() {
		if (bleflg == 0)
			return;
		List<BluetoothDevice> connected = mLeService.getConnectedDevices();
		if (connected.size() > 0) {
			BluetoothDevice dev = connected.get(0);
			String mac = dev.getAddress();
			byte[] data1 = { (byte) 0x5a, 0x07, (byte) 0xf9, 0x11, (byte) 0xc9, (byte) 0xaa, 0x01 };
			int check = 0;
			for (int i = 3; i < 6; i++) {
				check += data1[i];
			}
			data1[6] = (byte) check;
			mLeService.setDecode(true);
			mLeService.send(mac, data1, true);
			Log.d(TAG, byte2hex(data1));
		}
	}

	/**
	 * loop becomes 1 on the first connection, and the runnable keeps posting itself while it stays
	 * above zero.
	 */
	int loop = 0;
	int count = 0;
	Handler handler = new Handler();

	// polls the connection state once per second while looping
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (loop > 0) {
				if (heartmiss != 0 || (count % 3) != 0)
					heartmiss = 0;
				List<BluetoothDevice> connected = mLeService.getConnectedDevices();
				if (connected.size() <= 0)
					offlineflg++;
				else
					offlineflg = 0;
				handler.postDelayed(this, 1000);
			} else
				handler.removeCallbacks(this);
		}
	};
	/**
	 * Number of consecutive one-second polls that found no connected device; a connection or a
	 * characteristic notification sets it back to 0.
	 */
	public int offlineflg = 0;

	/**
	 * Written by debugstartcmd; startcmd fills its own local array instead.
	 */
	int[] inxarr = new int[9];

}
