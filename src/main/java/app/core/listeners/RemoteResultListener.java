/*
 * Told when a server request starts, then given its status, code and message.
 */
package app.core.listeners;

public interface RemoteResultListener {
    void onStart();

    void onEnd(String status, String code, String message);
}
