/*
 * An artist is just a Category; ServerTask.artists builds it from id and name.
 */
package app.model;

public class Artist extends Category {

    public Artist(String id, String name) {
        super(id, name);
    }
}
