/*
 * Keeps one shared printer connection. init wraps the connector in a ProtocolAdapter. When the
 * protocol is enabled, the printer runs on channel 1 and a card reader is tried on channel 15;
 * otherwise the printer uses the raw streams. close only drops and closes the connector, which is
 * enough to make isConnected false. release also forgets the adapter, printer and reader.
 */
package ua.tallerex.dio.minipos.printer;

import com.datecs.emsr.EMSR;
import com.datecs.printer.Printer;
import com.datecs.printer.ProtocolAdapter;

import java.io.IOException;

import ua.tallerex.dio.minipos.connectivity.AbstractConnector;

/** Holds the one connected printer, its protocol adapter and its card reader (EMSR). */
public class PrinterManager {
    public static final PrinterManager instance = new PrinterManager();

    private static final int PRINTER_CHANNEL = 1;
    private static final int EMSR_CHANNEL = 15;

    private AbstractConnector connector;
    private ProtocolAdapter protocolAdapter;
    private Printer printer;
    private EMSR emsr;

    private PrinterManager() {
    }

    public synchronized void init(AbstractConnector connector) throws IOException {
        // Stored before any I/O, so if init throws later the connector is still held and close or
        // release will close it.
        this.connector = connector;
        protocolAdapter = new ProtocolAdapter(connector.getInputStream(), connector.getOutputStream());
        if (protocolAdapter.isProtocolEnabled()) {
            ProtocolAdapter.Channel channel = protocolAdapter.getChannel(PRINTER_CHANNEL);
            printer = new Printer(channel.getInputStream(), channel.getOutputStream());
            ProtocolAdapter.Channel emsrChannel = protocolAdapter.getChannel(EMSR_CHANNEL);
            // Any IOException while opening or querying the reader leaves emsr null, and printer
            // set-up carries on.
            try {
                emsrChannel.open();
                emsr = new EMSR(emsrChannel.getInputStream(), emsrChannel.getOutputStream());
                emsr.getInformation();
            } catch (IOException e) {
                // a printer without a card reader
                emsr = null;
            }
        } else {
            printer = new Printer(protocolAdapter.getRawInputStream(), protocolAdapter.getRawOutputStream());
        }
        // Exchanges data with the printer once; an IOException here reaches the caller after the
        // fields are already set.
        printer.getInformation();
    }

    public synchronized Printer getPrinter() {
        return printer;
    }

    public synchronized ProtocolAdapter getProtocolAdapter() {
        return protocolAdapter;
    }

    public synchronized EMSR getEMSR() {
        return emsr;
    }

    public synchronized boolean isConnected() {
        return connector != null && printer != null;
    }

    /** Forgets the printer and closes the connection. */
    public synchronized void release() {
        close();
        protocolAdapter = null;
        printer = null;
        emsr = null;
    }

    public synchronized void close() {
        AbstractConnector closing = connector;
        connector = null;
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
