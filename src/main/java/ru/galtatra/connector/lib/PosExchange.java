/*
 * Runs one request/response exchange with a POS terminal on a background thread, over Bluetooth,
 * TCP/IP or USB, depending on which constructor built the instance. Each constructor checks its
 * arguments and starts the task at once. doInBackground frames the request with send and waits for
 * an ACK byte, then loops over recv, which reassembles, checksums and acknowledges reply packets;
 * terminal commands of type "63" are answered through CustomCommand until a final reply or an
 * error arrives. The open channel, its streams, the USB manager and all timeouts are static, so
 * every instance shares them and they stay set between exchanges. Progress and the final Result go
 * to an optional IAsynHandler on the main thread, and onPostExecute or onCancelled then closes the
 * channel.
 */
package ru.galtatra.connector.lib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Each instance is a single-use task: it takes the request SAParam, publishes Progress stages and
 * returns a Result, so a new instance is needed for every request.
 */
public class PosExchange extends android.os.AsyncTask<SAParam, PosExchange.Progress, PosExchange.Result>
{
    public static final String Version = "2.0.7.2";

    // параметры связи с POS
    private static int connect_timeout = 30; // таймаут соединения используется 1 раз при открытии канала
    /**
     * In seconds. recv sets its deadline once from this value and renews it only after an
     * intermediate fragment of a multi-packet reply, so each whole packet must arrive within this
     * time.
     */
    private static int recv_timeout = 60; 	// таймаут между поступлением каждой порции данных
    /**
     * In seconds; send_one multiplies by 1000, so the default 5 gives a 5000 ms window polled
     * every 100 ms, about 50 polls.
     */
    private static int ack_timeout = 5; 	// таймаут ожидания АСК
    /**
     * Total number of ACK bytes recv writes for each packet whose checksum matches; values above 1
     * add repeats spaced 200 ms apart.
     */
    private static int ack_count = 1; 		// кол-во посылок подтверждений

    /**
     * Connection state is static, so all instances see one channel; disconnect closes the
     * Bluetooth socket first, then the IP channel, then USB.
     */
    private static BluetoothSocket bt_socket = null; // блютуз канал
    private static SocketChannel ip_socket_channel = null; // ip канал
    private static USBDeviceManager mUsbDevMan = null;
    /**
     * True while the USB manager reports an open connection; send_one and recv choose USB reads
     * and writes from this flag rather than from the streams.
     */
    private static boolean usb_channel = false;	// USB канал
    private static Context context = null;

    /**
     * The streams are null whenever no Bluetooth or IP channel is open; send_one uses a null
     * output_stream as its signal to connect first.
     */
    private static InputStream input_stream = null;  // входящий канал
    private static OutputStream output_stream = null; // исходящий канал

    /**
     * May be null, in which case progress and completion are only logged, not delivered.
     */
    private IAsynHandler handler = null;  // внешний асинхронный обработчик

    private String ip_address = null;
    private int ip_port;
    private String bluetooth_device = null;
    private String usb_device = null;

    /**
     * Guards res and resp, which the worker thread writes while other threads read them through
     * GetResult and GetResponse.
     */
    private Object sync = new Object();
    /**
     * Holds PROCESSING from construction until doInBackground stores its final value.
     */
    private Result res;
    /**
     * Non-null only when the stored result is DONE.
     */
    private SAParam resp;

    // стадии обмена с POS
    public enum Progress
    {
        CONNECTING,      // установка соединения
        CONNECTED,       // соединение установлено
        DISCONNECTING,   // разрыв соединения
        DISCONNECTED,    // соединение разорвано
        SENDING,         // передача данных
        RECEIVING        // прием данных
    }

    // результат обмена с POS
    public enum Result
    {
        PROCESSING,                // процесс обмена с POS запущен и еще не завершен
        DONE,                      // получен ответ от POS
        ERROR,                     // ошибка связи с POS
        BT_ADAPTER_NOT_FOUND,      // не найден адаптер Bluetooth
        BT_ADAPTER_DISABLED,       // адаптер Bluetooth выключен в настройках
        BT_NOT_PAIRED_DEVICES,     // нет сопряженных устройств Bluetooth
        BT_DEVICE_NOT_FOUND,       // не найден по настройкам сопряженный терминал
        DEVICE_CONNECT_ERROR,      // устройство не выходит на связь
        SEND_ERROR,                // ошибка переда данных POS
        READ_ERROR,                // ошибка чтения данных из сокета
        NAK_ERROR,                 // ошибка ответа NAK
        CRC_ERROR,                 // ошибка контрольной суммы сообщения
        PACKET_ERROR,              // ошибка разбора принятого пакета
        USB_DEVICE_NOT_FOUND,      // терминал не найден в настройках
        USB_DEVICE_ERROR           // не удалось открыть USB канал
    }

    // параметры времени ожидания операций обмена
    @Deprecated
    public enum Timeout
    {
        CONNECT_TIMEOUT,   // время установки соединения
        RECEIVE_TIMEOUT,   // время между приемом данных (5..180 секунд)
        ACK_TIMEOUT,       // время ожидания подтверждения AСК/NAK (5..180 секунд)
    }

    /**
     * Keys accepted by SetParameter; each one expects a particular value type and range, checked
     * there.
     */
    public enum ParameterId
    {
        /**
         * Connect, receive and ACK timeouts take an Integer number of seconds from 5 to 180.
         */
        CONNECT_TIMEOUT,
        RECEIVE_TIMEOUT,
        ACK_TIMEOUT,
        /**
         * Takes an Integer from 1 to 5.
         */
        ACK_COUNT,
        /**
         * Takes a LogMode value.
         */
        LOG_MODE,
        /**
         * Takes an Activity, which is passed on to the logging utilities.
         */
        CALLING_ACTIVITY,
    }

