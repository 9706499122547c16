// Stand-in for the CyvaRa service, the server at serviceUrl, which can't be had here: POST /app/deviceInfo
// and POST /app/deviceLocation, refused without authToken in the query, with a JSON body. It keeps the
// latest record per endpoint and deviceUUID, prints each request and answers 200 with the stored record.
// Loopback only; the port is its argument.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CyvaRaServiceStandIn {
	/** the latest record, by path and query, a space, then deviceUUID */
	public static final Map<String, JSONObject> records = new ConcurrentHashMap<String, JSONObject>();

	public static void main(String[] args) throws IOException {
		System.out.println("listening on http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/app/deviceInfo", CyvaRaServiceStandIn::handle);
		server.createContext("/app/deviceLocation", CyvaRaServiceStandIn::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String uri = exchange.getRequestURI().toString();
		System.out.println(exchange.getRequestMethod() + " " + uri + " " + body);
		String query = exchange.getRequestURI().getQuery();
		int status = 403;
		byte[] answer = new byte[0];
		if ("POST".equals(exchange.getRequestMethod()) && query != null && query.matches("(.*&)?authToken=.+")) {
			try {
				JSONObject record = new JSONObject(body);
				records.put(uri + " " + record.getString("deviceUUID"), record);
				status = 200;
				answer = record.toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				status = 400;
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
}
