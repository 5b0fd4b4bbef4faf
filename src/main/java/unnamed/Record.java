package unnamed;

/** One entry of a sorted list; sortKey is the value IntFieldComparator orders by. */
final class Record {
    String sortKey;
    String text;

    /**
     * Both fields are kept exactly as the text received.
     */
    Record(String sortKey, String text) {
        this.sortKey = sortKey;
        this.text = text;
    }
}
