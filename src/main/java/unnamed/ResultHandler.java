/*
 * Turns a numeric result code, such as the ones SmsSender passes to its listener, into either a
 * new Worker thread or a command sent to the controller's display.
 */
package unnamed;

final class ResultHandler implements ResultListener {

    final Controller controller;

    private ResultHandler(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void handleResult(int code) {
        byte result;
        // Codes 1 and 3 to 7 pass through unchanged; any other code, including 0, becomes 2.
        switch(code) {
            case 1:
                result = 1;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 6;
                break;
            case 7:
                result = 7;
                break;
            default:
                result = 2;
        }

        // Only a success that arrives while the controller is active starts a Worker, and it
        // clears the flag; a later success goes to onCommand(1), and any other code goes to
        // onCommand(2).
        if (this.controller.active && result == 1) {
            this.controller.active = false;
            (new Thread(new Worker(this))).start();
        } else if (result != 1) {
            this.controller.display.onCommand(2);
        } else {
            this.controller.display.onCommand(1);
        }
    }

    // Accessor constructor; the byte argument is ignored.
    ResultHandler(Controller controller, byte unused) {
        this(controller);
    }
}