    // параметры ведения трассы
    public enum LogMode
    {
        DISABLED(0),   // журнал ошибок и отладочная трасса выключены
        ERROR(1),      // журнал ошибок включен, а трасса выключена
        ADVANCED(2),   // журнал ошибок и расширенная трасса включены
        DEBUG(3);      // журнал ошибок и максимальная отладочная трасса включены

        /**
         * Numeric level that SetParameter compares against the DISABLED..DEBUG range.
         */
        private final int value;
        LogMode(int val){ value = val; }
        public int getValue(){ return value; }
    }

    // методы обратного вызова в основной поток при асинхронной работе
    public interface IAsynHandler
    {
        void OnProgress(Progress progress);     // прогресс обмена с POS
        void OnDone(Result result);             // окончательный результат обмена с POS
    }

    // разорвать соединение
    private void disconnect()
    {
        // Does nothing and publishes no progress when no channel is open, so it can be called
        // repeatedly from send failures, onPostExecute and onCancelled.
        if ((bt_socket != null) || (ip_socket_channel != null) || (usb_channel == true))
        {
            Utils.logAdvanced("PosExchange disconnecting");

            publishProgress(Progress.DISCONNECTING);

            try
            {
                // Only one channel is closed, chosen in the order Bluetooth, IP, USB.
                if (bt_socket != null)
                    bt_socket.close();
                else if (ip_socket_channel != null)
                    ip_socket_channel.close();
                else if(usb_channel){
                    usb_channel=false;
                    mUsbDevMan.Disconnect();
                }
            }
            catch (Throwable ignored){}
            finally
            {
                // References are cleared even when close throws, so the next send_one finds
                // output_stream null and reconnects.
                bt_socket = null;
                ip_socket_channel = null;
                output_stream = null;
                input_stream = null;
                usb_channel = false;
            }
            Utils.logAdvanced("PosExchange disconnected");
            publishProgress(Progress.DISCONNECTED);
        }
    }

