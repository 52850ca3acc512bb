/*
 * An album is just a Category; ServerTask.albums builds it from id and name.
 */
package app.model;

public class Album extends Category {

    public Album(String id, String name) {
        super(id, name);
    }
}
