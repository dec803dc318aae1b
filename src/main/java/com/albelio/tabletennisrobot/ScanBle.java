/*
 * Scans for Bluetooth LE devices for 3 s, lists the address of each device whose name contains
 * "Y&T", and connects to the one the user taps. The scan callback adds found addresses to
 * app.DevList, getData turns them into list rows, and the tap listener reads them by position, so
 * the list is kept between visits. A tap disconnects all connected devices and connects to the
 * chosen address 1.4 s later. The count/handler/runnable poll then checks app.serviceflg once a
 * second to detect success and close the screen. Opening with app.scanflg at 2 starts a scan right
 * away.
 */
package com.albelio.tabletennisrobot;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanBle extends BaseAct{
    Button cancelbtn;
    CtrApp app;
    ListView lsv;
    private ProgressBar mloading;
    private boolean mScanning;
    private Handler mHandler;

    /**
     * Request code for the system dialog that asks to turn Bluetooth on.
     */
    private final static int REQUEST_ENABLE_BT = 9;
    /**
     * How long a scan runs before the runnable posted in scanLeDevice stops it, in milliseconds.
     */
    private static final long SCAN_PERIOD = 3000;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Called by the Bluetooth stack for each advertisement, which can repeat the same device many
     * times; the work moves to the UI thread because it touches the list view.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("sss", device.toString()+device.getName());
                    String addr=device.getAddress();

                    try {
                        // Skips addresses already listed and names without "Y&T"; a device with no
                        // name gives a null from getName, so it ends in the catch and is skipped
                        // as well.
                        if ((app.DevList.size() > 0 && app.DevList.contains(addr)) || !device.getName().contains("Y&T"))
                            return;
                        {
                            app.DevList.add(addr);
                            // The whole adapter is rebuilt from DevList on each new device, so row
                            // positions match DevList indexes, which the tap listener relies on.
                            SimpleAdapter adapter = new SimpleAdapter(ScanBle.this, getData(), R.layout.set_list, new String[]{"title"},
                                    new int[]{R.id.title});
                            Log.d("sssabcccccc", device.toString() + device.getName());
                            lsv.setAdapter(adapter);
                            lsv.setOnItemClickListener(lcls);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };


    /**
     * Handles a tap on a listed address: it clears existing links, then starts a delayed connect
     * and the success poll.
     */
    AdapterView.OnItemClickListener lcls=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
            Log.d("aabbcc", "pos:" + pos + " id:" + id);
                List<BluetoothDevice> connected = app.mLeService.getConnectedDevices();
                // Each connected device has auto-connect turned off and is disconnected before the
                // new link is made.
                for (int i = connected.size() - 1; i >= 0; i--) {
                    BluetoothDevice dev = connected.get(i);
                    final String mac = dev.getAddress();
                    app.mLeService.setAutoConnect(mac, false);
                    app.mLeService.disconnect(mac);
                    Log.d("aabbcc","cnecs:"+i);
                }

                // With an empty DevList there is no entry at pos to connect to, so it stops after
                // the disconnects.
                if (app.DevList.size() <= 0) {
                    Log.d("aabbcc","app devlist size is zero!");
                    return;
                }
                // Cancel stays disabled while the attempt runs; the poll enables it again when it
                // gives up.
                cancelbtn.setEnabled(false);
                app.sound.play(82);
                // Cleared so the poll reports success only once serviceflg is set again for this
                // attempt.
                app.serviceflg = 0;
                // Connects 1400 ms after the disconnects above, to the address picked at click
                // time, which a new scan that clears DevList meanwhile leaves as it is.
                final String addr = (String) app.DevList.get(pos);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("aabbcc", addr);
                        app.mLeService.connect(addr, true);
                    }
                }, 1400);

                // The first check comes 4 s after the tap and count allows four checks, at 4, 5, 6
                // and 7 s; the run at 8 s finds count at 0 and gives up.
                count = 4;
                handler.postDelayed(runnable, 4000);



            }
        };
        /**
         * Checks the poll may still make; each tap sets it to 4.
         */
        int count=0;
        Handler handler=new Handler();
        /**
         * Each run uses one check. When serviceflg is above 0, it shows a success message in the
         * app language (0 simplified Chinese, 1 traditional, otherwise English) and closes the
         * screen without posting again. Otherwise it reposts itself 1 s later.
         */
        Runnable runnable=new Runnable(){

            @Override
            public void run() {
                if(count>0) {
                    count--;
                    if (app.serviceflg > 0) {
                        cancelbtn.setEnabled(false);
                        app.synccmd();
                        if (app.lang==0) {
                            showMessage("连接成功");
                        } else if (app.lang==1) {
                            showMessage("連接成功");
                        } else
                        showMessage("Connection successful");
                        app.sound.play(81);
                        // Closes 3.5 s later without blocking the main thread, so the toast shows.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ScanBle.this.finish();
                            }
                        }, 3500);
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }else {
                    // Out of checks with no success: cancel is enabled again so the user can leave
                    // or retry.
                    cancelbtn.setEnabled(true);
                    handler.removeCallbacks(this);
                }
            }
        };

        /**
         * Turns each byte of str, in the platform default charset, into two uppercase hex digits,
         * high nibble first; "AB" gives "4142".
         */
        public String str2HexStr(String str)
        {

            char[] chars = "0123456789ABCDEF".toCharArray();
            StringBuilder sb = new StringBuilder("");
            byte[] bs = str.getBytes();
            int bit;

            for (int i = 0; i < bs.length; i++)
            {
                // Masking with 0xf0 before the shift keeps the index in 0..15 for negative bytes,
                // so byte -1 gives 'F' rather than an index out of range.
                bit = (bs[i] & 0x0f0) >> 4;
                sb.append(chars[bit]);
                bit = bs[i] & 0x0f;
                sb.append(chars[bit]);
            }
            return sb.toString();
        }



    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_scanble);
            mHandler = new Handler();
            app=(CtrApp)getApplication();
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // A missing or disabled adapter only brings up the system enable request; onCreate
            // carries on without waiting for the answer.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }

            // Devices without BLE support get a toast and the screen is closed.
            if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                Toast.makeText(this,"您的手机不支持低功耗蓝牙！",Toast.LENGTH_SHORT).show();
                finish();
            }

            Log.d("aabbcc","Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT+"    Build.VERSION_CODES.M23");
        // From Android 6 (API 23) a BLE scan needs location permission, so coarse location is
        // requested there when it is not yet granted; the explanatory toast shows only when the
        // system reports that a rationale is due.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1)
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            // 缺少权限时, 请求位置权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(this,"自Android 6.0开始需要打开位置权限才可以搜索到Ble设备",Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
        cancelbtn=(Button)findViewById(R.id.cancel);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                app.sound.play(18);
            }
        });

        Button scan_btn = (Button) findViewById(R.id.scan);
            scan_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scanLeDevice(true);
                    app.sound.play(80);
                }
            });
        lsv=(ListView)findViewById(R.id.settinglist);
        mloading=(ProgressBar)findViewById(R.id.loading);

        // The list starts from whatever DevList already holds from earlier scans.
        SimpleAdapter adapter = new SimpleAdapter(this, getData(), R.layout.set_list, new String[]{"title"},
                new int[]{R.id.title});
        lsv.setOnItemClickListener(lcls);
        lsv.setAdapter(adapter);
        // scanflg 2 asks for an automatic scan on opening; it is reset so that the next visit does
        // not scan on its own.
        if(app.scanflg==2) {
            scanLeDevice(true);
            app.scanflg=0;
        }
        }
    /**
     * Builds one row per DevList address, in DevList order, keyed "title" to match the adapter's
     * from array.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for(int i=0;i<app.DevList.size();i++) {
            String str=(String) app.DevList.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", str);
            list.add(map);
        }
        return list;
    }
    /**
     * With true, it empties DevList, disconnects all connected devices, starts a scan and posts
     * its stop SCAN_PERIOD later; with false, it stops the scan at once.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // No row can be tapped until the posted stop re-enables the list.
            lsv.setEnabled(false);
            app.DevList.clear();
            List<BluetoothDevice> connected = app.mLeService.getConnectedDevices();
                for (int i = connected.size() - 1; i >= 0; i--) {
                    BluetoothDevice dev = connected.get(i);
                    final String mac = dev.getAddress();
                    app.mLeService.setAutoConnect(mac, false);
                    app.mLeService.disconnect(mac);
        }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    lsv.setEnabled(true);
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mloading.setVisibility(View.INVISIBLE);
                }
            }, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            lsv.setEnabled(true);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mloading.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Posts the toast through mHandler, which onCreate made on the main thread, so the toast is
     * shown on the main thread whichever thread calls this.
     */
    private void showMessage(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanBle.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
