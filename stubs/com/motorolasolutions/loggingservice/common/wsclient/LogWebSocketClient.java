// Stand-in for the logging service's LogWebSocketClient: each send opens a WebSocket to ws://host:port/,
// sends the seven fields as one JSON text message and closes; a failed send is logged, not thrown.
package com.motorolasolutions.loggingservice.common.wsclient;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;

import com.motorolasolutions.vip.utils.JsonMapper;

public class LogWebSocketClient
{
	private static final Logger LOG = Logger.getLogger(LogWebSocketClient.class);

	private final URI uri;
	private final ClientUpgradeRequest request;

	public LogWebSocketClient(String host, int port, ClientUpgradeRequest request)
	{
		this.uri = URI.create("ws://" + host + ":" + port + "/");
		this.request = request;
	}

	public void send(String app, String sourceid, String tag, String timestamp, String timezone, String loglevel, String event)
	{
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("app", app);
		message.put("sourceid", sourceid);
		message.put("tag", tag);
		message.put("timestamp", timestamp);
		message.put("timezone", timezone);
		message.put("loglevel", loglevel);
		message.put("event", event);

		WebSocketClient client = new WebSocketClient();
		try
		{
			client.start();
			Session session = client.connect(new WebSocketAdapter(), uri, request).get(10, TimeUnit.SECONDS);
			session.getRemote().sendString(JsonMapper.MAPPER.writeValueAsString(message));
			session.close();
		}
		catch(Exception e)
		{
			LOG.error("Failed to send log message to " + uri, e);
		}
		finally
		{
			try
			{
				client.stop();
			}
			catch(Exception e)
			{
				LOG.warn("Failed to stop the WebSocket client", e);
			}
		}
	}
}
