// Stand-in for a network receipt printer (a device): a TCP server on a loopback address that keeps
// every byte it is sent, answers the real-time status requests DLE EOT 2 (offline status) and
// DLE EOT 4 (paper sensor) with its status bytes, and GS I C with "_" + its name + NUL. Closing it
// stands for a printer that is off: connections are refused.
package example.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NetworkPrinter implements AutoCloseable {
    /** Fixed bits 1 and 4 set: online, cover closed, paper present. */
    public static final int STATUS_OK = 0x12;
    public static final int COVER_OPEN = 0x12 | 0x04;
    public static final int PAPER_END = 0x12 | 0x60;

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final String name;
    private volatile int offlineStatus = STATUS_OK;
    private volatile int paperStatus = STATUS_OK;
    private int jobs;

    public NetworkPrinter(String host, int port, String name) throws IOException {
        this.name = name;
        server = new ServerSocket(port, 5, InetAddress.getByName(host));
        Thread t = new Thread(this::serve, "printer " + host + ":" + port);
        t.setDaemon(true);
        t.start();
    }

    public void setStatus(int offline, int paper) {
        offlineStatus = offline;
        paperStatus = paper;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                int a = -1, b = -1, c;
                while ((c = in.read()) >= 0) {
                    synchronized (this) { received.write(c); }
                    if (a == 0x10 && b == 0x04 && (c == 2 || c == 4)) out.write(c == 2 ? offlineStatus : paperStatus);
                    if (a == 0x1D && b == 0x49 && c == 0x43) out.write(("_" + name + "\0").getBytes(StandardCharsets.US_ASCII));
                    a = b;
                    b = c;
                }
            } catch (IOException e) {
                // the app dropped the connection, or the printer was closed
            }
            synchronized (this) { jobs++; notifyAll(); }
        }
    }

    /** Waits until `count` connections have ended and returns all the bytes received so far. */
    public synchronized byte[] awaitJobs(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (jobs < count && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
        return received.toByteArray();
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
