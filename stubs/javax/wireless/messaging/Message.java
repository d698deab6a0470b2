/*
 * Stand-in for javax.wireless.messaging.Message of the Wireless Messaging API (JSR 120), which no
 * package registry serves. It compiles SmsSender only and holds no member, since SmsSender calls
 * none on a plain Message; a phone's own API replaces it at run time.
 */
package javax.wireless.messaging;

public interface Message {
}
