/*
 * Maps ShoppingItem objects to rows of the SHOP_ITEM table and back. createTable lays out ten
 * columns whose order matches the Properties ordinals, the 1-based bind indexes in bindValues and
 * the cursor offsets in readEntity, so all four must change together. Dates are stored as epoch
 * milliseconds, the crossed flag as 0 or 1, and the item type as its enum name via
 * ItemTypeConverter. After an insert, the generated row id is written back into the entity and
 * becomes its key.
 */
package ixnevel.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

public class ShopItemDao extends AbstractDao<ShoppingItem, Long> {

    public static final String TABLENAME = "SHOP_ITEM";

    /**
     * Properties of entity ShoppingItem, mapped to their column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the _id column; each property's ordinal equals
         * its cursor offset from the entity's first column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property RecipeId = new Property(2, String.class, "recipeId", false, "RECIPE_ID");
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
        public final static Property Crossed = new Property(4, boolean.class, "crossed", false, "CROSSED");
        public final static Property NumPortions = new Property(5, int.class, "numPortions", false, "NUM_PORTIONS");
        public final static Property CategoryType = new Property(6, String.class, "categoryType", false, "CATEGORY_TYPE");
        public final static Property CategoryImage = new Property(7, String.class, "categoryImage", false, "CATEGORY_IMAGE");
        public final static Property CategoryIndex = new Property(8, int.class, "categoryIndex", false, "CATEGORY_INDEX");
        public final static Property Type = new Property(9, String.class, "type", false, "TYPE");
    }
    /**
     * A single converter instance serves both binding and reading of the TYPE column.
     */
    private final ItemTypeConverter typeConverter = new ItemTypeConverter();

    public ShopItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the same prefix goes on both the table and the index, so a repeated
        // call leaves both untouched instead of failing. The index on RECIPE_ID ascending and DATE
        // descending serves lookups by recipe id ordered newest first.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid, so a row inserted with no id bound
        // gets a fresh one.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOP_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEXT\" TEXT NOT NULL ," + // 1: text
                "\"RECIPE_ID\" TEXT," + // 2: recipeId
                "\"DATE\" INTEGER," + // 3: date
                "\"CROSSED\" INTEGER NOT NULL ," + // 4: crossed
                "\"NUM_PORTIONS\" INTEGER NOT NULL ," + // 5: numPortions
                "\"CATEGORY_TYPE\" TEXT," + // 6: categoryType
                "\"CATEGORY_IMAGE\" TEXT," + // 7: categoryImage
                "\"CATEGORY_INDEX\" INTEGER NOT NULL ," + // 8: categoryIndex
                "\"TYPE\" TEXT);"); // 9: type
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_SHOP_ITEM_RECIPE_ID_DATE_DESC " +
                "ON \"SHOP_ITEM\"" +
                " (\"RECIPE_ID\" ASC,\"DATE\" DESC);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ShoppingItem entity) {
        // Clearing first matters because statements are reused: any parameter not bound below,
        // such as a null recipeId, becomes NULL rather than keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, so text must be non-null, matching the TEXT NOT NULL column;
        // bindString rejects null with IllegalArgumentException.
        stmt.bindString(2, entity.getText());

        String recipeId = entity.getRecipeId();
        if (recipeId != null) {
            stmt.bindString(3, recipeId);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Example: a Date 1000 ms after the epoch is stored as the integer 1000 and read back
            // with new Date(1000).
            stmt.bindLong(4, date.getTime());
        }
        // true binds 1 and false binds 0; readEntity treats any nonzero value as true.
        stmt.bindLong(5, entity.getCrossed() ? 1L: 0L);
        stmt.bindLong(6, entity.getNumPortions());

        String categoryType = entity.getCategoryType();
        if (categoryType != null) {
            stmt.bindString(7, categoryType);
        }

        String categoryImage = entity.getCategoryImage();
        if (categoryImage != null) {
            stmt.bindString(8, categoryImage);
        }
        stmt.bindLong(9, entity.getCategoryIndex());

        ShoppingItemType type = entity.getType();
        if (type != null) {
            // Stored as the enum name, e.g. RECIPE for ShoppingItemType.RECIPE.
            stmt.bindString(10, typeConverter.convertToDatabaseValue(type));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ShoppingItem entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getText());

        String recipeId = entity.getRecipeId();
        if (recipeId != null) {
            stmt.bindString(3, recipeId);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date.getTime());
        }
        stmt.bindLong(5, entity.getCrossed() ? 1L: 0L);
        stmt.bindLong(6, entity.getNumPortions());

        String categoryType = entity.getCategoryType();
        if (categoryType != null) {
            stmt.bindString(7, categoryType);
        }

        String categoryImage = entity.getCategoryImage();
        if (categoryImage != null) {
            stmt.bindString(8, categoryImage);
        }
        stmt.bindLong(9, entity.getCategoryIndex());

        ShoppingItemType type = entity.getType();
        if (type != null) {
            stmt.bindString(10, typeConverter.convertToDatabaseValue(type));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ShoppingItem readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so that NULL becomes a Java null instead
        // of a default value. text, crossed, numPortions and categoryIndex are NOT NULL columns
        // and are read directly.
        ShoppingItem entity = new ShoppingItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // recipeId
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // date
            cursor.getShort(offset + 4) != 0, // crossed
            cursor.getInt(offset + 5), // numPortions
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // categoryType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // categoryImage
            cursor.getInt(offset + 8), // categoryIndex
            cursor.isNull(offset + 9) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 9)) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ShoppingItem entity, int offset) {
        // Fills an existing entity in place, using the same offsets as the constructor-based
        // readEntity; keep the two in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.getString(offset + 1));
        entity.setRecipeId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCrossed(cursor.getShort(offset + 4) != 0);
        entity.setNumPortions(cursor.getInt(offset + 5));
        entity.setCategoryType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategoryImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCategoryIndex(cursor.getInt(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 9)));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ShoppingItem entity, long rowId) {
        // rowId equals the new _id because _id aliases the rowid; storing it lets later updates
        // and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ShoppingItem entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ShoppingItem entity) {
        // True only once an id has been set, either by the caller or after an insert through
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
