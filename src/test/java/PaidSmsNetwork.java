/*
 * Test-only SMS network: while installed, Connector.open("sms://...") under MicroEmulator 2.0.4
 * returns a MessageConnection that accepts every message, so SmsSender ends in goBack (paid).
 * Connector asks org.microemu.microedition.ImplFactory for the ConnectorDelegate registered for the
 * URL's scheme before falling back to its default ConnectorImpl, which finds no "sms" handler and
 * throws ConnectionNotFoundException. Install it from the loader that holds javax.microedition.io:
 * under org.microemu.app.Headless that needs --usesystemclassloader, since the MIDlet class loader
 * otherwise keeps an ImplFactory of its own. Lives among the tests alone; the game never uses it.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public final class PaidSmsNetwork extends ConnectorAdapter {

    /** Every message sent while installed, as "number|text". */
    public final Vector<String> sent = new Vector<String>();

    public void install() {
        ImplFactory.registerGCF("sms", this);
    }

    public void uninstall() {
        ImplFactory.unregistedGCF("sms", this);
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        final String number = name.substring("sms://".length());
        return new MessageConnection() {
            public Message newMessage(String type) {
                return new Text();
            }

            public void send(Message msg) {
                sent.addElement(number + "|" + ((Text) msg).text);
            }

            public void close() {
            }
        };
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
