package unnamed;

/** Receives the result code of a sent message: 1 sent, anything else failed. */
interface ResultListener {
    /**
     * Only 1 means sent. Every other value, including 0 and negatives, is a failure.
     */
    void handleResult(int code);
}
