// Stand-in for the logging service, not the service itself: a WebSocket server on 127.0.0.1:8792
// that prints each message it receives on a line of its own and keeps it in messages.
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

@WebSocket
public class LoggingServer
{
	public static final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

	@OnWebSocketMessage
	public void onMessage(String message)
	{
		System.out.println(message);
		messages.add(message);
	}

	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new InetSocketAddress("127.0.0.1", 8792));
		server.setHandler(new WebSocketHandler()
		{
			@Override
			public void configure(WebSocketServletFactory factory)
			{
				factory.register(LoggingServer.class);
			}
		});
		server.start();
		System.out.println("Logging stand-in listening on ws://127.0.0.1:8792/");
	}
}
