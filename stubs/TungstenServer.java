// Stand-in for the Tungsten dialog server, not the server itself: on 127.0.0.1 it keeps each user's
// situational context (POST /context/SITUATIONAL/{user}, port 8779), printing it, and answers chat messages
// (POST /message/{user}/{id}, port 8782) by saying the query back in the manner of that user's context.
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.core.type.TypeReference;
import com.motorolasolutions.bigdata.vip.common.ClientRequest;
import com.motorolasolutions.bigdata.vip.common.ClientResponse;
import com.motorolasolutions.vip.utils.JsonMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TungstenServer
{
	// The last context posted for each user
	public static final Map<String, Map<String, String>> contexts = new ConcurrentHashMap<String, Map<String, String>>();

	public static void main(String[] args) throws IOException
	{
		HttpServer context = HttpServer.create(new InetSocketAddress("127.0.0.1", 8779), 0);
		context.createContext("/context/SITUATIONAL/", exchange ->
		{
			Map<String, String> fields = JsonMapper.MAPPER.readValue(exchange.getRequestBody(), new TypeReference<Map<String, String>>() {});
			contexts.put(user(exchange, 3), fields);
			System.out.println("Context for " + user(exchange, 3) + ": " + fields);
			reply(exchange, fields);
		});
		context.start();

		HttpServer message = HttpServer.create(new InetSocketAddress("127.0.0.1", 8782), 0);
		message.createContext("/message/", exchange ->
		{
			ClientRequest request = JsonMapper.MAPPER.readValue(exchange.getRequestBody(), ClientRequest.class);
			Map<String, String> fields = contexts.getOrDefault(user(exchange, 2), new HashMap<String, String>());
			boolean formal = Double.parseDouble(fields.getOrDefault("FORMALITY_VALUE", "0")) > 0;
			ClientResponse response = new ClientResponse();
			response.setAnswer((formal ? "You asked: " : "Hey, you said ") + request.getSpeech()[0].getQuery());
			reply(exchange, response);
		});
		message.start();
		System.out.println("Tungsten stand-in listening on 127.0.0.1:8779 and 127.0.0.1:8782");
	}

	private static String user(HttpExchange exchange, int segment)
	{
		return URLDecoder.decode(exchange.getRequestURI().getRawPath().split("/")[segment], StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, Object body) throws IOException
	{
		byte[] bytes = JsonMapper.MAPPER.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
