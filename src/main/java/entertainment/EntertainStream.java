package entertainment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Sends entertainment frames (HueStream v1 layout) to the bridge's UDP port 2100. The bridge
 * expects DTLS-PSK (identity username, key clientKey); the JDK has no PSK cipher suites, so the
 * frames go out as plain UDP datagrams.
 */
public class EntertainStream {
    private final String host;
    private DatagramSocket socket = null;
    private int sequence = 0;

    public EntertainStream(String host, String username, String clientKey) {
        this.host = host;
    }

    public void connect() throws IOException {
        socket = new DatagramSocket();
        socket.connect(new InetSocketAddress(host, 2100));
    }

    /** colorSpace 0 sends RGB, 1 sends xy and brightness; 16 bit values per light. */
    public void send(byte colorSpace, LightState[] lights) throws IOException {
        if (socket == null) throw new IOException("stream not connected");
        byte[] b = new byte[16 + 9 * lights.length];
        System.arraycopy("HueStream".getBytes("US-ASCII"), 0, b, 0, 9);
        b[9] = 1;
        b[11] = (byte) sequence++;
        b[14] = colorSpace;
        int p = 16;
        for (LightState l : lights) {
            int[] v = l.values(colorSpace);
            b[p + 1] = (byte) (l.id >> 8);
            b[p + 2] = (byte) l.id;
            for (int k = 0; k < 3; k++) {
                b[p + 3 + 2 * k] = (byte) (v[k] >> 8);
                b[p + 4 + 2 * k] = (byte) v[k];
            }
            p += 9;
        }
        socket.send(new DatagramPacket(b, b.length));
    }

    public void disconnect() {
        if (socket != null) socket.close();
        socket = null;
    }
}
