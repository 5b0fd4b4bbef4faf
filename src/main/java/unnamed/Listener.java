package unnamed;

/** Marker for the parameters handed to Transform.onResult; it declares nothing. */
public interface Listener {
}
