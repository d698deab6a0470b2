/*
 * Sells by SMS the three things the game charges for: the full game at the end of the trial, maps 2
 * and 3, and a revive after bankruptcy. open reads one entry of an SMS table, a UTF-8 text resource
 * with one line per entry in the form number|sms text|prompt, and shows the prompt on a Form of
 * its own with the commands 确定 and 返回. 确定 sends the entry's text to its number through the
 * Wireless Messaging API on a thread of its own; a sent message calls the canvas's goBack, while a
 * failure or 返回 calls its showGameOver. Both callbacks make the canvas current again, and each
 * flow ends in exactly one of them, always after open has returned.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements CommandListener, Runnable {

    /** The MIDlet whose Display shows the prompt; the Display is looked up only in open. */
    private final MIDlet midlet;

    /** Told the outcome: goBack when the message was sent, showGameOver otherwise. */
    private final GameCanvas canvas;

    private final Command okCommand = new Command("确定", Command.OK, 1);

    private final Command backCommand = new Command("返回", Command.BACK, 2);

    /** The screen of the entry being offered. */
    private Form form;

    /** Number and text of the entry being offered; number is null when the entry is missing. */
    private String number;

    private String text;

    /**
     * choicePhase and promptPhase are the canvas phases of the purchase screen and of the
     * bankruptcy prompt. goBack and showGameOver branch on the canvas's phase themselves, so they
     * are not kept here.
     */
    public SmsSender(MIDlet midlet, GameCanvas canvas, int choicePhase, int promptPhase) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /**
     * Shows the prompt of line index of the resource with the two commands and returns at once;
     * the answer comes later through commandAction.
     */
    public void open(String resource, int index) {
        String line = readLine(resource, index);
        number = null;
        text = null;
        String prompt = "";
        if (line != null) {
            int first = line.indexOf('|');
            int second = first < 0 ? -1 : line.indexOf('|', first + 1);
            if (second > 0) {
                number = line.substring(0, first);
                text = line.substring(first + 1, second);
                prompt = line.substring(second + 1);
            }
        }
        form = new Form("短信");
        form.append(prompt);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(form);
    }

    /**
     * 确定 takes both commands away, so the flow cannot be answered twice, and starts the sending
     * thread. 返回 gives up the purchase.
     */
    public void commandAction(Command c, Displayable d) {
        form.setCommandListener(null);
        form.removeCommand(okCommand);
        form.removeCommand(backCommand);
        if (c == okCommand) {
            form.append("\n正在发送……");
            new Thread(this).start();
        } else {
            canvas.showGameOver();
        }
    }

    /** Sends the entry's text to its number, then tells the canvas whether it went out. */
    public void run() {
        boolean sent = false;
        MessageConnection connection = null;
        try {
            if (number == null) {
                throw new IOException("no such entry");
            }
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            sent = true;
        } catch (Throwable e) {
            // Without an SMS network (as on MicroEmulator) Connector.open throws here.
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (Throwable e) {
            }
        }
        if (sent) {
            canvas.goBack();
        } else {
            canvas.showGameOver();
        }
    }

    /** Returns line index of the UTF-8 resource without its line end, or null if it has none. */
    private String readLine(String resource, int index) {
        String all;
        InputStream in = getClass().getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            all = new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        int start = 0;
        for (int i = 0; i < index; i++) {
            start = all.indexOf('\n', start) + 1;
            if (start == 0) {
                return null;
            }
        }
        int end = all.indexOf('\n', start);
        if (end < 0) {
            end = all.length();
        }
        if (end > start && all.charAt(end - 1) == '\r') {
            end--;
        }
        return start < end ? all.substring(start, end) : null;
    }
}