    /**
     * Установить соединение, вызывается внутри send_one (ловля исключения и пере connect)
     * @return Result.DONE - Удачное соединение,
     *         Result.ERROR - Отмена соединения,
     * 	       Result.BT_ADAPTER_NOT_FOUND - адаптер BT не найден,
     *         Result.BT_ADAPTER_DISABLED - адаптер BT выключен,
     *         Result.BT_NOT_PAIRED_DEVICES - нет сопряженных устройств BT,
     *         Result.BT_DEVICE_NOT_FOUND - устройство, которое надо подключить не найдено(не совпали имена),
     *         Result.DEVICE_CONNECT_ERROR - Ошибка подключения устройства,
     */
    private Result connect()
    {
        // Stays ERROR only if no branch below sets a more specific outcome.
        Result res = Result.ERROR;
        publishProgress(Progress.CONNECTING);

        // The transport is chosen by which field the constructor set: a Bluetooth name wins, then
        // USB, and otherwise the IP address and port are used.
        if (bluetooth_device != null) {
            Utils.logAdvanced("PosExchange connecting to BT");
            BluetoothAdapter bt_adapter = BluetoothAdapter.getDefaultAdapter();
            boolean bPortNameFound = false;
            if (bt_adapter == null) {
                Utils.logError("bluetooth adapter not found");
                res = Result.BT_ADAPTER_NOT_FOUND;
            } else if (!bt_adapter.isEnabled()) {
                Utils.logError("bluetooth adapter disabled");
                res = Result.BT_ADAPTER_DISABLED;
            } else {
                // Only devices already paired are searched; nothing here starts discovery or
                // pairing.
                Set<BluetoothDevice> paired_devices = bt_adapter.getBondedDevices();
                if ((paired_devices == null) || (paired_devices.size() < 1)) {
                    Utils.logError("bluetooth not paired devices");
                    res = Result.BT_NOT_PAIRED_DEVICES;
                } else {
                    Iterator<BluetoothDevice> paired_it = paired_devices.iterator();
                    while (paired_it.hasNext()) {
                        BluetoothDevice next_device = paired_it.next();
                        // Entries not in the bonded state are skipped even if their name matches.
                        if (next_device.getBondState() != BluetoothDevice.BOND_BONDED) continue;
                        // Compares names exactly and stops at the first match (see the break
                        // below), whether or not that connection succeeds.
                        if (next_device.getName().equals(bluetooth_device)) {
                            bPortNameFound = true;
                            try {
                                // Opens an RFCOMM socket to the fixed service UUID; connect blocks
                                // until the link is up or an IOException is thrown.
                                bt_socket = next_device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                                bt_socket.connect();
                                input_stream = bt_socket.getInputStream();
                                output_stream = bt_socket.getOutputStream();
                            } catch (IOException e) {
                                try {
                                    if (bt_socket != null) {
                                        bt_socket.close();
                                    }
                                } catch (IOException exception) {}
                                finally {
                                    bt_socket = null;
                                    input_stream = null;
                                    output_stream = null;
                                }
                            } finally {
                                // Discovery is cancelled after each attempt, successful or not.
                                bt_adapter.cancelDiscovery();
                            }
                            break;
                        }
                    }
                    // A null socket is reported as DEVICE_CONNECT_ERROR if a name matched but
                    // connecting failed, and as BT_DEVICE_NOT_FOUND if no bonded device had the
                    // name.
                    if (bt_socket == null) {
                        if (bPortNameFound == true) {
                            Utils.logError("bluetooth connect error");
                            res = Result.DEVICE_CONNECT_ERROR;
                            return res;
                        } else {
                            Utils.logError("bluetooth device not found");
                            res = Result.BT_DEVICE_NOT_FOUND;
                            return res;
                        }
                    }
                    Utils.logAdvanced("PosExchange connected");
                    publishProgress(Progress.CONNECTED);
                    res = Result.DONE;
                }
            }
            return res;
        }else if (usb_device != null)
        {
            // For USB, Connect reports only success or failure; on success the Result returned
            // comes from the manager's getResult, so it can differ from DONE, and send_one writes
            // only on DONE.
            usb_channel = mUsbDevMan.Connect();
            if (usb_channel == true){
                Utils.logAdvanced("PosExchange connected");
                publishProgress(Progress.CONNECTED);
                return mUsbDevMan.getResult();
            }
            // On failure only DISCONNECTING is published, and the result is USB_DEVICE_NOT_FOUND.
            publishProgress(Progress.DISCONNECTING);
            return Result.USB_DEVICE_NOT_FOUND;
        }
        Utils.logAdvanced("PosExchange connecting to IP");
        try
        {
            // Non-blocking connect polled once a second. connect_wait counts down after each sleep
            // and the loop gives up when it drops below zero, so the default 30 allows about 31
            // one-second waits.
            int connect_wait = connect_timeout;
            ip_socket_channel = SocketChannel.open();
            ip_socket_channel.configureBlocking(false);
            ip_socket_channel.connect(new InetSocketAddress(ip_address, ip_port));
            while (true)
            {
                try
                {
                    // finishConnect returns true once the connection is set up; a refused
                    // connection throws, which the outer catch turns into a null channel.
                    if (ip_socket_channel.finishConnect())
                        break;
                    Thread.sleep(1000);
                    // Timing out closes the channel and nulls it; that null is what selects
                    // DEVICE_CONNECT_ERROR below.
                    if (--connect_wait < 0)
                    {
                        Utils.logError("Connecting timeout");
                        try{ip_socket_channel.close(); ip_socket_channel=null;} catch(Exception e){}
                        break;
                    }
                }
                catch (InterruptedException e)
                {
                    Utils.logError("InterruptedException in connecting");
                    // An interrupt is treated like a timeout: the channel is closed and nulled.
                    try { ip_socket_channel.close(); ip_socket_channel=null;} catch(Exception c){}
                    break;
                }
            }
            if (ip_socket_channel != null)
            {
                // Back in blocking mode the socket streams can be used. The 1-second read timeout
                // makes each read throw SocketTimeoutException when nothing arrives, which
                // send_one and recv treat as "no data yet".
                ip_socket_channel.configureBlocking(true);
                ip_socket_channel.socket().getSoTimeout();
                ip_socket_channel.socket().setSoTimeout(1000);  // задаем таймаут чтения из сокета 1sec
                input_stream = ip_socket_channel.socket().getInputStream();
                output_stream = ip_socket_channel.socket().getOutputStream();
            }
        }
        catch (Throwable e)
        {
            // Any failure while opening or configuring leaves every channel field null.
            try { if (ip_socket_channel != null) ip_socket_channel.close(); } catch (Exception c) {}
            ip_socket_channel = null;
            input_stream = null;
            output_stream = null;
        }

        // Success here depends only on whether the IP channel survived the steps above.
        if (ip_socket_channel == null)
        {
            Utils.logError("ip connect error");
            res = Result.DEVICE_CONNECT_ERROR;
        }
        else
        {
            Utils.logAdvanced("PosExchange connected");
            publishProgress(Progress.CONNECTED);
            res = Result.DONE;
        }
        return res;
    }

