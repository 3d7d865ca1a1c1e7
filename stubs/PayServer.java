/*
 * Stand-in for the pay server, a billing service that can't be had here: a plain HTTP server
 * on this machine for the SDK's requests. It answers unpaid unless its caller sets it paid.
 * Run it with: java stubs/PayServer.java [port] [apk-folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class PayServer {
	private final HttpServer server;
	private final File apkFolder;
	private final Set<String> orders = ConcurrentHashMap.newKeySet();
	/** Each request to /send and /cloud/feedback: its path, decoded query and body. */
	public final List<String> received = new CopyOnWriteArrayList<>();
	private volatile boolean paid;

	public PayServer(int port, File apkFolder) throws IOException {
		this.apkFolder = apkFolder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new PayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "."));
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals("/charge")) {
			if (paid) {
				String orderId = UUID.randomUUID().toString();
				orders.add(orderId);
				send(exchange, 200, "{\"order_id\":\"" + orderId + "\"}");
			} else {
				send(exchange, 200, "{\"err_msg\":\"充值卡未支付\"}");
			}
		} else if (path.equals("/pay")) {
			send(exchange, paid ? 200 : 402, "");
		} else if (path.equals("/status")) {
			String orderId = param(query, "order_id");
			if (orderId.isEmpty()) {
				send(exchange, 200, "{\"status\":\"pending\"}");
			} else if (orders.contains(orderId)) {
				send(exchange, 200, "{\"status\":\"done\"}");
			} else {
				send(exchange, 200, "{\"status\":\"error\",\"err_msg\":\"订单不存在\"}");
			}
		} else if (path.equals("/send") || path.equals("/cloud/feedback")) {
			received.add(path + "?" + query + body);
			send(exchange, 200, "");
		} else if (path.startsWith("/apk/") && new File(apkFolder, path.substring(5)).isFile()) {
			byte[] apk = Files.readAllBytes(new File(apkFolder, path.substring(5)).toPath());
			// with the query "chunked", it is sent without a length
			exchange.sendResponseHeaders(200, "chunked".equals(query) ? 0 : apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		} else {
			send(exchange, 404, "");
		}
	}

	private static String param(String query, String name) {
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
