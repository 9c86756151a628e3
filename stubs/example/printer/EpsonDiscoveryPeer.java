// Stand-in for an Epson network printer's discovery service (a device): a UDP socket on a loopback
// address and port 3289 that answers each "EPSON" query with its own reply: the query's header with
// the command letter in lower case, byte 7 zero (an Epson, not a PT printer) and its MAC at bytes
// 54-59, as the app's search reads them.
package example.printer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class EpsonDiscoveryPeer implements AutoCloseable {
    public static final int PORT = 3289;
    private final DatagramSocket socket;

    public EpsonDiscoveryPeer(String host, byte[] mac) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), PORT));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    if (p.getLength() < 7 || !new String(buf, 0, 5, StandardCharsets.US_ASCII).equals("EPSON")) continue;
                    byte[] reply = new byte[64];
                    System.arraycopy(buf, 0, reply, 0, 7);
                    reply[5] = (byte) Character.toLowerCase(reply[5]);
                    System.arraycopy(mac, 0, reply, 54, 6);
                    socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "epson discovery " + host);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() {
        socket.close();
    }
}
