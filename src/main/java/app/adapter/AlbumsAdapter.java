/*
 * Shows album names as cards, reusing CardAdapter's rows and binding unchanged.
 */
package app.adapter;

import app.model.Album;

import java.util.ArrayList;

public class AlbumsAdapter extends CardAdapter {

    public AlbumsAdapter(ArrayList<Album> items) {
        super(items);
    }
}
