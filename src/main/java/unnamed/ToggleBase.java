/*
 * Abstract base holding an enabled flag that starts out true.
 */
package unnamed;

public abstract class ToggleBase {
    protected boolean enabled = true;
}
