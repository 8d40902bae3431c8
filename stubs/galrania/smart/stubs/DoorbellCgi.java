package galrania.smart.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Plain stand-in for the doorbell's own web interface, which runs on the device: its
 * upgrade_firmware.cgi on 127.0.0.1 (port 81 by default) takes the POST, keeps its query and body,
 * and answers 200.
 * Start (port 81 needs root): java -cp target/classes galrania.smart.stubs.DoorbellCgi
 */
public class DoorbellCgi {

	public volatile String query;
	public volatile byte[] body;
	private final HttpServer server;

	public DoorbellCgi(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/upgrade_firmware.cgi", this::upgrade);
		server.start();
	}

	private void upgrade(HttpExchange exchange) throws IOException {
		query = exchange.getRequestURI().getQuery();
		body = exchange.getRequestBody().readAllBytes();
		System.out.println("doorbell cgi got " + body.length + " bytes");
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new DoorbellCgi(81);
		System.out.println("doorbell cgi on 127.0.0.1:81");
	}
}
