/*
 * Holds an immutable id and name shared by all group models, which lets CardAdapter show any of
 * them.
 */
package app.model;

/**
 * A named group of songs on the server: an artist, an album, a banner or a playlist.
 */
public class Category {
    private final String id, name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
