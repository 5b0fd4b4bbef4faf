package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable, MessageListener {
    /**
     * Holds the currently requested action.
     */
    private int state;

    /**
     * Holds the result listener.
     */
    private ResultListener listener;

    /**
     * The message connection; opened here if not yet set
     * and closed again after use.
     */
    private MessageConnection connection = null;

    /**
     * Contains the to-be-sent message.
     */
    private String message;

    /**
     * Contains the phone number the message is sent to.
     */
    private String phone;

    /**
     * Port to send the message to.
     */
    private int port;

    /**
     * Address the message will be sent to.
     */
    private String url;

    /**
     * Threaded part.
     *
     * If state=1 a text message for the stored address is
     * prepared and the result code is passed to the listener.
     * If state=2 an incoming message is received.
     */
    public final void run() {
        // State selects the work for this thread; it is set by send or notifyIncomingMessage just
        // before the thread starts.
        if (this.state == 1) {
            // Sending state
            SmsSender sender = this;
            byte result = 0;
            boolean opened = false;
            try {

                if (sender.connection == null) {
                    // A connection opened here is closed in finally; one set beforehand stays
                    // open.
                    sender.connection = (MessageConnection) Connector.open(sender.url);
                    opened = true;
                }

                TextMessage textMessage = (TextMessage) sender.connection.newMessage("text");
                textMessage.setAddress(sender.url);
                textMessage.setPayloadText(sender.message);

                MessageConnection current = sender.connection;

                // Result 1 is set only after the message is fully prepared.
                result = 1;
            } catch (SecurityException e) {
                result = 3;

                e.toString();
                e.printStackTrace();
            } catch (InterruptedIOException e) {
                result = 4;

                e.toString();
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                result = 5;
                e.toString();
                e.printStackTrace();

            } catch (IOException e) {
                result = 6;

                e.toString();
                e.printStackTrace();

            } catch (NullPointerException e) {
                result = 7;

                e.toString();
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

                e.toString();
                result = 2;

            } finally {
                if (opened) {
                    try {
                        sender.connection.close();
                        sender.connection = null;
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
            }

            // The listener receives exactly one code per send, after cleanup, and must be set
            // before send.
            sender.listener.handleResult(result);
        } else if (this.state == 2) {
            // Incoming message
            SmsSender sender = this;

            try {
                // Receiving uses the stored connection, which must already be set.
                Message m = sender.connection.receive();
                String from;
                if (m instanceof TextMessage) {
                    TextMessage t = (TextMessage) m;
                    from = t.getAddress();
                    String text = t.getPayloadText();
                } else {
                    from = m.getAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public final void send(String phone, String message) {
        this.phone = phone;
        this.message = message;
        String nr = this.phone;

        this.port = -1;
        int portx = this.port;
        String u = "sms://" + nr;

        if (portx != -1) {
            u += ":" + String.valueOf(portx);
        }

        this.url = u;
        // State is set before the thread starts so run sees the send request.
        this.state = 1;
        (new Thread(this)).start();

    }

    /**
     * The passed connection is not stored; receiving uses the one already held.
     */
    public final void notifyIncomingMessage(MessageConnection connection) {
        // We have received a message
        this.state = 2;
        (new Thread(this)).start();
    }

    public final void setListener(ResultListener l) {
        this.listener = l;
    }
}
