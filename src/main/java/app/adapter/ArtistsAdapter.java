/*
 * Shows artist names as cards, reusing CardAdapter's rows and binding unchanged.
 */
package app.adapter;

import app.model.Artist;

import java.util.ArrayList;

public class ArtistsAdapter extends CardAdapter {

    public ArtistsAdapter(ArrayList<Artist> items) {
        super(items);
    }
}
