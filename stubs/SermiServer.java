// Stand-in for the SERMI sign-in server, for trying and testing SermiLogin here.
// Start: java stubs/SermiServer.java PORT (0 picks a free port); prints its base address first.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SermiServer {

	static Map<String, String> codes = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/sermi/getSermiToken", SermiServer::login);
		server.createContext("/sermi/getSermiTokenCallback", SermiServer::callback);
		server.start();
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
	}

	static String param(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		return query != null && query.startsWith(name + "=") ? query.substring(name.length() + 1) : "";
	}

	static void login(HttpExchange exchange) throws java.io.IOException {
		String code = UUID.randomUUID().toString();
		codes.put(code, param(exchange, "userId"));
		exchange.getResponseHeaders().add("Location", "getSermiTokenCallback?code=" + code);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	static void callback(HttpExchange exchange) throws java.io.IOException {
		String user = codes.remove(param(exchange, "code"));
		String body = "<p>Error: unknown code</p>";
		if (user != null) {
			String token = UUID.randomUUID().toString().replace("-", "");
			System.out.println(user + " " + token);
			body = "<h1>Signed in as " + user + "</h1><p>" + token + "</p>";
		}
		byte[] page = ("<html><body>" + body + "</body></html>").getBytes();
		exchange.sendResponseHeaders(200, page.length);
		exchange.getResponseBody().write(page);
		exchange.close();
	}
}
