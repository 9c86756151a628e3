/*
 * Callbacks for device connection events; onConnectionSuccess passes the string sn.
 */
package ua.tallerex.dio.minipos.interfaces;

public interface MiniPosConnectionListener {
    void onDeviceRelease();

    void onBluetoothRequest();

    void onConnectionFailed();

    void onConnectionSuccess(String sn);
}
