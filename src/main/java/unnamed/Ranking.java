/*
 * Sends a GET request to the Ranking-URL property with the percent-encoded nick, the score and
 * mode 3. The answer is read line by line into Records, sorted with IntFieldComparator and
 * formatted as a numbered list. Any exception on the way is replaced by a fixed message. showMenu
 * is called with the resulting text in either case, on the thread that runs run.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import pl.calmetix.bubble.M;

/**
 * Sends a Neverending score with the player's nick to the ranking server named by the MIDlet's
 * Ranking-URL attribute, and shows the ranking it answers, one "score nick" line an entry, best
 * score first. Runs on a thread of its own.
 */
final class Ranking implements Runnable {
    private final M game;
    private final String nick;
    private final long score;

    Ranking(M game, String nick, long score) {
        this.game = game;
        this.nick = nick;
        this.score = score;
    }

    public void run() {
        String text;
        try {
            // The steps run as read, then sort, then show; an exception from any of them lands in
            // the catch.
            text = show(sort(read(game.getAppProperty("Ranking-URL") + "?nick=" + encode(nick) + "&score=" + score + "&mode=3")));
        } catch (Exception ex) {
            text = "The ranking could not be reached.";
        }
        game.showMenu(text, M.closeOptions, (byte) 0);
    }

    private static Vector read(String url) throws Exception {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            // Any status other than 200 counts as a failure and ends in run's catch.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) throw new Exception();
            InputStream in = connection.openInputStream();
            StringBuffer line = new StringBuffer();
            Vector records = new Vector();
            // Each byte is appended as one char in 0..255. A '\n' ends a record, and empty lines
            // are skipped.
            for (int b = in.read(); b >= 0; b = in.read()) {
                if (b != '\n') {
                    line.append((char) b);
                } else if (line.length() > 0) {
                    // ISO-8859-1 turns the chars back into the same bytes, and decoding those as
                    // UTF-8 restores multi-byte characters in nicks.
                    String entry = new String(line.toString().getBytes("ISO-8859-1"), "UTF-8");
                    int space = entry.indexOf(' ');
                    // The text before the first space becomes sortKey (the score), and the rest
                    // becomes text (the nick).
                    records.addElement(new Record(entry.substring(0, space), entry.substring(space + 1)));
                    line.setLength(0);
                }
            }
            in.close();
            return records;
        } finally {
            // Closing in finally releases the connection on the error paths too.
            connection.close();
        }
    }

    /** Orders the records with IntFieldComparator, by insertion. */
    static Vector sort(Vector records) {
        SortOrder order = new IntFieldComparator();
        Vector sorted = new Vector(records.size());
        for (int i = 0; i < records.size(); i++) {
            Object record = records.elementAt(i);
            int at = sorted.size();
            while (at > 0 && order.compare(sorted.elementAt(at - 1), record) > 0) at--;
            sorted.insertElementAt(record, at);
        }
        return sorted;
    }

    private static String show(Vector records) {
        StringBuffer text = new StringBuffer("Ranking");
        for (int i = 0; i < records.size(); i++) {
            Record record = (Record) records.elementAt(i);
            // Each line reads "n. nick - score", numbered from 1.
            text.append('\n').append(i + 1).append(". ").append(record.text).append(" - ").append(record.sortKey);
        }
        return text.toString();
    }

    private static String encode(String s) throws Exception {
        byte[] bytes = s.getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            // Only ASCII letters and digits pass unchanged; every other byte becomes %xx.
            if (b >= '0' && b <= '9' || b >= 'A' && b <= 'Z' || b >= 'a' && b <= 'z') {
                out.append((char) b);
            } else {
                // OR-ing with 0x100 forces three hex digits, and dropping the first keeps two with
                // any leading zero. Byte 0x0A gives "10a", then "%0a"; a space gives "%20".
                out.append('%').append(Integer.toHexString(0x100 | b).substring(1));
            }
        }
        return out.toString();
    }
}
