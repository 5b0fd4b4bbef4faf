package unnamed;

/** One thing a board reports to the map: its type and what goes with it. */
public final class BoardEvent {
    public int type;
    public Object payload;

    /**
     * GameScreen posts 1 for lost, 2 for won with a Byte result, and 3 and 4 with the powers and
     * flags as byte[4].
     */
    public BoardEvent(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
