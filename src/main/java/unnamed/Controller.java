package unnamed;

import pl.calmetix.bubble.M;

/**
 * Pays for a product by premium SMS. A payment is two messages: the order, and once it has gone,
 * the confirmation the Worker sends. The answer goes to display.onCommand: 1 paid, 2 not paid.
 */
public final class Controller {
    /** True while the order is out and the confirmation is still to be sent. */
    boolean active;
    final AppState display;
    final SmsSender smsSender = new SmsSender();
    private String text;

    public Controller(AppState display) {
        this.display = display;
        smsSender.setListener(new ResultHandler(this, (byte) 0));
    }

    /** Orders product (1..12); the number and text are the operator's. */
    public void pay(int product) {
        // text is kept so that confirm sends the same message as the order.
        text = M.emptyString() + product;
        active = true;
        smsSender.send(M.emptyString(), text);
    }

    /** The confirmation of the order. */
    void confirm() {
        smsSender.send(M.emptyString(), text);
    }
}
