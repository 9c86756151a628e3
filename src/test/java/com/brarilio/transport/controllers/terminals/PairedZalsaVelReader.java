package com.brarilio.transport.controllers.terminals;

import android.content.Context;

import com.zalsavel.payments.android.bluetooth.Peripheral;
import com.zalsavel.payments.android.readers.core.CardReaderInfo;
import com.zalsavel.payments.android.readers.core.ReaderCapabilities;
import com.zalsavel.payments.android.readers.core.ReaderColor;
import com.zalsavel.payments.android.readers.core.ReaderModel;
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo;
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration;
import com.zalsavel.payments.android.readers.storage.ConfigurationStorage;
import com.zalsavel.payments.android.readers.storage.Storage;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.BleReaderPeripheral;
import com.zalsavel.payments.android.readers.vendors.datecs.emulator.DatecsReaderEmulator;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * A BLE card reader paired with this tablet before: the reader and its channel key as the pairing
 * stored them, and the reader stand-in answering at its address once the SDK runs.
 */
final class PairedZalsaVelReader {
    static final String ADDRESS = "00:11:22:33:44:77";
    private static final String DEVICE_ID = "tablet-1";
    /** The merchant the backend stand-in signs in. */
    private static final String USER = "00000000-0000-0000-0000-000000000001";
    private static final byte[] KEY = new byte[32];

    final DatecsReaderEmulator emulator = new DatecsReaderEmulator(7654321L, new byte[]{1, 2, 0, 0}, new byte[]{3, 0, 0, 0}, 60, false, KEY);
    private final BleReaderPeripheral peripheral = new BleReaderPeripheral(emulator, ADDRESS);

    /** Before the SDK starts: the readers storage and key store under the device id the sign-in keeps. */
    PairedZalsaVelReader(Context app) {
        app.getSharedPreferences("torlatro-auth", Context.MODE_PRIVATE).edit().putString("device_id", DEVICE_ID).commit();
        Storage storage = Storage.Companion.create(app, DEVICE_ID);
        storage.getReaders().replace(ADDRESS, new CardReaderInfo(ReaderModel.DatecsV2, "zalsaVel 765", ReaderColor.White, "0007654321",
                new ReaderCapabilities(true, true, false, false, false, false), new ReaderSoftwareInfo(1, "1.2.0.0", "3.0.0.0", null)));
        storage.getEncryptionKeys().add(ADDRESS, KEY);
    }

    /** After the SDK starts: the SDK's Bluetooth reaches the reader at its address (no radio under Robolectric). */
    void inReach() throws ReflectiveOperationException {
        peripheral.setPowered(true);
        inReach(peripheral);
    }

    /**
     * A day on: the configuration the reader got is out of date and the reader has fallen asleep;
     * woken for the next payment, it is configured anew.
     */
    void dayLater(Context app) throws IOException {
        ConfigurationStorage configurations = Storage.Companion.create(app, DEVICE_ID).getConfiguration();
        ReaderConfiguration stored = configurations.get(ADDRESS, USER, "info-1", 22);
        configurations.store(ADDRESS, USER, "info-1", 22, ReaderConfiguration.Companion.create(0L, stored.getSoftwareVersion(),
                stored.getFirmwareVersion(), stored.getPinByPassSupport(), stored.getSoftwareUpdate(), stored.serializeCommands()));
        peripheral.setPowered(false);
    }

    /** The SDK's Bluetooth reaches [peripheral] at its address. */
    @SuppressWarnings("unchecked")
    static void inReach(Peripheral peripheral) throws ReflectiveOperationException {
        Object bluetooth = ZalsaVelSDK.Instance.getBluetooth();
        Field peripherals = bluetooth.getClass().getDeclaredField("peripherals");
        peripherals.setAccessible(true);
        ((Map<String, Object>) peripherals.get(bluetooth)).put(peripheral.getAddress(), peripheral);
    }
}
