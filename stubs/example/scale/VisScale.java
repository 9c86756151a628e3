// Stand-in for a VIS price-computing scale on the network (a device): a TCP server on a loopback
// address. The first packet of a connection is the price command, kept as sent; every 6-byte
// get-weight request after it is answered with 18 bytes: the weight's six decimal digits, least
// significant first, then twelve zero bytes.
package example.scale;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class VisScale implements AutoCloseable {
    private final ServerSocket server;
    private volatile int weight;
    private volatile byte[] pricePacket;
    private volatile int requests;

    public VisScale(String host, int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName(host));
        Thread t = new Thread(this::serve, "vis scale");
        t.setDaemon(true);
        t.start();
    }

    /** What lies on the pan, in grams. */
    public void setWeight(int grams) {
        weight = grams;
    }

    public byte[] pricePacket() {
        return pricePacket;
    }

    public int requests() {
        return requests;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[256];
                int n;
                boolean first = true;
                while ((n = in.read(buf)) > 0) {
                    if (first) {
                        pricePacket = Arrays.copyOf(buf, n);
                        first = false;
                        continue;
                    }
                    for (int i = 0; i + 6 <= n; i += 6) {
                        byte[] answer = new byte[18];
                        int w = weight;
                        for (int d = 0; d < 6; d++, w /= 10) answer[d] = (byte) (w % 10);
                        out.write(answer);
                        requests++;
                    }
                }
            } catch (IOException e) {
                // the app closed the connection
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
