/*
 * Implements Listener and declares no members of its own.
 */
package unnamed;

public final class NullHandler
    implements Listener {

}
