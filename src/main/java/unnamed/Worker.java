package unnamed;

/** Sends the confirmation after the order went; its result comes back to the same handler. */
final class Worker implements Runnable {
    /**
     * Set once; run only ever confirms through this handler's controller.
     */
    private final ResultHandler handler;

    Worker(ResultHandler handler) {
        this.handler = handler;
    }

    public void run() {
        // The confirmation goes through the handler's controller, so its result reaches that same
        // handler.
        handler.controller.confirm();
    }
}
