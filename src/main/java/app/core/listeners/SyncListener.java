/*
 * A listener with a single callback, onComplete, that carries no data.
 */
package app.core.listeners;

public interface SyncListener {
    void onComplete();
}
