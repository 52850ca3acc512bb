/*
 * A single-method listener; the type string tells the lists apart.
 */
package app.interfaces;

/**
 * Receives a tap on an item of a list, with the item's position and the kind of list it is in.
 */
public interface CategoryClickListener {
    void onCategoryClick(int position, String type);
}
