/*
 * Stand-in for javax.wireless.messaging.TextMessage of the Wireless Messaging API (JSR 120), which
 * no package registry serves. It holds only the member SmsSender calls; a phone's own API replaces
 * it at run time.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    /** Sets the text the message carries. */
    void setPayloadText(String data);
}
