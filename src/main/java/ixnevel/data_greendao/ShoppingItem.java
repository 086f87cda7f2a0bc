/*
 * Holds one shopping-list row; its ten fields mirror the SHOP_ITEM columns in the order
 * ShopItemDao binds and reads them. ShopItemDao.readEntity uses the full constructor, and the
 * in-place readEntity uses the setters. The is-methods classify a row by its ShoppingItemType
 * (recipe, ingredient, category or own-item header) and by whether it has a recipe id.
 */
package ixnevel.data_greendao;

import android.text.TextUtils;

import java.util.Date;

public class ShoppingItem {

    /**
     * Null until the row is inserted; ShopItemDao then writes the generated row id here.
     */
    private Long id;
    /**
     * Must be non-null before saving, because the column is NOT NULL and ShopItemDao binds it
     * unchecked.
     */
    private String text;
    private String recipeId;
    /**
     * Nullable; persisted as epoch milliseconds.
     */
    private Date date;
    private boolean crossed;
    private int numPortions;
    private String categoryType;
    private String categoryImage;
    private int categoryIndex;
    private ShoppingItemType type;

    public ShoppingItem(Long id, String text, String recipeId, Date date, boolean crossed,
                        int numPortions, String categoryType, String categoryImage, int categoryIndex, ShoppingItemType type) {
        this.id = id;
        this.text = text;
        this.recipeId = recipeId;
        this.date = date;
        this.crossed = crossed;
        this.numPortions = numPortions;
        this.categoryType = categoryType;
        this.categoryImage = categoryImage;
        this.categoryIndex = categoryIndex;
        this.type = type;
    }

    public ShoppingItem() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public String getCategoryType() {
        return categoryType;
    }

    /**
     * getCrossed and isCrossed return the same field; ShopItemDao uses getCrossed.
     */
    public boolean getCrossed() {
        return crossed;
    }

    public Date getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public int getNumPortions() {
        return numPortions;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public String getText() {
        return text;
    }

    public ShoppingItemType getType() {
        return type;
    }

    /**
     * The == comparison yields false for a null type.
     */
    public boolean isIngredientCategory() {
        return getType() == ShoppingItemType.INGREDIENT_CATEGORY;
    }

    public boolean isCrossed() {
        return crossed;
    }

    public boolean isIngredient() {
        // Matches both plain ingredients and own-item ingredients. Unlike the other checks, this
        // calls equals on getType(), so the type must be non-null here.
        return getType().equals(ShoppingItemType.INGREDIENT) || getType().equals(ShoppingItemType.OWN_SHOPPING_ITEM_INGREDIENT);
    }

    public boolean isRecipeIdEmpty() {
        // True for a null or zero-length recipe id, via TextUtils.isEmpty.
        return TextUtils.isEmpty(getRecipeId());
    }

    public boolean isOwnShoppingItemHeader() {
        return getType() == ShoppingItemType.OWN_SHOPPING_ITEM_HEADER;
    }

    public boolean isRecipe() {
        return getType() == ShoppingItemType.RECIPE;
    }

    public void setCrossed(boolean crossed) {
        this.crossed = crossed;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public boolean isOwnItem() {
        // Only OWN_SHOPPING_ITEM_INGREDIENT counts here; the OWN_SHOPPING_ITEM_HEADER type is
        // reported by isOwnShoppingItemHeader instead.
        return getType() == ShoppingItemType.OWN_SHOPPING_ITEM_INGREDIENT;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setNumPortions(int numPortions) {
        this.numPortions = numPortions;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public void setType(ShoppingItemType type) {
        this.type = type;
    }
}
