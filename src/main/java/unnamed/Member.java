package unnamed;

public final class Member {
    String key;
    String value;
    public String displayName;
    public String description;
    String upperCode;
    int sortOrder;

    Member(String key, String value, String displayName, String description, String code, int sortOrder) {
        this.key          = key;
        this.value        = value;
        this.displayName  = displayName;
        this.description  = description;
        // The code is kept upper-cased; a null code throws here.
        this.upperCode    = code.toUpperCase();
        this.sortOrder    = sortOrder;
    }
}
