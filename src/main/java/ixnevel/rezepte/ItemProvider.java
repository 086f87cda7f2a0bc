/*
 * Supplies a list of ListItem objects through a single getItems call.
 */
package ixnevel.rezepte;

import java.util.List;

import data.model.ListItem;

public interface ItemProvider {
    List<ListItem> getItems();
}
