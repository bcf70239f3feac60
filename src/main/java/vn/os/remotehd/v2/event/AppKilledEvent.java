/*
 * Empty event class with no fields, so only its type carries meaning.
 */
package vn.os.remotehd.v2.event;

public class AppKilledEvent {

    public AppKilledEvent() {
    }
}
