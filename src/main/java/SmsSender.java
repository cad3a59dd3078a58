import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the purchase texts as SMS through the Wireless Messaging API, in the caller's thread.
 */
public final class SmsSender {
    private static SmsSender instance;

    private boolean sent = false;

    public static SmsSender getInstance() {
        if (instance == null) {
            instance = new SmsSender();
        }
        return instance;
    }

    public void send(String address, String text) {
        // Cleared first, so a failed send reports false even after an earlier success; it becomes
        // true only once connection.send returns.
        sent = false;
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + address);
            TextMessage message = (TextMessage) connection
                    .newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            sent = true;
        } catch (Exception e) {
            System.out.println("Can't send SMS");
        } finally {
            // The connection is closed in every case, and failures while closing are ignored.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public boolean isSent() {
        return sent;
    }
}
