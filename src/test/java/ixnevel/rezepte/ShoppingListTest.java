/*
 * Covers the shopping list kept in greenDAO's ShopItemDao: adding recipe lines from a recipe page,
 * the home cart icon, the rows of ShoppingListActivity and their actions, a stored cross-off, a
 * full column round trip, and ShoppingListAdapter's quantity split and view types. Most tests
 * write rows directly with seed() or item() and then open the activity, which shows what the DAO
 * holds when it is set up. Row positions follow how the activity groups one addition's header and
 * lines, newest first. click() idles the main looper after every tap, so posted work has run
 * before the checks.
 */
package ixnevel.rezepte;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ixnevel.data_greendao.ShopItemDao;
import ixnevel.data_greendao.ShoppingItem;
import ixnevel.data_greendao.ShoppingItemType;
import smoothie.recipes.R;

/** The shopping list: adding from a recipe, the home cart, crossing off, open, delete, share, storage. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    /**
     * Recipe 101's title, used both for the seeded header rows and the expected texts.
     */
    private static final String NAME = "Erdbeer-Smoothie mit Banane";

    private static ShopItemDao dao() {
        return MainApplication.getInstance().getDaoSession().getShopItemDao();
    }

    /**
     * The arguments follow the constructor order: id null so the DAO assigns one, text, recipe id,
     * date, not crossed, 3 portions, no category type or image, category index 0, then the item
     * type.
     */
    private static ShoppingItem item(String text, String recipeId, long date, ShoppingItemType type) {
        return new ShoppingItem(null, text, recipeId, new Date(date), false, 3, null, null, 0, type);
    }

    /** Recipe 101 added twice: the newer addition with two lines, then an older one with one line. */
    private static void seed() {
        // insertInTx writes all five rows in one transaction. Both additions share recipe 101;
        // only the dates 2000 and 1000 tell them apart, and the tests show the date-2000 group
        // first, at positions 0 to 2.
        dao().insertInTx(item(NAME, "101", 2000, ShoppingItemType.RECIPE),
                item("300 g Erdbeeren", "101", 2000, ShoppingItemType.INGREDIENT),
                item("3 Bananen", "101", 2000, ShoppingItemType.INGREDIENT),
                item(NAME, "101", 1000, ShoppingItemType.RECIPE),
                item("200 g Erdbeeren", "101", 1000, ShoppingItemType.INGREDIENT));
    }

    private static ShoppingListActivity openList() {
        return Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
    }

    private static View row(ShoppingListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.shoppingListRV);
        // Returns the laid-out row at that adapter position; a position without a bound holder
        // gives null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(List<ShoppingItem> items) {
        List<String> texts = new ArrayList<>();
        for (ShoppingItem item : items) {
            texts.add(item.getText());
        }
        return texts;
    }

    @Test
    public void addsRecipeLinesAtShownServingsThroughDialog() throws Exception {
        TestSupport.startServer();
        // The url extra names the category list to load from the server.
        Intent intent = new Intent().putExtra("url", "http://localhost:18089/category?id=smoothies");
        RecipeListActivity activity = Robolectric.buildActivity(RecipeListActivity.class, intent).setup().get();
        // A one-element array lets the lambda hand the found page back.
        View[] page = new View[1];
        // Polls until the pager has created the page for recipe 102 and its recipe has loaded.
        TestSupport.waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof RecipeFragment && f.getView() != null && ((RecipeFragment) f).getRecipe() != null
                        && "102".equals(((RecipeFragment) f).getRecipe().getId())) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        // One increment changes the shown servings; the row written later stores 3 portions.
        click(page[0], R.id.incNumServingsImg);
        click(page[0], R.id.shoppingListImg);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lines = dialog.getListView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            offered.add(lines.getAdapter().getItem(i).toString());
        }
        // The dialog offers exactly the lines shown on the page, already scaled to the servings
        // shown there.
        assertEquals(Arrays.asList(text(page[0], R.id.ingredientsTV).split("\n")), offered);
        assertEquals("150 g Babyspinat", offered.get(0));
        // The positive button stores every line that is still ticked; all are ticked when the
        // dialog opens.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Ordered by id, which is insertion order: the recipe row first, then the lines.
        List<ShoppingItem> rows = dao().queryBuilder().orderAsc(ShopItemDao.Properties.Id).list();
        assertEquals(offered.size() + 1, rows.size());
        ShoppingItem recipe = rows.get(0);
        assertEquals(Arrays.asList(ShoppingItemType.RECIPE, "102", "Gr\u00fcner Smoothie mit Spinat und Apfel", 3),
                Arrays.asList(recipe.getType(), recipe.getRecipeId(), recipe.getText(), recipe.getNumPortions()));
        assertNotNull(recipe.getDate());
        assertEquals(offered, texts(rows.subList(1, rows.size())));
        // Every line carries the recipe row's date and portions, the same values that tie one
        // addition's rows together.
        for (ShoppingItem line : rows.subList(1, rows.size())) {
            assertEquals(Arrays.asList(ShoppingItemType.INGREDIENT, "102", recipe.getDate(), 3),
                    Arrays.asList(line.getType(), line.getRecipeId(), line.getDate(), line.getNumPortions()));
        }
        assertEquals(activity.getString(R.string.shopping_list_added), ShadowToast.getTextOfLatestToast());

        // with no line ticked nothing is stored or announced
        click(page[0], R.id.shoppingListImg);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping each entry once unticks every line.
        for (int i = 0; i < offered.size(); i++) {
            dialog.getListView().performItemClick(null, i, i);
        }
        // button1 is the dialog's positive button.
        click(dialog.getWindow().getDecorView(), android.R.id.button1);
        assertEquals(rows.size(), dao().count());
        // The count stays at one, the toast from the first addition.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static int cartIcon(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.menu_shopping_list).getIcon()).getCreatedFromResId();
    }

    @Test
    public void homeCartShowsStoredRecipeWithSplitLines() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The cart is grey while the list is empty; the rows are seeded after the start, so a
        // pause and resume is needed before the icon turns active.
        assertEquals(R.drawable.ic_action_cart_grey, cartIcon(home.get()));
        seed();
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_action_cart, cartIcon(home.get()));

        Toolbar toolbar = home.get().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_shopping_list, 0);
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // The list is built with the intent the menu item started.
        ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class, next).setup().get();
        assertEquals(NAME, text(row(list, 0), R.id.firstLine));
        // A line with a unit splits into name and quantity with a trailing space ("300 g "), while
        // a bare number such as "3" has none.
        assertEquals(Arrays.asList("Erdbeeren", "300 g "),
                Arrays.asList(text(row(list, 1), R.id.firstLine), text(row(list, 1), R.id.secondLine)));
        assertEquals(Arrays.asList("Bananen", "3"),
                Arrays.asList(text(row(list, 2), R.id.firstLine), text(row(list, 2), R.id.secondLine)));
    }

    private static boolean crossed(ShoppingListActivity activity, int position) {
        View row = row(activity, position);
        // The AND of both flags is set only when both lines are struck through.
        int flags = ((TextView) row.findViewById(R.id.firstLine)).getPaintFlags()
                & ((TextView) row.findViewById(R.id.secondLine)).getPaintFlags();
        int color = ((ColorDrawable) row.findViewById(R.id.rootView).getBackground()).getColor();
        boolean struck = (flags & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
        // The background must agree with the strike flag, so a row that is struck but not tinted
        // fails inside this helper.
        assertEquals(struck, color == activity.getColor(R.color.shopping_list_item_crossed_bg));
        return struck;
    }

    @Test
    public void crossedLineStaysCrossedAfterReopening() {
        seed();
        ActivityController<ShoppingListActivity> first = Robolectric.buildActivity(ShoppingListActivity.class).setup();
        click(row(first.get(), 1), R.id.firstLine);
        assertTrue(crossed(first.get(), 1));
        // The first activity is destroyed, so the second can only get the crossed state from
        // storage.
        first.pause().stop().destroy();
        dao().detachAll(); // read from the database, not the session's cached entities

        ShoppingListActivity again = openList();
        // Only the tapped row is crossed; its neighbour in the same addition stays unchecked.
        assertEquals(Arrays.asList(true, false), Arrays.asList(crossed(again, 1), crossed(again, 2)));
    }

    @Test
    public void openStartsRecipeWithStoredServingsWithoutQuickAccess() {
        seed();
        ShoppingListActivity list = openList();
        click(row(list, 0), R.id.openImg);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(RecipeListActivity.class.getName(), next.getComponent().getClassName());
        // The url asks only for recipe 101; the rest of the query is not checked.
        assertTrue(next.getStringExtra("url").startsWith("http://localhost:18089/get_recipes_web_hook?ids[]=101&"));
        // The stored 3 portions become num_servings, and quick access is hidden for this list.
        assertEquals(Arrays.asList(NAME, 3, true), Arrays.asList(next.getStringExtra("title"),
                next.getIntExtra("num_servings", 0), next.getBooleanExtra("hide_quick_access", false)));
    }

    @Test
    public void deleteRemovesOnlyThatRecipeAndItsLines() {
        seed();
        ShoppingListActivity list = openList();
        // Deleting the newer header removes it and its two lines, leaving the older addition's
        // header and line: five rows become two.
        click(row(list, 0), R.id.deleteImg);
        assertEquals(Arrays.asList(NAME, "200 g Erdbeeren"), texts(dao().loadAll()));
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.shoppingListRV)).getAdapter().getItemCount());
    }

    @Test
    public void shareSendsRecipeLinesAsText() {
        seed();
        ShoppingListActivity list = openList();
        // The subject is the recipe title and the text is only this addition's lines, joined by
        // newlines; the older addition's line is left out.
        click(row(list, 0), R.id.shareImg);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(list.getString(R.string.shopping_list_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "text/plain", NAME, "300 g Erdbeeren\n3 Bananen"),
                Arrays.asList(send.getAction(), send.getType(), send.getStringExtra(Intent.EXTRA_SUBJECT),
                        send.getStringExtra(Intent.EXTRA_TEXT)));
    }

    private static List<Object> columns(ShoppingItem i) {
        // The values in constructor order, id included, so comparing two lists checks every
        // column.
        return Arrays.asList(i.getId(), i.getText(), i.getRecipeId(), i.getDate(), i.getCrossed(), i.getNumPortions(),
                i.getCategoryType(), i.getCategoryImage(), i.getCategoryIndex(), i.getType());
    }

    @Test
    public void daoRoundTripsEveryColumnNullAndNonNull() {
        ShoppingItem full = new ShoppingItem(null, "200 g Mehl", "301", new Date(1234), true, 4, "Backen",
                "http://localhost:18089/img/mehl.png", 7, ShoppingItemType.INGREDIENT_CATEGORY);
        // Every column this constructor call can leave null or zero is left that way.
        ShoppingItem empty = new ShoppingItem(null, "Salz", null, null, false, 0, null, null, 0, null);
        dao().insert(full);
        dao().insert(empty);
        // The values are captured after insert has set the ids and before detachAll, which clears
        // the DAO's cached entities so that load reads from the database.
        List<Object> fullColumns = columns(full);
        List<Object> emptyColumns = columns(empty);
        dao().detachAll();

        assertEquals(fullColumns, columns(dao().load(full.getId())));
        ShoppingItem loaded = dao().load(empty.getId());
        assertEquals(emptyColumns, columns(loaded));
        // refresh reads a row into an existing entity: nulls must replace its values
        loaded.setId(full.getId());
        dao().refresh(loaded);
        assertEquals(fullColumns, columns(loaded));
        full.setId(empty.getId());
        dao().refresh(full);
        assertEquals(emptyColumns, columns(full));
    }

    @Test
    public void splitQuantitySeparatesLeadingQuantityAndKnownUnit() {
        // Only splitQuantity is used here, and the test builds the adapter with nulls and false
        // for every constructor argument.
        ShoppingListAdapter adapter = new ShoppingListAdapter(null, null, null, null, false, null);
        // Each case holds the input, the expected name and the expected quantity. A number
        // followed by a known unit keeps the unit and a trailing space, a bare fraction keeps
        // none, and a number that does not open the line is not split off.
        String[][] cases = {
                {"1 1/2 TL Honig", "Honig", "1 1/2 TL "},
                {"1/2 Gurke", "Gurke", "1/2"},
                {"etwas Minze", "etwas Minze", ""},
                {"Saft von 2 Limetten", "Saft von 2 Limetten", ""},
                {"", "", ""},
        };
        for (String[] c : cases) {
            assertArrayEquals(c[0], new String[]{c[1], c[2]}, adapter.splitQuantity(c[0]));
        }
        // Null input gives a null name and an empty quantity.
        assertArrayEquals(new String[]{null, ""}, adapter.splitQuantity(null));
    }

    @Test
    public void eachItemTypeGetsItsViewType() {
        ShoppingItemType[] types = ShoppingItemType.values();
        for (ShoppingItemType type : types) {
            // One row per enum constant with the same recipe and date; the adapter must show them
            // in declaration order, as the loop checks.
            dao().insert(item(type.name(), "101", 1000, type));
        }
        ShoppingListActivity list = openList();
        RecyclerView view = list.findViewById(R.id.shoppingListRV);
        ShoppingListAdapter adapter = (ShoppingListAdapter) view.getAdapter();
        int[] viewTypes = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItem(i).getType());
            viewTypes[i] = adapter.getItemViewType(i);
            // View type 0 gets a CheckableViewHolder; every other type gets an ActionViewHolder.
            assertEquals(viewTypes[i] == 0 ? ShoppingListAdapter.CheckableViewHolder.class
                    : ShoppingListAdapter.ActionViewHolder.class, view.findViewHolderForAdapterPosition(i).getClass());
        }
        // RECIPE, INGREDIENT, INGREDIENT_CATEGORY, OWN_SHOPPING_ITEM_HEADER, OWN_SHOPPING_ITEM_INGREDIENT
        assertArrayEquals(new int[]{1, 0, 3, 2, 0}, viewTypes);
        // The recipe header shows its open button; the own-items header at position 3 keeps the
        // button hidden but still takes its space.
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), Arrays.asList(
                row(list, 0).findViewById(R.id.openImg).getVisibility(), row(list, 3).findViewById(R.id.openImg).getVisibility()));
        // only an own item goes without the placeholder image
        assertEquals(Arrays.asList("https://cdn.images.example/shop/in_unkown.png", ""),
                Arrays.asList(adapter.getItem(1).getCategoryImage(), adapter.getItem(4).getCategoryImage()));
    }
}
