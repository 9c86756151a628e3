// Stand-in for the PAX terminal USB driver library (paxusb), which no registry serves. Only the
// members USBDeviceManager calls: it drives the terminal's first bulk IN/OUT endpoints through
// Android's UsbManager. Returns 0 (or a byte count) on success and a negative number on failure.
package paxusb;

import android.app.PendingIntent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class paxusb_2 {
    private final UsbManager manager;
    private UsbDeviceConnection connection;
    private UsbInterface face;
    private UsbEndpoint in, out;

    public paxusb_2(UsbManager manager) {
        this.manager = manager;
    }

    public int requestPermission(UsbDevice device, PendingIntent intent) {
        if (manager.hasPermission(device)) return 0;
        manager.requestPermission(device, intent);
        return -1;
    }

    public int connect(UsbDevice device) {
        disconnect();
        for (int i = 0; i < device.getInterfaceCount() && (in == null || out == null); i++) {
            face = device.getInterface(i);
            in = out = null;
            for (int j = 0; j < face.getEndpointCount(); j++) {
                UsbEndpoint e = face.getEndpoint(j);
                if (e.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (e.getDirection() == UsbConstants.USB_DIR_IN && in == null) in = e;
                else if (e.getDirection() == UsbConstants.USB_DIR_OUT && out == null) out = e;
            }
        }
        if (in == null || out == null) return -2;
        connection = manager.openDevice(device);
        if (connection == null || !connection.claimInterface(face, true)) {
            disconnect();
            return -3;
        }
        return 0;
    }

    public void disconnect() {
        if (connection != null) {
            connection.releaseInterface(face);
            connection.close();
        }
        connection = null;
        in = out = null;
    }

    public int write(byte[] data, int size) {
        return connection == null ? -1 : connection.bulkTransfer(out, data, size, 1000);
    }

    public int read(byte[] data, int size) {
        return connection == null ? -1 : connection.bulkTransfer(in, data, size, 50);
    }
}
