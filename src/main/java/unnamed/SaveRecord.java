package unnamed;

/** One thing a board reports to the map: its type and what goes with it. */
public final class SaveRecord {
    public int type;
    public Object initParams;

    public SaveRecord(int type, Object initParams) {
        this.type = type;
        this.initParams = initParams;
    }
}
