package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/**
 * Stand-in for the phone network's SMS (sms:// URLs) in the emulator: it refuses every premium
 * message, so a purchase never goes through. It goes ahead of microemu-jsr-120 on the class path.
 */
public class Connection implements MessageConnection, org.microemu.cldc.ClosedConnection {
    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    /**
     * JSR 120 returns a new message here; this always throws.
     */
    public Message newMessage(String type) {
        throw new SecurityException("premium messages are refused");
    }

    public Message newMessage(String type, String address) {
        return newMessage(type);
    }

    public int numberOfSegments(Message message) {
        return 0;
    }

    public Message receive() throws IOException {
        throw new IOException("no messages");
    }

    public void send(Message message) throws IOException {
        throw new SecurityException("premium messages are refused");
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
