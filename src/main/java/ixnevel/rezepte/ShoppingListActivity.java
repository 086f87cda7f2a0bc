/*
 * Lists the stored shopping rows in a RecyclerView and handles taps from the adapter, which
 * reports positions in the list this activity last gave it. Those positions hold only while that
 * list is current, so deleting reloads it, and onResume reloads it to pick up rows added
 * elsewhere. A recipe group is found by position: the recipe row plus the following non-recipe
 * rows with the same recipe id.
 */
package ixnevel.rezepte;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import smoothie.recipes.R;
import ixnevel.data_greendao.ShopItemDao;
import ixnevel.data_greendao.ShoppingItem;
import ixnevel.rezepte.i.AppUtils;

/**
 * Shows the stored shopping list: each recipe row followed by its ingredient rows, newest recipe
 * first. Tapping an ingredient crosses it out (stored); a recipe row can be opened, deleted with
 * its ingredients, or shared as text.
 */
public class ShoppingListActivity extends AppCompatActivity implements ShoppingListAdapter.OnItemToggleListener,
        ShoppingListAdapter.OnItemOpenListener, ShoppingListAdapter.OnDeleteListener, ShoppingListAdapter.OnShareListener {

    private ShoppingListAdapter adapter;
    private RecyclerView listView;

    /**
     * True when the shopping list holds at least one row.
     */
    public static boolean hasItems() {
        // Counts rows through the application's shared DAO session, so no instance of this
        // activity is needed.
        return MainApplication.getInstance().getDaoSession().getShopItemDao().count() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.shopping_list_title);

        listView = findViewById(R.id.shoppingListRV);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // This activity is passed as each of the adapter's listeners, so taps arrive in the
        // callback methods below.
        adapter = new ShoppingListAdapter(this, this, this, this, false, this);
        listView.setAdapter(adapter);

        MainApplication.getInstance().trackOpenShoppingList(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so recipes added meanwhile show up.
        loadItems();
    }

    private ShopItemDao getDao() {
        return MainApplication.getInstance().getDaoSession().getShopItemDao();
    }

    /**
     * All rows of one addition share its date, and the recipe row was inserted first, so ordering
     * by date (newest first) and then by id puts each recipe row right before its ingredients.
     */
    private void loadItems() {
        List<ShoppingItem> items = getDao().queryBuilder()
                .orderDesc(ShopItemDao.Properties.Date)
                .orderAsc(ShopItemDao.Properties.Id)
                .list();
        // Replaces the adapter's whole list, so positions handed out earlier no longer apply.
        adapter.setItems(items);
    }

    /**
     * The recipe row at position and the ingredient rows of the same recipe that follow it.
     */
    private List<ShoppingItem> getRecipeRows(int position) {
        List<ShoppingItem> rows = new ArrayList<>();
        ShoppingItem recipe = adapter.getItem(position);
        rows.add(recipe);
        // The scan stops at the next recipe row or at a row of another recipe. With rows [Smoothie
        // A, Banane, Milch, Smoothie B] and position 0, the first three rows are returned.
        for (int i = position + 1; i < adapter.getItemCount(); i++) {
            ShoppingItem item = adapter.getItem(i);
            if (item.isRecipe() || !TextUtils.equals(item.getRecipeId(), recipe.getRecipeId())) {
                break;
            }
            rows.add(item);
        }
        return rows;
    }

    @Override
    public void onItemToggle(int position) {
        ShoppingItem item = adapter.getItem(position);
        // Only ingredient rows toggle; tapping any other row does nothing here.
        if (item.isIngredient()) {
            item.setCrossed(!item.isCrossed());
            // The crossed state is stored at once, and only this one row is redrawn instead of
            // reloading the list.
            getDao().update(item);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onItemOpen(int position) {
        ShoppingItem item = adapter.getItem(position);
        // Opens the recipe by its stored id and name, with the servings it was added for.
        RecipeListActivity.startWithServings(this, item.getRecipeId(), item.getText(), item.getNumPortions(), true);
    }

    @Override
    public void onDelete(int position) {
        // Deletes the recipe row and its ingredients in one transaction, then reloads so positions
        // match the database again.
        getDao().deleteInTx(getRecipeRows(position));
        loadItems();
    }

    @Override
    public void onShare(int position) {
        List<ShoppingItem> rows = getRecipeRows(position);
        List<String> lines = new ArrayList<>();
        // The first row is the recipe itself, and its text is passed separately from the
        // ingredient texts, which are joined one per line.
        for (ShoppingItem row : rows.subList(1, rows.size())) {
            lines.add(row.getText());
        }
        AppUtils.shareText(this, getString(R.string.shopping_list_share), rows.get(0).getText(), TextUtils.join("\n", lines));
        MainApplication.getInstance().trackShareShoppingList(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
