package unnamed;

import java.util.Vector;

/**
 * Subclasses that carry items must override getItems; the base count and findEntry throw
 * otherwise.
 */
public class ParseEvent {
    public int    type;
    public String text;

    int index = -1;

    /** public constructor */
    public ParseEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Returns the first attribute whose name equals the given key
     * and whose value is empty.
     *
     * @param key
     *
     * @return  Return the found attribute or null
     */
    public final Attribute findEntry(String key) {
        // Only attributes with an empty value match; one with the key but a non-empty value is
        // skipped.
        String str = "";
        Vector entries = getItems();
        // The size is read through count(), which calls getItems() a second time.
        int tsize = count();
        for (int i = 0; i < tsize; i++) {
            Attribute e = (Attribute) entries.elementAt(i);

            if (e.name.equals(key) && str.equals(e.value)) {
                return e;
            }
        }

        return null;
    }

    /**
     * Return the number of items, or 0 if there are none.
     *
     * @return The number of elements this event has.
     */
    public final int count() {
        Vector entries;
        // A null vector counts as zero items.
        return ((entries = getItems()) == null)? 0: entries.size();
    }

    /**
     * Return the items. This base implementation always throws.
     *
     * @throws RuntimeException if getItems() is not supported
     */
    public Vector getItems() {
        throw new RuntimeException("Method not supported for the given event type!");
    }

    public String getValue() {
        return null;
    }

    public String toString() {
        return new StringBuffer("ParseEvent type=").append(type).append(" text='").append(text).append("'").toString();
    }
}
