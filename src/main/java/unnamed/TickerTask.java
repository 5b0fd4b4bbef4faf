/*
 * Adds one to the owner's tickCount about every 150 ms while it is nonzero; storing zero ends the
 * loop.
 */
package unnamed;

final class TickerTask implements Runnable {
	private final AppState owner;

	TickerTask(AppState owner) {
		this.owner = owner;
	}

	public final void run() {
		while (owner.tickCount != 0) {
			owner.tickCount++;
			try {
				Thread.sleep(150L);
			} catch (InterruptedException ex) {
			}
		}
	}
}
