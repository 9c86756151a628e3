/*
 * A singleton that wraps a Drawer built on a BluetoothConnector's streams and tracks a connected,
 * disconnected or unknown state. The Drawer and connector are static, so they are shared.
 * getInstance must run before init, because init registers the stored instance as the drawer's
 * connection listener. When the drawer reports a disconnect, the manager broadcasts
 * INTENT_BLUETOOTH_DRAWER_DISCONNECT through the Context kept from the first getInstance call.
 */
package com.belrirex.sdk.printer.bluetoothStuff;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrirex.sdk.datecs.connectivity.BluetoothConnector;
import com.belrirex.sdk.datecs.extra.Drawer;

import java.io.IOException;

public  class DrawerManager implements Drawer.ConnectionListener, Drawer.StateListener {
    private static DrawerManager instance = null;
    private static final String TAG = "DrawerManger";



    static Drawer mDrawer;
    Context context;
    public static final String  INTENT_BLUETOOTH_DRAWER_DISCONNECT="INTENT_BLUETOOTH_DRAWER_DISCONNECT";
    public drawerState dState = drawerState.UNKNOWN;

    enum drawerState {

        DISCONNECTED, CONNECTED, UNKNOWN
    }

    private DrawerManager() {

    }

    public static synchronized DrawerManager getInstance(Context c) {
        if(instance!=null) {
            return instance;
        }
        DrawerManager dm = new DrawerManager();
        instance = dm;
        // Set only on the first call. Later calls with another Context still get the first one.
        instance.context=c;
        return dm;
    }




    /**
     * mDrawer and dState are left unchanged, so getIsPaired still returns true after close.
     */
    public static void close() {
        if(mDrawer!=null) {
            try {
                mDrawer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True once init has created a Drawer, regardless of the current connection state.
     */
    public static boolean getIsPaired() {
        if (mDrawer != null) {
            return true;
        } else {
            return false;
        }


    }
    private static BluetoothConnector mConnector;

    public boolean isDrawerConnected() {
        if(dState==drawerState.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * State callbacks are ignored, and dState does not change here.
     */
    @Override
    public void onStateChanged(boolean b) {

    }

    @Override
    public void onDisconnect() {
        Log.i("devlog", "drawer onDisconnect");
        if(instance!=null) {
            Intent intent = new Intent();
            intent.setAction(INTENT_BLUETOOTH_DRAWER_DISCONNECT);
            Log.i("devlog", "sending INTENT_BLUETOOTH_DRAWER_DISCONNECT");
            instance.context.sendBroadcast(intent);
            // Only init sets the state back to CONNECTED.
            dState = drawerState.DISCONNECTED;
        }

    }

    public void init(BluetoothConnector conn) throws IOException{
        Log.i("devtrace", "Initializing iDrawer...");
        mConnector = conn;
        // If either stream getter throws, mConnector is already replaced while mDrawer and dState
        // keep their earlier values.
        mDrawer = new Drawer(mConnector.getInputStream(),mConnector.getOutputStream());
        dState = drawerState.CONNECTED;
        // instance is null if getInstance was never called.
        mDrawer.setConnectionListener(instance);

    }

    public Drawer getDrawer() {
        return mDrawer;
    }
}
