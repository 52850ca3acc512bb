/*
 * SongsAdapter passes onSongClick the tapped row's position at tap time.
 */
package app.listener;

/**
 * Taps on the rows of a SongsAdapter.
 */
public interface SongClickListener {
    void onSongClick(int position);

    void onClearSelection();
}
