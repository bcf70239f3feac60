/*
 * Empty event; started CategoryBaseFragment instances call reloadData on the main thread when it
 * is posted.
 */
package vn.os.remotehd.v2.event;

public class ReloadDataEvent {
}
