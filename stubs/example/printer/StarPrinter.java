// Stand-in for a Star LAN receipt printer (a device), as the served StarIO TCPPort reaches it: UDP
// 22222 answers the search packet with the model name at byte 36; TCP 9100 keeps every byte it is
// sent and counts ETB (0x17), which ESC RS E n clears; TCP 9101 answers each status request with a
// 9-byte automatic status (ASB) of an online printer with paper, carrying the ETB counter.
// Closing it stands for a printer that is off.
package example.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class StarPrinter implements AutoCloseable {
    private final DatagramSocket search;
    private final ServerSocket data;
    private final ServerSocket status;
    private final String model;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int etb;

    public StarPrinter(String host, String model) throws IOException {
        this.model = model;
        InetAddress address = InetAddress.getByName(host);
        search = new DatagramSocket(22222, address);
        data = new ServerSocket(9100, 5, address);
        status = new ServerSocket(9101, 5, address);
        start(this::answerSearch);
        start(() -> serve(data, this::keep));
        start(() -> serve(status, this::answerStatus));
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "star printer");
        t.setDaemon(true);
        t.start();
    }

    private interface Session {
        void run(Socket s) throws IOException;
    }

    private static void serve(ServerSocket server, Session session) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                start(() -> {
                    try (Socket c = s) {
                        session.run(c);
                    } catch (IOException e) {
                        // the port dropped the connection
                    }
                });
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void answerSearch() {
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(new byte[512], 512);
                search.receive(p);
                byte[] reply = new byte[64];
                byte[] name = model.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(name, 0, reply, 36, name.length);
                search.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void keep(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        int a = -1, b = -1, c = -1, d;
        while ((d = in.read()) >= 0) {
            synchronized (this) {
                received.write(d);
                if (d == 0x17) etb++;
                if (a == 0x1b && b == 0x1e && c == 'E') etb = 0;
            }
            a = b;
            b = c;
            c = d;
        }
    }

    /** ASB: header 0x23 0x86, online, cover closed, paper present; byte 7 holds the ETB counter. */
    private void answerStatus(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        byte[] request = new byte[51];
        for (int n = 0, r; n < request.length; n += r) if ((r = in.read(request, n, request.length - n)) < 0) return;
        byte[] asb = {0x23, (byte) 0x86, 0, 0, 0, 0, 0, 0, 0};
        synchronized (this) {
            asb[7] = (byte) (((etb & 0x0f) << 1) | ((etb & 0x10) << 2));
        }
        s.getOutputStream().write(asb);
        s.getOutputStream().flush();
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    @Override
    public void close() throws IOException {
        search.close();
        data.close();
        status.close();
    }
}