    // передача пакета POS, вызывается изнутри send (для ловли исключения и пере connect)
    private Result send_one (byte payload[])
    {
        // Writes one framed packet and then waits for the terminal's one-byte reply. It connects
        // on first use and reconnects once if the write on an existing channel fails.
        Utils.logDebug("sending...");

        Result res = Result.ERROR;
        boolean send_succsessful = false;
        publishProgress(Progress.SENDING);
        // No open stream and no USB link means this is the first packet, or the channel was
        // dropped; connect is tried once, and its non-DONE result is returned unchanged.
        if (output_stream == null && usb_channel == false)
        {
            res = connect();
            if (res == Result.DONE)
            {
                try
                {
                    Utils.logDebugBytes("sending", payload);
                    if(usb_channel)
                        mUsbDevMan.Write(payload, payload.length);
                    else
                        output_stream.write(payload);
                    send_succsessful = true;
                }
                catch (IOException e)
                {
                    Utils.logError(e.toString());
                    res = Result.SEND_ERROR;
                    disconnect();
                }
            }
        }
        else
        {
            // The channel is assumed open. A failed write closes it, reconnects and retries the
            // write once; a second failure gives SEND_ERROR.
            try
            {
                if(usb_channel)
                    mUsbDevMan.Write(payload, payload.length);
                else
                    output_stream.write(payload);
                send_succsessful = true;
            }
            catch (IOException e)
            {
                Utils.logError(e.toString());
                // disconnect runs first so that stale stream and socket fields are cleared before
                // connect fills them again.
                disconnect();
                res = connect();
                if (res == Result.DONE)
                {
                    try
                    {
                        Utils.logDebugBytes("sending", payload);
                        if(usb_channel)
                            mUsbDevMan.Write(payload, payload.length);
                        else
                            output_stream.write(payload);
                        send_succsessful = true;
                    }
                    catch (IOException ex)
                    {
                        Utils.logError(ex.toString());
                        res = Result.SEND_ERROR;
                        disconnect();
                    }
                }
            }
        }

        // Once the write succeeds, the outcome depends only on the terminal's reply byte: 0x06
        // gives DONE, 0x15 gives NAK_ERROR, and silence until the deadline gives ERROR.
        if (send_succsessful)
        {
            // результат определяется только подтверждением от POS
            res = Result.ERROR;
            boolean fAck = false;
            boolean fNak = false;
            byte ack[] = new byte[1];
            ack[0] = 0x00;
            // Example: ack_timeout 5 sets the deadline 5000 ms after the write.
            long ack_end_time = System.currentTimeMillis() + (ack_timeout * 1000);
            while ((ack_end_time > System.currentTimeMillis()) && (fAck == false) && (fNak == false))
            {
                try
                {
                    // The 100 ms pause comes before every read, including the first.
                    Thread.sleep(100);
                    if(usb_channel)
                    {
                        // A USB read returning 0 or less simply means nothing has arrived yet.
                        send_succsessful = (mUsbDevMan.Read(ack, 1) > 0);
                        if (send_succsessful){
                            // Any byte other than 0x06 or 0x15 is ignored and waiting continues.
                            if (ack[0] == 0x06) fAck = true;
                            else if (ack[0] == 0x15) fNak = true;
                        }
                    }
                    else
                    {
                        // With Bluetooth (bt_socket set), read is attempted only when available()
                        // reports data, so each pass returns quickly. On IP, read is called
                        // directly, since the 1-second socket timeout bounds it.
                        send_succsessful = ((bt_socket == null) || (input_stream.available() > 0)) && (input_stream.read(ack) > 0);
                        if (send_succsessful)
                        {
                            // As on USB, other bytes are skipped until ACK, NAK or the deadline.
                            if (ack[0] == 0x06) fAck = true;
                            else if (ack[0] == 0x15) fNak = true;
                        }
                    }
                }
                catch (SocketTimeoutException e)
                {
                    // тоже нормально, просто ждем весь таймаут до конца пока не придет ответ
                }
                catch (IOException e)
                {
                    // A socket error ends the wait and leaves the result as ERROR.
                    Utils.logError(e.toString());
                    break; // какая-то проблема с сокетом
                }
                catch (InterruptedException e)
                {
                    // An interrupt also ends the wait with ERROR.
                    Utils.logError("InterruptedException in sending");
                    break; // ожидание прервано
                }
            }
            // fAck and fNak exclude each other, because the loop stops as soon as either is set.
            if (fAck)
                res = Result.DONE;
            else if (fNak)
            {
                Utils.logError("send error");
                res = Result.NAK_ERROR;
            }
        }

        // This logs for every non-DONE outcome, including NAK_ERROR, which was already logged
        // above.
        if (res != Result.DONE)
            Utils.logError("send error");

        return res;
    }

    // подготовка и запуск передачи пакета POS
    private Result send (SAParam param)
    {
        // Frames the request and sends it, resending only when the terminal answers NAK.
        Result res = Result.ERROR;
        int payload_size = param.getSize();
        byte[] packet_data = null;
        // An empty request, or one whose bytes cannot be produced, leaves packet_data null, and
        // ERROR is returned with no I/O.
        if (payload_size > 0)
        {
            // Frame layout: 0x02, length low byte, length high byte, payload, then two checksum
            // bytes. Example: a 300-byte payload gives bytes 0x02, 0x2C, 0x01, then 300 payload
            // bytes and 2 checksum bytes, 305 in all.
            packet_data = new byte[payload_size + 5];
            packet_data[0] = 0x02;
            packet_data[1] = (byte) (payload_size & 0xFF);
            packet_data[2] = (byte) ((payload_size >> 8) & 0xFF);
            // The payload is written straight into the frame starting at offset 3.
            try { param.getBytes(packet_data, 3); }
            catch (Exception e)
            {
                packet_data = null;
                Utils.logError(e.toString());
            }
            // The checksum covers the header and payload (payload_size + 3 bytes) and is placed at
            // offset payload_size + 3, the two trailing bytes; recv checks incoming frames the
            // same way.
            if (packet_data != null)
                Utils.Crc16(packet_data, 0, payload_size + 3, payload_size + 3);
        }

        if (packet_data != null)
        {
            // Up to three attempts, repeated only after NAK_ERROR; DONE or any other failure stops
            // at once.
            for (int i = 0; i < 3; i++)
            {
                res = send_one(packet_data);
                if (res != Result.NAK_ERROR) break; // Если нет проблем до ничего не делаем, иначе переотсылаем
            }
            // A failed exchange drops the channel, so the next send starts with a fresh
            // connection.
            if (res != Result.DONE)
                disconnect();
        }
        return res;
    }

