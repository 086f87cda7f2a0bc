/*
 * Lists five kinds of shopping list row; the add dialog writes only RECIPE and INGREDIENT rows.
 */
package ixnevel.data_greendao;

/**
 * Kind of a shopping list row, stored by constant name in the TYPE column.
 */
public enum ShoppingItemType {
    RECIPE,
    INGREDIENT,
    INGREDIENT_CATEGORY,
    OWN_SHOPPING_ITEM_HEADER,
    OWN_SHOPPING_ITEM_INGREDIENT
}
