/*
 * Runnable whose run and shutdown methods both do nothing.
 */
package vn.os.remotehd.v2.model;

public class RunnableOpen implements Runnable {

    public void shutdown () {

    }

    @Override
    public void run() {
    }
}