    /**
     * Size of each read buffer for USB and IP; Bluetooth reads are sized from available().
     */
    static final int RECV_BUF_SIZE = 4096;
    // прием пакета POS, вызывается изнутри doInBackground
    private Result recv (SAParam param)
    {
        // Collects bytes until one complete, checksum-valid frame is parsed into param, or a
        // multi-packet series is fully reassembled, or an error or the deadline ends the loop.
        Utils.logDebug("receiving...");

        Result res = Result.ERROR;
        // The deadline is computed once here; only the multi-packet branch below renews it.
        long end_time = System.currentTimeMillis() + (recv_timeout * 1000);
        byte[] recv_chunk;
        byte[] recved_data = null;
        byte[] assembly_data = null;

        int read_len;
        publishProgress(Progress.RECEIVING);
        while (end_time > System.currentTimeMillis())
        {
            if(usb_channel)
            {
                // USB: reads up to 4096 bytes, then pauses 10 ms before the next pass.
                recv_chunk = new byte[RECV_BUF_SIZE];
                read_len = mUsbDevMan.Read(recv_chunk, RECV_BUF_SIZE);
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    Utils.logError("InterruptedException in receiving");
                    res = Result.ERROR;
                    break; // что-то пошло не так
                }
            }
            else if ((ip_address != null) && (!ip_address.isEmpty()))
            {
                // формируем входящий буфер
                recv_chunk = null;

                try
                {
                    // IP: a fresh buffer each pass; the blocking read returns after at most about
                    // 1 second.
                    recv_chunk = new byte[RECV_BUF_SIZE];
                    // A socket timeout sets read_len to 0, so the loop simply rechecks the
                    // deadline.
                    read_len = input_stream.read(recv_chunk);
                    // -1 means the terminal closed the connection; the result is READ_ERROR.
                    if (read_len < 0)
                    {
                        Utils.logError("end of stream");
                        res = Result.READ_ERROR;
                        break; // терминал закрыл соединение
                    }
                }
                catch (SocketTimeoutException e) { read_len = 0; }
                catch (IOException e)
                {
                    Utils.logError(e.toString());
                    break; // какая-то проблема с сокетом
                }
            }
            else
            {
                // Bluetooth: polls available() rather than blocking in read.
                try
                {
                    read_len = input_stream.available();
                    if (read_len > 0)
                    {
                        try
                        { 	// задержка для накопления данных
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                            // ошибка
                            Utils.logError("InterruptedException in receiving");
                            res = Result.ERROR;
                            break; // что-то пошло не так
                        }
                        // available() is read again after the pause, so the buffer holds
                        // everything that arrived meanwhile.
                        read_len = input_stream.available();
                        if (read_len > 0)
                        {
                            recv_chunk = new byte[read_len];
                            read_len = input_stream.read(recv_chunk);
                        }
                        else recv_chunk = null;
                    }
                    else recv_chunk = null;
                }
                catch (IOException e)
                {
                    Utils.logError(e.toString());
                    break; // какая-то проблема с сокетом
                }
            }

            // Chunks are appended to recved_data until a whole frame is present.
            if (read_len > 0)
            {
                // накапливаем данные
                if (recved_data == null)
                {
                    recved_data = new byte[read_len];
                    System.arraycopy(recv_chunk, 0, recved_data, 0, read_len);
                }
                else
                {
                    // Growing means copying into a new array that holds the old bytes followed by
                    // the new chunk.
                    byte[] temp = new byte[recved_data.length + read_len];
                    System.arraycopy(recved_data, 0, temp, 0, recved_data.length);
                    System.arraycopy(recv_chunk, 0, temp, recved_data.length, read_len);
                    recved_data = temp;
                }

                // ищем начало пакета и убираем лишнее
                int prefix_size = 0;
                // Looks for the first 0x02 (single packet) or 0x01 (multi-packet fragment) and
                // drops any bytes before it. If neither appears, the bytes are kept and the scan
                // repeats after the next chunk.
                for (; prefix_size < recved_data.length; prefix_size++)
                    if ((recved_data[prefix_size] == 0x02) || (recved_data[prefix_size] == 0x01))
                        break;
                if (prefix_size < recved_data.length)
                {
                    // The start byte decides how the payload is parsed below.
                    boolean fMultiPacket = (recved_data[prefix_size] == 0x01);
                    if (prefix_size > 0)
                    {
                        byte[] temp = new byte[recved_data.length - prefix_size];
                        System.arraycopy(recved_data, prefix_size, temp, 0, recved_data.length - prefix_size);
                        recved_data = temp;
                    }
                    // пришло столько, что теоретически пакет может быть полным?
                    if (recved_data.length > 5)
                    {
                        // получаем длину пакета
                        int payload_len = Utils.BinToInt(recved_data, 1, 2);
                        // The frame counts as complete only when the buffer holds exactly
                        // payload_len + 5 bytes. Example: payload_len 300 needs 305 bytes; with
                        // fewer, the loop reads more.
                        if ((payload_len + 5) == recved_data.length)
                        {
                            // получаем контрольные данные из посылки
                            int crc1 = recved_data[recved_data.length - 1] & 0x0FF;
                            // The received checksum bytes are saved first because Crc16 writes the
                            // computed checksum into the same two trailing positions, which are
                            // then compared with the saved values.
                            int crc2 = recved_data[recved_data.length - 2] & 0x0FF;
                            // считаем свои контрольные
                            Utils.Crc16(recved_data, 0, payload_len + 3, payload_len + 3);
                            // проверяем
                            if ((crc1 == (recved_data[recved_data.length - 1] & 0x0FF)) && (crc2 == (recved_data[recved_data.length - 2] & 0x0FF)))
                            {
                                // можно высылать подтверждение
                                byte ack[] = new byte[1];
                                // ACK is sent only after the checksum matches; a mismatch sends
                                // nothing back.
                                ack[0] = 0x06;
                                try
                                {
                                    // Write failures here are only logged; the packet is still
                                    // parsed.
                                    if(usb_channel)
                                        mUsbDevMan.Write(ack, 1);
                                    else
                                        output_stream.write(ack);

                                    // Example: ack_count 3 sends one ACK now, then two more, each
                                    // after a 200 ms pause.
                                    int ack_tmp = ack_count;
                                    if (ack_tmp>1)
                                    {
                                        ack_tmp--;
                                        while(ack_tmp>0)
                                        {
                                            Thread.sleep(200);
                                            if(usb_channel)
                                                mUsbDevMan.Write(ack, 1);
                                            else
                                                output_stream.write(ack);
                                            ack_tmp--;
                                        }
                                    }
                                }
                                catch (IOException e){ Utils.logError(e.toString()); }
                                catch (InterruptedException e){ Utils.logError("InterruptedException in receiving");}

                                // разбираем пакет
                                if (!fMultiPacket)
                                {
                                    // Single packet: the payload starts after the 3-byte header
                                    // and is payload_len bytes long.
                                    try
                                    {
                                        param.init(recved_data, 3, payload_len);
                                        res = Result.DONE;
                                    }
                                    catch (Exception e)
                                    {
                                        Utils.logError(e.toString());
                                        res = Result.PACKET_ERROR;
                                    }
                                    break;  // закончили прием
                                } else
                                {
                                    // Multi-packet payload: a 2-byte header length at offset 3,
                                    // then the header itself from offset 5, then the data
                                    // fragment.
                                    int header_size = Utils.BinToInt(recved_data, 3, 2);

                                    // получаем данные о пакете
                                    try
                                    {
                                        // The fragment header is parsed into a separate SAParam so
                                        // it does not touch the caller's param.
                                        SAParam param02 = new SAParam();
                                        param02.init(recved_data, 5, header_size);
                                        // This field marks fragments; an absent or empty value
                                        // makes the frame a PACKET_ERROR.
                                        String notUsed = param02.getString(SAParam.ID.SAF_02_NOT_USED);
                                        if (notUsed!=null && !notUsed.isEmpty())
                                        {
                                            // достаем данные пакета и присоединяем их к
                                            // собранным
                                            int curr_data_size = payload_len - header_size - 2;
                                            // Fragment size is payload_len minus the header and
                                            // its 2-byte length field. Example: payload_len 100
                                            // with header_size 10 gives 88 data bytes, copied from
                                            // offset 15.
                                            if (assembly_data == null)
                                            {
                                                assembly_data = new byte[curr_data_size];
                                                System.arraycopy(recved_data, 5 + header_size, assembly_data, 0, curr_data_size);
                                            }
                                            else
                                            {
                                                // Fragments are appended in arrival order.
                                                byte[] temp = new byte[assembly_data.length + curr_data_size];
                                                System.arraycopy(assembly_data, 0, temp, 0, assembly_data.length);
                                                System.arraycopy(recved_data, 5 + header_size, temp, assembly_data.length, curr_data_size);
                                                assembly_data = temp;
                                            }
                                            // "0" marks the last fragment; only then is the whole
                                            // assembly parsed into param.
                                            if (notUsed.equals("0"))
                                            {
                                                try
                                                {
                                                    // передаем собранные данные в запрос
                                                    param.init(assembly_data, 0, assembly_data.length);
                                                    res = Result.DONE;
                                                }
                                                catch (Exception e)
                                                {
                                                    Utils.logError(e.toString());
                                                    res = Result.PACKET_ERROR;
                                                }
                                                break; // закончили прием
                                            }
                                            else
                                            {
                                                // Any other marker value means more fragments
                                                // follow: the frame buffer is cleared, the assembly
                                                // is kept, and a full recv_timeout starts for the
                                                // next fragment.
                                                recved_data = null;
                                                end_time = System.currentTimeMillis() + (recv_timeout * 1000);
                                            }
                                        }
                                        else
                                        {
                                            // A multi-packet frame without the marker ends
                                            // reception with PACKET_ERROR.
                                            res = Result.PACKET_ERROR;
                                            break; // ошибка разбора пакета
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        Utils.logError(e.toString());
                                        res = Result.PACKET_ERROR;
                                        break; // ошибка разбора пакета
                                    }
                                }
                            }
                            else
                            {
                                // A checksum mismatch ends reception at once; no retry is asked
                                // for.
                                res = Result.CRC_ERROR;
                                break; // ошибка проверки КС
                            }
                        }
                    }
                }
            }
        }
        // Logs whatever remains in the frame buffer, which may be null.
        Utils.logDebugBytes("receved", recved_data);
        if (res != Result.DONE)
            Utils.logError("recv error");
        return res;
    }

