package galrania.smart.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Working replacement for the firmware update server, for runs and tests on this machine. On UDP
 * (port 8629 by default) it takes "did&version" and answers the HTTP address of the firmware file
 * it holds when that version differs from the one asked about, or "no" when it is the same; every
 * text it gets, "OK=did" after an upload among them, is logged. The file is served over HTTP on
 * 127.0.0.1.
 * Start: java -cp target/classes galrania.smart.stubs.UpdateServer FIRMWARE_FILE VERSION
 */
public class UpdateServer {

	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final byte[] firmware;
	private final String version;
	private final DatagramSocket udp;
	private final HttpServer http;

	public UpdateServer(int udpPort, byte[] firmware, String version) throws IOException {
		this.firmware = firmware;
		this.version = version;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/firmware.bin", this::serveFirmware);
		http.start();
		udp = new DatagramSocket(udpPort, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this::serveQueries, "update-server");
		thread.setDaemon(true);
		thread.start();
	}

	private void serveFirmware(HttpExchange exchange) throws IOException {
		exchange.sendResponseHeaders(200, firmware.length);
		OutputStream out = exchange.getResponseBody();
		out.write(firmware);
		out.close();
	}

	private void serveQueries() {
		byte[] buffer = new byte[1024];
		while (!udp.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				udp.receive(packet);
				String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				log.add(text);
				System.out.println("update server got: " + text);
				if (text.startsWith("OK=")) {
					continue;
				}
				String[] query = text.split("&", 2);
				String answer = query.length == 2 && query[1].equals(version) ? "no"
						: "http://127.0.0.1:" + http.getAddress().getPort() + "/firmware.bin";
				byte[] data = answer.getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
			} catch (IOException e) {
				return;
			}
		}
	}

	public void close() {
		udp.close();
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new UpdateServer(8629, Files.readAllBytes(Paths.get(args[0])), args[1]);
		System.out.println("update server on 127.0.0.1:8629 holding version " + args[1]);
	}
}
