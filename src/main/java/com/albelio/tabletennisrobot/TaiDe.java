/*
 * Main menu screen of the robot app. It builds a nine-item grid whose labels follow app.lang, and
 * each tap opens the matching screen and plays a numbered sound through app.sound. On creation it
 * checks for Bluetooth LE support and closes the screen if there is none; when app.bleflg is set,
 * it asks the user to turn Bluetooth on. Each resume does one of two things: it forwards once to
 * the scan screen when app.scanflg is 1, or it starts a handler chain. That chain checks
 * app.connflg and app.offlineflg once a second, up to six times, and shows one alert when the link
 * is offline. onPause cancels the chain.
 */
package com.albelio.tabletennisrobot;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TaiDe extends BaseAct {

    private static final boolean AUTO_HIDE = true;
    private Activity curact;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    private static final boolean TOGGLE_ON_CLICK = true;

    private final String TAG = "TaiDe";

    GridView gridview;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code used by both enable-Bluetooth prompts.
     */
    private final static int REQUEST_ENABLE_BT = 9;// 定义静态常量

    private BluetoothDevice mDevice;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattService mservice;
    private BluetoothGattCharacteristic mcharacteristic;
    private BluetoothManager mBluetoothManager;

    private static final UUID SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");

    /**
     * Rebuilds the grid adapter from scratch, so calling it again after app.lang changes relabels
     * the menu.
     */
    public void reloadgridview(){
        ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
        // Icons and titles are matched by position: entry i of each array fills grid cell i, and
        // that position is the index onItemClick receives.
        int[] iconA = {R.drawable.main_langing,R.drawable.main_frequency,R.drawable.main_time,
                R.drawable.main_custom,R.drawable.main_build,R.drawable.main_settings,R.drawable.main_reset,R.drawable.main_start,R.drawable.main_men};
        String[] TitleArr = {"落点/功能","频率","总出球次数/时间","自编组合球","内置组合球","设置","初始化","开始","扫描",""};
        String[] TitleArrTw = {"落點/功能","頻率","總出球次數/時間","自編組合球","內置組合球","設置","初始化","開始","掃描",""};
        String[] TitleArrE = {"Landing spots/Functions","Frequency","Total ball counts/Timer","Custom sequences","Build-in sequences","Settings","Reset","Start","Scan",""};
        // Only the first nine entries are read, so every array must hold at least nine.
        for (int i = 0; i < 9; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemImage", iconA[i]);

            // app.lang 0 picks the first title set, 1 picks the second, and any other value picks
            // the English set.
            if(app.lang == 0)map.put("ItemText", TitleArr[i]);
            else if(app.lang == 1)map.put("ItemText", TitleArrTw[i]);
            else map.put("ItemText", TitleArrE[i]);


            menuList.add(map);
        }
        // Keys map onto view IDs by position: ItemImage fills the ImageView and ItemText fills the
        // TextView in griditem.
        SimpleAdapter saItem = new SimpleAdapter(this,
                menuList,//数据来源
                R.layout.griditem,//griditem的XML实现

                //动态数组与ImageItem对应的子项
                new String[]{"ItemImage", "ItemText"},

                //griditem.xml文件里面的一个ImageView,一个TextView ID

                new int[]{R.id.ItemImage, R.id.ItemText});
        //添加并且显示

        gridview.setAdapter(saItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tai_de);
        curact = this;
        // Without BLE support the screen reports it, clears app.bleflg and finishes, and the grid
        // is never set up.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if(app.lang == 0)Toast.makeText(this, "你的设备不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            else if(app.lang == 1)Toast.makeText(this, "你的設備不支持藍牙4.0", Toast.LENGTH_SHORT).show();
            else Toast.makeText(this, "Your device does not support Bluetooth 4.0", Toast.LENGTH_SHORT).show();
            app.bleflg = 0;
            finish();
        } else {
            // Bluetooth is only touched when app.bleflg is positive; otherwise mBluetoothAdapter
            // stays null.
            if(app.bleflg > 0){

                BluetoothManager bluetoothManager =(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
                // A missing adapter and one that is switched off both lead to the system prompt to
                // enable Bluetooth.
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }


            gridview =(GridView)findViewById(R.id.GridView);
            reloadgridview();
            //添加监听器

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                //点击时所执行的操作

                public void onItemClick(AdapterView<?> parent, View view, int index, long id)
                {
                    //处理操作


                    Intent mainIntent;
                    // The branches are independent ifs on the grid position; a position outside
                    // 0..8 opens nothing and is only logged.
                    if (index == 0) {
                        // ordermode and combined are written around startActivity, and the new
                        // screen is created only after this callback returns, so it sees both
                        // values.
                        app.ordermode = 0;
                        mainIntent = new Intent(curact, Order.class);
                        startActivity(mainIntent);
                        app.combined = 0;
                        app.sound.play(2);

                    }
                    if (index == 1) {
                        mainIntent = new Intent(curact, Frequency.class);
                        startActivity(mainIntent);
                        app.sound.play(3);
                    }
                    if (index == 2) {
                        mainIntent = new Intent(curact, Countstime.class);
                        startActivity(mainIntent);
                        app.sound.play(4);
                    }
                    if (index == 3) {
                        mainIntent = new Intent(curact, Custom.class);
                        startActivity(mainIntent);
                        app.sound.play(5);
                    }
                    if (index == 4) {
                        mainIntent = new Intent(curact, Buildin.class);
                        startActivity(mainIntent);
                        app.sound.play(6);
                    }
                    if (index == 5) {
                        mainIntent = new Intent(curact, Settings.class);
                        startActivity(mainIntent);
                        app.sound.play(7);
                    }

                    if (index == 6) {
                        mainIntent = new Intent(curact, Reset.class);
                        startActivity(mainIntent);
                        app.sound.play(8);
                    }
                    // Start first calls app.startcmd and then shows the Working screen.
                    if (index == 7){
                        app.startcmd();
                        mainIntent = new Intent(curact, Working.class);
                        startActivity(mainIntent);
                        app.sound.play(9);
                    }

                    if (index == 8){
                        mainIntent = new Intent(curact, ScanBle.class);
                        startActivity(mainIntent);
                        app.sound.play(80);
                    }

                    Log.d("AABBCC",""+index);

                }
            });

        }



    }

    /**
     * Returns two uppercase hex digits per byte of str in the platform default charset, high
     * nibble first; for example "A" (byte 0x41) becomes "41", and an empty string gives an empty
     * result.
     */
    public String str2HexStr(String str)
    {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++)
        {
            // Masking before the shift drops the sign extension of negative bytes, which keeps bit
            // in 0..15 for the lookup.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString();
    }

    @Override
    protected void onPause() {
        // Landscape is requested again before pausing, as in onResume.
        if(getRequestedOrientation() !=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The connection checks stop here; onResume starts a new chain.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
//强制横屏

        if(getRequestedOrientation() !=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onResume();

        // This check runs on every resume, so returning with Bluetooth still off brings the enable
        // prompt back.
        if(app.bleflg > 0) {
            if (!mBluetoothAdapter.isEnabled()) {
                // Bluetooth is not enable :)
            }
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }

        // The warning screen sets scanflg to 1 before opening this one. Moving it to 2 makes the
        // scan screen open only on that first resume, and the connection checks are not started on
        // that pass.
        if(app.scanflg == 1){
            app.scanflg = 2;
            Intent mainIntent;
            mainIntent = new Intent(this, ScanBle.class);
            startActivity(mainIntent);
        }
        else{
            // Six checks: the first runs 200 ms after resume, then one per second.
            count = 6;
            handler.postDelayed(runnable, 200);
        }
        // Runs on every resume so the labels follow any language change made on another screen.
        reloadgridview();
    }


    /**
     * Checks left in the current chain; onResume, the runnable and getDevice all share it on the
     * main thread.
     */
    int count = 0;
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {

            //要做的事情

            @Override
        public void run() {
            // Each pass spends one check and reschedules itself. Once count reaches zero, whether
            // by running out or because getDevice cleared it, the chain stops.
            if(count > 0){
                count--;
                getDevice();
                handler.postDelayed(this, 1000);
            }
            else{
                handler.removeCallbacks(this);
            }

        }
    };




    public void getDevice() {
        // Alerts when the connection flag is set and the offline counter has reached 10; clearing
        // count ends the chain, so at most one alert appears per resume.
        if(app.connflg > 0 && app.offlineflg >= 10){
            count = 0;
            if(app.lang == 0)promptstring("未连接到蓝牙设备");
            else if(app.lang == 1)promptstring("未連接到藍牙設備");
            else promptstring("Not connected to Bluetooth device");

        }

    }


    /**
     * Shows prompt in a dialog whose only button just closes it.
     */
    void promptstring(String prompt){

        AlertDialog.Builder builder=new AlertDialog.Builder(this); //先得到构造器
        builder.setMessage(prompt);
        // The button label is picked with app.lang as an index, so app.lang must be 0, 1 or 2
        // here.
        String[] enterarr = new String[]{"确定","確定","YES"};
        builder.setPositiveButton(enterarr[app.lang],new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show(); //使用show()方法直接显示
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }
}