    // конструктор только для USB запроса!
    public PosExchange(Context app,SAParam query,IAsynHandler asyncHandler) throws IllegalArgumentException, java.lang.SecurityException
    {
        // USB constructor; the request must be non-empty.
        if ((query == null) || (query.isEmpty()))
        {
            Utils.logError("sa_param parameter not valid");
            throw new IllegalArgumentException("sa_param parameter not valid");
        }

        // The USB manager is created once, with the first Context given, and then reused by every
        // later USB instance.
        if (mUsbDevMan == null)
            mUsbDevMan = new USBDeviceManager(app);

        // Any non-null value here makes connect take the USB path.
        usb_device = "USB";

        handler = asyncHandler;

        // The state is set before the task starts, so GetResult reads PROCESSING until the worker
        // finishes.
        synchronized (sync)
        {
            res = Result.PROCESSING;
            resp = null;
        }
        Utils.logDebug("Build.VERSION.SDK_INT: "+Integer.toString(Build.VERSION.SDK_INT));
        Utils.logSafParams("PosExchange "+usb_device+" request",query);
        // The task starts on the shared thread pool during construction, so callers do not call
        // execute themselves.
        this.executeOnExecutor(THREAD_POOL_EXECUTOR, query);
    }

    // конструктор только для блютуза!
    public PosExchange(String bt_name,SAParam query,IAsynHandler asyncHandler) throws IllegalArgumentException, java.lang.SecurityException
    {
        // Bluetooth constructor; the name is matched exactly against bonded device names in
        // connect.
        if ((bt_name == null) || (bt_name.isEmpty()))
        {
            Utils.logError("bluetooth_device parameter not valid");
            throw new IllegalArgumentException("bluetooth_device parameter not valid");
        }

        if ((query == null) || (query.isEmpty()))
        {
            Utils.logError("sa_param parameter not valid");
            throw new IllegalArgumentException("sa_param parameter not valid");
        }

        // The adapter is only probed here; its presence and enabled state are checked again in
        // connect, which reports them as results.
        BluetoothAdapter bt_adapter = BluetoothAdapter.getDefaultAdapter();
        if (bt_adapter != null)
        {
            Utils.logDebug("checking BT adapter");
            bt_adapter.isEnabled();
        }

        // Setting this name makes connect take the Bluetooth path.
        bluetooth_device = bt_name;
        handler = asyncHandler;
        synchronized (sync)
        {
            res = Result.PROCESSING;
            resp = null;
        }
        Utils.logDebug("Build.VERSION.SDK_INT: "+Integer.toString(Build.VERSION.SDK_INT));
        Utils.logSafParams("PosExchange "+bluetooth_device+" request",query);
        // Starts the exchange at once, as in the USB constructor.
        this.executeOnExecutor(THREAD_POOL_EXECUTOR, query);
    }

