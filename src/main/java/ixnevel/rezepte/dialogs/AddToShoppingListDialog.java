/*
 * Builds a multi-choice dialog from a recipe's scaled ingredient lines and, on confirm, writes the
 * picked lines as shopping rows in one transaction. The lines list and the checked array share
 * indexes: the dialog shows the lines in order, its click listener updates checked[which], and the
 * confirm handler reads both. ShoppingListActivity later groups these rows by date and recipe id.
 */
package ixnevel.rezepte.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import data.model.ListItem;
import smoothie.recipes.R;
import ixnevel.data_greendao.ShopItemDao;
import ixnevel.data_greendao.ShoppingItem;
import ixnevel.data_greendao.ShoppingItemType;
import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.RecipeListActivity;

/**
 * Lets the user pick which ingredient lines of a recipe, at the given servings, go on the
 * shopping list. All lines start checked. Confirming stores one RECIPE row and one INGREDIENT row
 * per checked line, all with the same recipe id, date and servings; with none checked, nothing.
 */
public class AddToShoppingListDialog {

    public static void show(final RecipeListActivity activity, final ListItem recipe, final int servings) {
        final List<String> lines = new ArrayList<>();
        // getIngredients joins the lines with "\n"; splitting and trimming here drops blank lines,
        // so "2 Bananen\n\n 1 TL Honig" shows two items.
        for (String line : recipe.getIngredients(servings).split("\n")) {
            if (!TextUtils.isEmpty(line.trim())) {
                lines.add(line.trim());
            }
        }
        // This array matches lines in length and order, and the dialog writes the user's choices
        // into it.
        final boolean[] checked = new boolean[lines.size()];
        Arrays.fill(checked, true);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.shopping_list_add_title)
                .setMultiChoiceItems(lines.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.shopping_list_add_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String recipeId = recipe.getId();
                        // One shared timestamp for the whole group, which the list screen sorts
                        // by.
                        Date date = new Date();
                        List<ShoppingItem> rows = new ArrayList<>();
                        // The recipe row goes first, so it gets the lowest id of its group.
                        rows.add(new ShoppingItem(null, recipe.getName(), recipeId, date, false,
                                servings, null, null, 0, ShoppingItemType.RECIPE));
                        for (int i = 0; i < lines.size(); i++) {
                            if (checked[i]) {
                                rows.add(new ShoppingItem(null, lines.get(i), recipeId, date, false,
                                        servings, null, null, 0, ShoppingItemType.INGREDIENT));
                            }
                        }
                        // If only the recipe row is present, nothing was checked: the handler
                        // returns without writing or showing a toast, so no recipe row is stored
                        // without ingredients.
                        if (rows.size() == 1) return;
                        ShopItemDao dao = MainApplication.getInstance().getDaoSession().getShopItemDao();
                        // insertInTx writes all the rows in one transaction.
                        dao.insertInTx(rows);
                        activity.showAddedToast(R.string.shopping_list_added);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
