/*
 * Stand-in for javax.wireless.messaging.MessageConnection of the Wireless Messaging API (JSR 120),
 * which no package registry serves. It holds only the members SmsSender calls; a phone's own API
 * replaces it at run time, where Connector.open("sms://" + number) returns one.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    /** The message type newMessage takes for a TextMessage. */
    String TEXT_MESSAGE = "text";

    /** Makes an empty message of the given type, addressed to this connection's number. */
    Message newMessage(String type);

    /** Sends the message; throws when it cannot be sent. */
    void send(Message msg) throws IOException;
}