    // конструктор только для ip!
    public PosExchange(String ipaddr, int port,SAParam query,IAsynHandler asyncHandler) throws IllegalArgumentException
    {
        // IP constructor; the address is passed to InetSocketAddress when connecting.
        if ((ipaddr == null) || (ipaddr.isEmpty()))
        {
            Utils.logError("ip_address parameter not valid");
            throw new IllegalArgumentException("ip_address parameter not valid");
        }

        // Accepts ports 1 to 65535.
        if ((port <= 0) || (port > 65535))
        {
            Utils.logError("ip_port parameter not valid");
            throw new IllegalArgumentException("ip_port parameter not valid");
        }

        if ((query == null) || (query.isEmpty()))
        {
            Utils.logError("sa_param parameter not valid");
            throw new IllegalArgumentException("sa_param parameter not valid");
        }

        // With no Bluetooth name or USB marker set, connect uses this address and port.
        ip_address = ipaddr;
        ip_port = port;
        handler = asyncHandler;

        synchronized (sync)
        {
            res = Result.PROCESSING;
            resp = null;
        }

        Utils.logDebug("Build.VERSION.SDK_INT: "+Integer.toString(Build.VERSION.SDK_INT));
        Utils.logDebug("Build.VERSION.CODENAME: " + Build.VERSION.CODENAME);

        Utils.logSafParams("PosExchange "+ipaddr+String.format(":%d",port)+" request",query);
        // Starts the exchange at once, as the other constructors do.
        this.executeOnExecutor(THREAD_POOL_EXECUTOR, query);
    }

    // получить результат текущей транзакции POSExchange
    public Result GetResult() { synchronized (sync) { return res; } }
    // получить ответ от POS
    public SAParam GetResponse() { synchronized (sync) { return resp; } }

    // обработчики асинхронного изменения состояния обмена
    @Override
    protected Result doInBackground(SAParam... params) {

        // Sends the request, then receives packets until a final reply or an error, storing the
        // outcome for GetResult and GetResponse.
        Utils.logDebug("doInBackground started");

        // Local res and resp shadow the fields; they are copied under sync at the end.
        Result res = Result.ERROR;
        // One SAParam receives every packet in turn, so after the loop it reflects the last one
        // received.
        SAParam resp = new SAParam();
        // An empty request skips all I/O and ends with ERROR.
        if (!params[0].isEmpty())
        {
            // запустить передачу
            res = send(params[0]);

            // если все ок то организовать цикл приема ввода
            if (res == Result.DONE)
            {
                Boolean fComplete = false;
                // One CustomCommand serves every command in this exchange and is released after
                // the loop.
                CustomCommand customCommand = new CustomCommand();
                while (!fComplete)
                {
                    //принять пакет
                    res = recv(resp);
                    // Any receive failure ends the loop with that failure as the result.
                    if (res != Result.DONE)
                    {
                        fComplete = true;
                    }
                    else
                    {
                        // обработать принятый пакета
                        String msg_type = resp.getString(SAParam.ID.SAF_OPER_ID);
                        if (msg_type != null)
                        {
                            // Type "21" is intermediate: the loop receives the next packet.
                            if (msg_type.equals("21"))
                            {
                                // продолжаем прием
                            }
                            else if (msg_type.equals("63"))
                            {
                                // Type "63" carries a command code that decides whether a reply
                                // must be sent.
                                String cmd_code = resp.getString(SAParam.ID.SAF_CMD_MODE2);
                                if (cmd_code == null)
                                {
                                    // A missing command code is only logged; fComplete stays
                                    // false, so the loop receives again.
                                    Utils.logError("CustomCommand.Execute: " + SAParam.ID.SAF_CMD_MODE2.toString() + " is empty.");
                                }
                                else
                                {
                                    // Codes 16, 17 and 18 are executed and their result sent back;
                                    // on success the loop waits for the next packet.
                                    if (cmd_code.equals("16") || cmd_code.equals("17") || cmd_code.equals("18"))
                                    {
                                        // выполнить комманду и запустить обратную
                                        // передачу
                                        res = send(customCommand.Execute(resp));
                                        if (res != Result.DONE)
                                        {
                                            fComplete = true;
                                        }

                                    }
                                    else
                                    {
                                        // Any other command code ends the exchange with DONE.
                                        fComplete = true;
                                    }
                                }
                            }
                            else
                            {
                                // Any other message type is treated as the final reply, ending
                                // with DONE.
                                fComplete = true;
                            }
                        }
                        else
                        {
                            // A packet without an operation id also ends the exchange with DONE.
                            fComplete = true;
                        }
                    }
                }
                // Release runs only when the first send succeeded, since that is the only case
                // that creates the command object.
                customCommand.Release();
            }
        }


        // The response is published only with DONE; every other result leaves GetResponse
        // returning null.
        synchronized (sync)
        {
            this.res = res;
            if (res == Result.DONE)
                this.resp = resp;
            else this.resp = null;
        }

        Utils.logDebug("doInBackground finished");
        return res;
    }

