/*
 * Declares a single callback that receives an event id with its data.
 */
package unnamed;

public interface EventListener {

    void dispatch( int eventId, Object eventData );
}
