/*
 * Holds one entry built by either of two constructors: a described entry with key, value, texts,
 * upper-cased code and sort order, or a command-style entry with name, kind, key, shortcut,
 * priority and button.
 */
package unnamed;

public final class Member {
    String key;
    String value;
    public String displayName;
    public String description;
    String upperCode;
    int sortOrder;
    // the command form ObjectDef lists: name, kind (0 = default member), shortcut, priority, button
    String name;
    int kind;
    int shortcut;
    int priority;
    int button;

    Member(String key, String value, String displayName, String description, String code, int sortOrder) {
        this.key          = key;
        this.value        = value;
        this.displayName  = displayName;
        this.description  = description;
        // Stores the code upper-cased; a null code throws NullPointerException here.
        this.upperCode    = code.toUpperCase();
        this.sortOrder    = sortOrder;
    }

    /**
     * The fields set only by the other constructor stay null here, and sortOrder stays 0.
     */
    Member(String name, int kind, String key, int shortcut, int priority, int button) {
        this.name     = name;
        this.kind     = kind;
        this.key      = key;
        this.shortcut = shortcut;
        this.priority = priority;
        this.button   = button;
    }
}
