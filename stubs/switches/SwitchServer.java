package switches;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the platform's switch service and the game's web pages on the game domain (the
 * publisher's servers can't be had here), on 127.0.0.1. GET /switch?typeNames=service,cafe,social
 * answers a JSON object with one switch per name asked, each {"code","url","artificial","audited"},
 * whose url is a page of this server (/service, /cafe, /social). Any other GET answers a small
 * HTML page that shows its path and query (the customer-service, event and bind-phone pages).
 *
 * Run alone: java -cp target/classes switches.SwitchServer [port] (0 or none takes a free port);
 * the app's setting efunGamePreferredDomainUrl points at port 8710.
 */
public class SwitchServer implements HttpHandler {

	private final HttpServer server;

	public SwitchServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
	}

	public SwitchServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The game domain that the app's settings name: http://127.0.0.1:PORT/. */
	public String getDomain() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		System.out.println("[SwitchServer] " + ex.getRequestMethod() + " " + ex.getRequestURI());
		String body;
		String type;
		if (path.equals("/switch")) {
			StringBuilder json = new StringBuilder("{\"code\":\"1000\"");
			for (String name : param(query, "typeNames").split(",")) {
				if (!name.isEmpty()) {
					json.append(",\"").append(name).append("\":{\"code\":\"1000\",\"url\":\"").append(getDomain())
							.append(name).append("\",\"artificial\":\"true\",\"audited\":\"false\"}");
				}
			}
			body = json.append('}').toString();
			type = "application/json; charset=utf-8";
		} else {
			body = "<html><body><h1>" + escape(path) + "</h1><p>" + escape(query == null ? "" : query)
					+ "</p></body></html>";
			type = "text/html; charset=utf-8";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The value of name in the decoded query ("" when absent). */
	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return "";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		SwitchServer s = new SwitchServer(Integer.parseInt(args.length > 0 ? args[0] : "0")).start();
		System.out.println("switch stand-in listening, game domain " + s.getDomain());
	}
}
