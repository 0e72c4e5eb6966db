/*
 * Collects raw SSDP replies for about five seconds. discover starts a listener thread on port
 * 1901, joined to the multicast group, before sending an M-SEARCH from every non-loopback IPv4
 * address. It then sleeps, clears the shared running flag and spins until the listener sets
 * finished after leaving the group and closing its socket. The listener adds each datagram as a
 * string to responses, which discover returns.
 */
package bridge.api;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class SsdpScanner {

	/**
	 * One buffer serves every receive; each message is copied into a String before the next
	 * receive overwrites it.
	 */
	private DatagramPacket packet;
	/**
	 * running stops the listener loop; finished tells discover that the listener socket is closed.
	 */
	private boolean running = true;
	private boolean finished = false;
	private List responses = new ArrayList();
	
	public List discover() {
		try {
			// Listening starts before sending so that early replies are not missed.
			this.startListening();
			sendSearchOnAllInterfaces();
			// wait for 5 seconds
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ex) {
			}
			// cancel listener thread
			this.running = false;
	
			// wait until listener thread is finished
			while ( !finished ) {
				try {
					// A blocked receive returns only on its 5-second timeout, so this wait can
					// last up to that long after running is cleared.
					Thread.sleep(10);
				} catch (InterruptedException ex) {
				}
			}
		} catch (Exception e) {
			// stop the listener thread so it leaves the group and closes its socket
			this.running = false;
		}
		
		return responses;
	}

	public void startListening() throws IOException {
		// Create a socket that listens on port 1901 on all interfaces
		// and subscribe it to the multicast group.
		final MulticastSocket socket = new MulticastSocket(null);
		// MulticastSocket enables address reuse, so sendSearch can bind port 1901 on an interface
		// while this socket holds the wildcard address; replies sent back to that source port
		// arrive here.
		socket.bind(new InetSocketAddress(InetAddress.getByName("0.0.0.0"), 1901));
		socket.setTimeToLive(4);
		// The timeout makes receive return regularly so the loop sees running become false.
		socket.setSoTimeout(5000);
		final InetAddress group = InetAddress.getByName(System.getProperty("all4hue.ssdp.address", "239.255.255.250"));
		if (group.isMulticastAddress()) socket.joinGroup(group);

		// define the listener task
		final byte[] bytesIn = new byte[2048];
		packet = new DatagramPacket(bytesIn, bytesIn.length);
		Thread ssdpListener = new Thread() {

			public void run() {
				while(running) {
					try {
						// A SocketTimeoutException is an IOException, so a quiet period just loops
						// back to check running.
						socket.receive(packet);
						String message = new String(packet.getData(), packet.getOffset(), packet.getLength());
						responses.add(message);
					} catch (IOException ex) {
						// all fine, go on;
					} catch (Exception ex) {
						running = false;
						break;
					}
				}
				try {
					if (group.isMulticastAddress()) socket.leaveGroup(group);
					socket.close();
				} catch (Exception ex) {
				}
				finished  = true;
			}
			
		};
		ssdpListener.start();
	}

	/**
	 * Sends one M-SEARCH datagram from a socket bound to the given address and port 1901. MX asks
	 * devices to spread their replies over up to maxWaitTime seconds.
	 */
	public void sendSearch(InetAddress interfaceAddress, int ttl,
			int maxWaitTime, String searchTarget) throws IOException {
		// Create a socket bound to the given interface that sends to 239.255.255.250:1900.
		InetSocketAddress targetAddress = new InetSocketAddress(InetAddress.getByName(System.getProperty("all4hue.ssdp.address", "239.255.255.250")), 1900);
		final MulticastSocket socket = new MulticastSocket(null);
		socket.bind(new InetSocketAddress(interfaceAddress, 1901));
		socket.setTimeToLive(ttl);

		// Create a search datagram.
		StringBuffer discoveryMessage = new StringBuffer();
		discoveryMessage.append("M-SEARCH * HTTP/1.1\r\n");
		discoveryMessage.append("HOST: ").append("239.255.255.250").append(":").append(1900).append("\r\n");
		discoveryMessage.append("ST: ").append(searchTarget).append("\r\n");
		discoveryMessage.append("MAN: \"ssdp:discover\"\r\n");
		discoveryMessage.append("MX: ").append(maxWaitTime).append("\r\n");
		discoveryMessage.append("\r\n");

		byte[] bytes = discoveryMessage.toString().getBytes();

		// Send the search message.
		socket.send(new DatagramPacket(bytes, bytes.length, targetAddress));
		socket.disconnect();
		socket.close();
	}
	
	/**
	 * Calls sendSearch with TTL 4 and MX 3 for each non-loopback IPv4 address. An IOException from
	 * one address stops the remaining sends and reaches discover, which then stops the listener.
	 */
	public void sendSearchOnAllInterfaces() throws IOException {
		// send on all interfaces
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			NetworkInterface networkInterface = interfaces.nextElement();
			Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress address = addresses.nextElement();
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					sendSearch(address, 4, 3, "upnp:rootdevice");
				}
			}
		}
	}

}
