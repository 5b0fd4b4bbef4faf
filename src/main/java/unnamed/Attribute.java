package unnamed;

/** One attribute of a ParseEvent: its name and value. */
public final class Attribute {
    public String name;
    public String value;

    /**
     * Both are stored as given, with no check; either may be null.
     */
    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
