/*
 * Maps ShoppingItemType to and from its enum constant name for the TYPE column; valueOf throws
 * IllegalArgumentException for a name that matches no constant.
 */
package ixnevel.data_greendao;

public class ItemTypeConverter {
    public ShoppingItemType convertToEntityProperty(String databaseValue) {
        return ShoppingItemType.valueOf(databaseValue);
    }

    public String convertToDatabaseValue(ShoppingItemType entityProperty) {
        return entityProperty.name();
    }
}
