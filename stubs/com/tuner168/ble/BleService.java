/*
 * Stand-in for the outside com.tuner168 BLE library, which no registry serves: written for this
 * app from its callers. It hands the work on to Android's Bluetooth GATT API, one link an address,
 * and reports each link's events to the BleCallBack given to LocalBinder.getService.
 */
package com.tuner168.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BleService extends Service {
    /** The descriptor that switches a characteristic's notifications on at the device. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        public BleService getService(BleCallBack callBack) {
            BleService.this.callBack = callBack;
            return BleService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler();
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final Set<String> connected = new HashSet<>();
    private final Set<String> autoConnect = new HashSet<>();
    private final Map<String, Runnable> rssiReaders = new HashMap<>();
    private BluetoothAdapter adapter;
    private BleCallBack callBack;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize() {
        adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null;
    }

    /** Opens the link to mac, or opens an earlier one again; true when the request was made. */
    public boolean connect(String mac, boolean autoConnect) {
        setAutoConnect(mac, autoConnect);
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt != null)
            return gatt.connect();
        gatt = adapter.getRemoteDevice(mac).connectGatt(this, false, gattCallback);
        if (gatt == null)
            return false;
        gatts.put(mac, gatt);
        return true;
    }

    public void disconnect(String mac) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt != null)
            gatt.disconnect();
    }

    /** While on, a link to mac that drops is opened again. */
    public void setAutoConnect(String mac, boolean on) {
        if (on)
            autoConnect.add(mac);
        else
            autoConnect.remove(mac);
    }

    public List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (String mac : connected)
            devices.add(gatts.get(mac).getDevice());
        return devices;
    }

    /** The robot's frames are sent and received as they are: there is nothing to decode. */
    public void setDecode(boolean on) {
    }

    /**
     * Writes data to the first writable characteristic of mac's link, waiting for the device's
     * response when withResponse is true; false when there is no such link or characteristic.
     */
    public boolean send(String mac, byte[] data, boolean withResponse) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null || !connected.contains(mac))
            return false;
        BluetoothGattCharacteristic ch = findCharacteristic(gatt,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        if (ch == null)
            return false;
        ch.setValue(data);
        ch.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return gatt.writeCharacteristic(ch);
    }

    /** Reads mac's signal strength every periodMs while its link is up. */
    public void startReadRssi(final String mac, final long periodMs) {
        handler.removeCallbacks(rssiReaders.remove(mac));
        Runnable reader = new Runnable() {
            @Override
            public void run() {
                if (!connected.contains(mac))
                    return;
                gatts.get(mac).readRemoteRssi();
                handler.postDelayed(this, periodMs);
            }
        };
        rssiReaders.put(mac, reader);
        handler.postDelayed(reader, periodMs);
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, int properties) {
        for (BluetoothGattService service : gatt.getServices())
            for (BluetoothGattCharacteristic ch : service.getCharacteristics())
                if ((ch.getProperties() & properties) != 0)
                    return ch;
        return null;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected.add(mac);
                callBack.onConnected(mac);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected.remove(mac);
                callBack.onDisconnected(mac);
                if (autoConnect.contains(mac))
                    handler.post(gatt::connect);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String mac = gatt.getDevice().getAddress();
            BluetoothGattCharacteristic ch = findCharacteristic(gatt, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            if (status != BluetoothGatt.GATT_SUCCESS || ch == null || !gatt.setCharacteristicNotification(ch, true)) {
                callBack.onServicesUndiscovered(mac, status);
                return;
            }
            BluetoothGattDescriptor config = ch.getDescriptor(CLIENT_CONFIG);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            }
            callBack.onServicesDiscovered(mac);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            callBack.onCharacteristicChanged(gatt.getDevice().getAddress(), ch);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            callBack.onCharacteristicRead(gatt.getDevice().getAddress(), ch, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            callBack.onReadRemoteRssi(gatt.getDevice().getAddress(), rssi, status);
        }
    };
}
