/*
 * Stand-in for the outside com.tuner168 BLE library, which no registry serves: written for this
 * app from its callers. The events of a BleService link, one set for each address.
 */
package com.tuner168.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public interface BleCallBack {
    void onConnected(String mac);

    void onConnectTimeout(String mac);

    void onDisconnected(String mac);

    void onServicesDiscovered(String mac);

    void onServicesUndiscovered(String mac, int status);

    void onReadRemoteRssi(String mac, int rssi, int status);

    void onCharacteristicRead(String mac, byte[] data, int status);

    void onCharacteristicRead(String mac, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(String mac, byte[] data);

    void onCharacteristicChanged(String mac, BluetoothGattCharacteristic characteristic);

    void onRegRead(String mac, String dataString, int regFlag, int status);
}
