package logger;

import com.motorolasolutions.loggingservice.common.wsclient.LogWebSocketClient;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

/**
 * Logging API, translate the log message
 * to logging web socket client
 */
public class LoggingAccessPoint {
    /**
     * The client is created once, when the class loads. The host comes from the "logging.host"
     * system property, and the port is fixed.
     */
    public static LogWebSocketClient webSocketClient = new LogWebSocketClient(System.getProperty("logging.host", "203.0.113.20"), 8792,
            new ClientUpgradeRequest());

    /**
     * log the message to logging web socket client
     */
    public static void sendMessage(String app, String sourceid, String tag,
                                   String timestamp, String timezone, String loglevel, String event) {
        webSocketClient.send(app, sourceid, tag, timestamp, timezone, loglevel, event);
    }
}
