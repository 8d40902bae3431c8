package galrania.smart.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * One UDP socket for the app's exchanges with the update server.
 */
public class UdpClientSocket {

	private static UdpClientSocket instance = null;
	private final DatagramSocket socket;
	/**
	 * One receive buffer is shared by all calls; a packet longer than 1024 bytes is cut to 1024.
	 */
	private final byte[] buffer = new byte[1024];

	private UdpClientSocket() throws SocketException {
		socket = new DatagramSocket();
	}

	public static synchronized UdpClientSocket getInstance() throws SocketException {
		if (instance == null) {
			instance = new UdpClientSocket();
		}
		return instance;
	}

	public void send(String host, int port, byte[] data) throws IOException {
		socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
	}

	public void setSoTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}

	/**
	 * The text of the next packet from host:port; throws when none comes within the timeout.
	 */
	public String receive(String host, int port) throws IOException {
		InetAddress address = InetAddress.getByName(host);
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		// Packets from other senders are dropped and the wait starts again, so the timeout applies
		// to each receive, not to the whole wait.
		do {
			socket.receive(packet);
		} while (!address.equals(packet.getAddress()) || packet.getPort() != port);
		return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
	}
}
