/*
 * Holds one DTLS session to the bridge. connect performs the PSK handshake over a connected UDP
 * socket, send packs light states into a frame and writes it as one datagram, and disconnect
 * closes the session. send needs a prior successful connect, and the sequence counter carries over
 * from frame to frame.
 */
package entertainment;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.security.SecureRandom;

import org.bouncycastle.tls.BasicTlsPSKIdentity;
import org.bouncycastle.tls.CipherSuite;
import org.bouncycastle.tls.DTLSClientProtocol;
import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.PSKTlsClient;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.UDPTransport;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.bouncycastle.util.encoders.Hex;

/**
 * Sends entertainment frames (HueStream v1 layout) to the bridge's UDP port 2100 over DTLS 1.2
 * with a pre-shared key (identity username, key clientKey).
 */
public class EntertainStream {
    private final String host;
    private final String username;
    private final String clientKey;
    private DTLSTransport socket = null;
    private int sequence = 0;

    public EntertainStream(String host, String username, String clientKey) {
        this.host = host;
        this.username = username;
        this.clientKey = clientKey;
    }

    public void connect() throws IOException {
        DatagramSocket udp = new DatagramSocket();
        udp.connect(new InetSocketAddress(host, 2100));
        // The key string is hex-decoded into the PSK bytes. The client allows only DTLS 1.2, a
        // single AES-128-GCM PSK suite and a 10 second handshake.
        PSKTlsClient client = new PSKTlsClient(new BcTlsCrypto(new SecureRandom()), new BasicTlsPSKIdentity(username, Hex.decode(clientKey))) {
            @Override protected ProtocolVersion[] getSupportedVersions() { return ProtocolVersion.DTLSv12.only(); }
            @Override protected int[] getSupportedCipherSuites() { return new int[]{CipherSuite.TLS_PSK_WITH_AES_128_GCM_SHA256}; }
            @Override public int getHandshakeTimeoutMillis() { return 10000; }
        };
        try {
            // 1400 is the MTU given to UDPTransport. If the handshake fails, the UDP socket is
            // closed before the exception is rethrown, and socket stays null.
            socket = new DTLSClientProtocol().connect(client, new UDPTransport(udp, 1400));
        } catch (IOException e) {
            udp.close();
            throw e;
        }
    }

    /** colorSpace 0 sends RGB, 1 sends xy and brightness; 16 bit values per light. */
    public void send(byte colorSpace, LightState[] lights) throws IOException {
        if (socket == null) throw new IOException("stream not connected");
        // 16 header bytes plus 9 per light, e.g. 2 lights give 34 bytes.
        byte[] b = new byte[16 + 9 * lights.length];
        System.arraycopy("HueStream".getBytes("US-ASCII"), 0, b, 0, 9);
        b[9] = 1;
        // Only the low 8 bits go out, so the sequence byte repeats after 256 frames.
        b[11] = (byte) sequence++;
        b[14] = colorSpace;
        int p = 16;
        for (LightState l : lights) {
            int[] v = l.values(colorSpace);
            // Per light, byte 0 stays zero, bytes 1..2 hold the id big-endian, and bytes 3..8 hold
            // three 16-bit big-endian values.
            b[p + 1] = (byte) (l.id >> 8);
            b[p + 2] = (byte) l.id;
            for (int k = 0; k < 3; k++) {
                b[p + 3 + 2 * k] = (byte) (v[k] >> 8);
                b[p + 4 + 2 * k] = (byte) v[k];
            }
            p += 9;
        }
        socket.send(b, 0, b.length);
    }

    public void disconnect() throws IOException {
        if (socket != null) socket.close();
        socket = null;
    }
}
