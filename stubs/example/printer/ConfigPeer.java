// Stand-in for a printer's network set-up service (a device), as the Epson and Sam4s configurators
// reach it: a UDP socket on a loopback address and the configurators' port that keeps every frame
// it gets and, when it answers, sends each frame back to its sender as the acknowledgement.
package example.printer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigPeer implements AutoCloseable {
    private final DatagramSocket socket;
    private final List<byte[]> frames = new ArrayList<>();

    public ConfigPeer(String host, int port, boolean answers) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    synchronized (frames) { frames.add(Arrays.copyOf(p.getData(), p.getLength())); }
                    if (answers) socket.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "config peer");
        t.setDaemon(true);
        t.start();
    }

    public List<byte[]> frames() {
        synchronized (frames) { return new ArrayList<>(frames); }
    }

    @Override
    public void close() {
        socket.close();
    }
}