    /**
     * Runs on the main thread and forwards only the first stage of each batch.
     */
    @Override
    protected void onProgressUpdate(Progress... progress)
    {
        if (handler != null)
            handler.OnProgress(progress[0]);
    }

    /**
     * Runs on the main thread after doInBackground. The handler is told first, so OnDone can still
     * call GetResponse, and the channel is closed after it returns.
     */
    @Override
    protected void onPostExecute(Result result)
    {
        Utils.logAdvanced("PosExchange.Result "+result.toString());
        if (result == Result.DONE)
            Utils.logSafParams("PosExchange.response",GetResponse());

        if (handler != null)
            handler.OnDone(result);
        disconnect();
    }

    /**
     * Cancelling closes any open channel.
     */
    @Override
    protected void onCancelled()
    {
        disconnect();
    }
    /**
     * Устанавливает интервал тайм-аута, выраженный в секундах.
     * @param timeout_type тип параметра тайм-аута:
     * 					   CONNECT_TIMEOUT (употребляется однократно при создании соединения с терминалом),
     *                     RECEIVE_TIMEOUT (время между приёмом данных от терминала),
     * 					   ACK_TIMEOUT (время ожидания ответа на отправленную порцию данных).
     * @param interval	   интервал тайм-аута (секунды), мин. 5, макс. 180 (конвертируется)
	 *
     * По умолчанию интервал соединения (CONNECT_TIMEOUT) равен 30 с, интервал ожидания приема (RECEIVE_TIMEOUT) - 60 с,
     * интервал ожидания ответа (ACK_TIMEOUT) - 5 с.
     */
    @Deprecated
    static public void SetTimeout(Timeout timeout_type, int interval)
    {
        // Values are clamped rather than rejected. Example: 2 becomes 5, and 300 becomes 180.
        int interval_tmp = interval;
        if (interval_tmp < 5) interval_tmp = 5;
        else if (interval_tmp > 180) interval_tmp = 180;

        // Only the three timeouts can be set here; ACK count and logging go through SetParameter.
        if (timeout_type == Timeout.CONNECT_TIMEOUT)
            connect_timeout = interval_tmp;
        else if (timeout_type == Timeout.RECEIVE_TIMEOUT)
            recv_timeout = interval_tmp;
        else if (timeout_type == Timeout.ACK_TIMEOUT)
            ack_timeout = interval_tmp;
    }

    /**
     * Unlike SetTimeout, an out-of-range or wrongly typed value is rejected with an exception and
     * nothing changes. The values are static, so they apply to every exchange started afterwards.
     */
    static public void SetParameter(ParameterId id, Object value) throws IllegalArgumentException
    {
        boolean valid = true;
        if (id == ParameterId.CONNECT_TIMEOUT)
        {
            if ((value instanceof Integer) && (((Integer) value) >= 5) && (((Integer) value) <= 180))
                connect_timeout = (Integer) value;
            else valid = false;
        }
        else if (id == ParameterId.RECEIVE_TIMEOUT)
        {
            if ((value instanceof Integer) && (((Integer) value) >= 5) && (((Integer) value) <= 180))
                recv_timeout = (Integer) value;
            else valid = false;
        }
        else if (id == ParameterId.ACK_TIMEOUT)
        {
            if ((value instanceof Integer) && (((Integer) value) >= 5) && (((Integer) value) <= 180))
                ack_timeout = (Integer) value;
            else valid = false;
        }
        else if (id == ParameterId.ACK_COUNT)
        {
            // Example: 3 makes recv send three ACKs per good packet; 0 or 6 throws.
            if ((value instanceof Integer) && (((Integer) value) >= 1) && (((Integer) value) <= 5))
                ack_count = (Integer) value;
            else valid = false;
        }
        else if (id == ParameterId.LOG_MODE)
        {
            if ((value instanceof LogMode) && (((LogMode) value).getValue() >= LogMode.DISABLED.getValue()) && (((LogMode) value).getValue() <= LogMode.DEBUG.getValue()))
                Utils.LogSetMode((LogMode) value);
            else valid = false;
        }
        else if (id == ParameterId.CALLING_ACTIVITY)
        {
            // Any Activity is accepted; a null value fails the instanceof check and throws.
            if ((value instanceof Activity))
                Utils.LogSetActivity((Activity)value);
            else valid = false;
        }
        else valid = false;
        // A null or unknown id also ends here, because no branch matches it.
        if (valid == false)
            throw new IllegalArgumentException("parameter not valid");
    }

    @Deprecated
    static public void LogInit(Activity activity, LogMode mode)
    {
        // Sets the logging activity and mode in one call through the logging utilities.
        Utils.LogInit(activity, mode);
    }

    static public void LogClear()
    {
        // Delegates clearing the log to Utils.
        Utils.LogClear();
    }

    static public void LogToEmail(String[] addresses) throws IOException
    {
        // Delegates to Utils, which may throw IOException.
        Utils.LogToEmail(addresses);
    }

    static public void LogToFile(String filename) throws IOException
    {
        // Delegates to Utils, which may throw IOException while writing the log to the named file.
        Utils.LogToFile(filename);
    }

}
