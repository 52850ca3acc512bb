/*
 * Fixes footer to false, so the row count always equals the artist count and no spinner row
 * appears.
 */
package app.adapter;

import android.content.Context;

import app.model.Artist;

import java.util.ArrayList;

/**
 * Artist cards for a grid, without a loading row.
 */
public class ArtistAdapter extends AlbumsGridAdapter {

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(context, artists, false);
    }
}
