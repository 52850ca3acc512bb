/*
 * DownloadAdapter gives onItemClick an index into its full, unfiltered list.
 */
package app.interfaces;

/**
 * Taps on the rows of a DownloadAdapter.
 */
public interface SongClickListener {
    void onItemClick(int position);

    void onClear();
}
