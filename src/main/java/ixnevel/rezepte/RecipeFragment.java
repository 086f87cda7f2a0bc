/*
 * Shows one recipe, passed in as a JSON string under the "recipe" key of the arguments or saved
 * state, and wires the screen's buttons for sharing, adding to the shopping list, changing
 * servings and bookmarking. The fragment's state is the parsed recipe and the current servings
 * count. updateIngredients re-renders the ingredient views from both, and each servings button
 * calls it after changing the count. Setup runs in onActivityCreated, after onCreateView has
 * inflated the layout. loadRecipe casts the host to RecipeListActivity to read the bookmark state;
 * if that or the parsing fails, recipe stays null and no views are set up.
 */
package ixnevel.rezepte;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import data.model.BookmarkStore;
import data.model.ListItem;

import org.json.JSONObject;

import smoothie.recipes.R;
import ixnevel.rezepte.dialogs.AddToShoppingListDialog;
import ixnevel.rezepte.i.AppUtils;

public class RecipeFragment extends Fragment {

    /**
     * Null until loadRecipe parses one; onActivityCreated sets up no views while it is null, and
     * the bookmark methods return early.
     */
    private ListItem recipe;
    /**
     * Set in onActivityCreated and cleared, together with its click listener, in onDestroyView.
     */
    private ImageButton bookmarkButton;
    /**
     * Servings the ingredients are scaled to; stays 0 until restored from a bundle or parsed from
     * the recipe's own count, and the decrement button keeps it at least 1.
     */
    private int servings;
    private TextView ingredientsLabel;
    private TextView ingredientsText;

    /**
     * Re-renders both ingredient views for the current servings: a recipe without its own servings
     * count gets the generic label, one with a count gets the servings-specific label, and the
     * ingredient text is computed for servings in either case.
     */
    private void updateIngredients() {
        if (TextUtils.isEmpty(recipe.getNumServings())) {
            ingredientsLabel.setText(recipe.getIngredientsLabel(getActivity(), servings));
        } else {
            ingredientsLabel.setText(recipe.getIngredientsLabelForServings(getActivity(), servings));
        }
        ingredientsText.setText(recipe.getIngredients(servings));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read first and saved state second, so on recreation the saved recipe and
        // customNumServings overwrite the ones from the arguments.
        loadRecipe(getArguments());
        if (savedInstanceState != null) {
            loadRecipe(savedInstanceState);
        }
        if (recipe != null) {
            try {
                // Falls back to the recipe's own count only when no bundle supplied a positive
                // servings value; a blank or non-numeric count throws and is ignored, e.g. "4"
                // gives 4 while "" leaves servings at 0.
                if (servings == 0) {
                    servings = Integer.parseInt(recipe.getNumServings());
                }
            } catch (Exception e) {
            }
            // Held as final so the Glide listener and click handlers can look up views in the
            // layout later.
            final View root = getView();

            bookmarkButton = root.findViewById(R.id.bookmarkImg);
            bookmarkButton.setVisibility(!recipe.isBookmarkHidden() ? View.VISIBLE : View.GONE);
            final View shareButton = root.findViewById(R.id.shareImg);
            // INVISIBLE rather than GONE keeps the share icon's space in the layout when there is
            // no share URL.
            shareButton.setVisibility(TextUtils.isEmpty(recipe.getShareUrl()) ? View.INVISIBLE : View.VISIBLE);
            final View shoppingListBtn = root.findViewById(R.id.shoppingListImg);
            final ImageView promoImg = root.findViewById(R.id.promoImg);
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getActivity()).load(recipe.getImageUrl());
            // Both callbacks return false, so Glide still does its own handling and puts the
            // image, or its failure result, into promoImg; only a successful load hides the
            // loading overlay and shows the credits, and only when the recipe has credits.
            drawableRequestBuilder.listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    root.findViewById(R.id.loadingImageLyt).setVisibility(View.GONE);
                    root.findViewById(R.id.recipeCreditsTV).setVisibility(!TextUtils.isEmpty(recipe.getCredits()) ? View.VISIBLE : View.GONE);
                    return false;
                }
            });
            drawableRequestBuilder.into(promoImg);

            final RecipeListActivity activity = (RecipeListActivity) getActivity();

            final TextView title = root.findViewById(R.id.recipeNameTV);
            title.setText(recipe.getName());
            final TextView credits = root.findViewById(R.id.recipeCreditsTV);
            // Hidden here; the image listener above reveals the credits after a successful load.
            credits.setVisibility(View.GONE);
            credits.setText(recipe.getCredits());
            ingredientsLabel = root.findViewById(R.id.ingredientsLabelTV);
            ingredientsText = root.findViewById(R.id.ingredientsTV);
            updateIngredients();
            final TextView instructionsLabel = root.findViewById(R.id.instructionsLabelTV);
            instructionsLabel.setText(recipe.getInstructionsLabel(getActivity()));
            final TextView instructions = root.findViewById(R.id.instructionsTV);
            instructions.setText(recipe.getInstructions());

            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Built for the current servings, so the shared text reflects any changes made
                    // with the servings buttons.
                    final String shareText = recipe.getShareText(getActivity(), servings);
                    final String subject = recipe.getName() + " - Rezept";

                    AppUtils.shareText(getActivity(), "Rezept teilen", subject, shareText);
                    try {
                        MainApplication.getInstance().trackShareViaIntent(recipe.getShareUrl(), getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            shoppingListBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tracking failures are swallowed so they cannot stop the dialog below from
                    // opening.
                    try {
                        String recipeId = "";
                        if (recipe != null) {
                            recipeId = recipe.getId() + "";
                        }
                        MainApplication.getInstance().trackAddRecipeToShoppingList(recipeId, getContext());
                    } catch (Exception e) {
                    }
                    // The dialog gets the current servings count along with the recipe.
                    AddToShoppingListDialog.show((RecipeListActivity) getActivity(), recipe, servings);
                }
            });

            final View incNumServings = root.findViewById(R.id.incNumServingsImg);
            incNumServings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    servings = servings + 1;
                    updateIngredients();
                }
            });
            final View decNumServings = root.findViewById(R.id.decNumServingsImg);
            decNumServings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going below 1 is clamped, e.g. 1 - 1 = 0 becomes 1; incrementing has no
                    // upper bound.
                    servings = servings - 1;
                    servings = Math.max(1, servings);
                    updateIngredients();
                }
            });

            bookmarkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleBookmark();
                }
            });
            // Sets the initial star from the bookmark state that loadRecipe read from the
            // activity.
            updateBookmarkIcon();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipe, container, false);
    }

    @Override
    public void onDestroyView() {
        // Dropping the listener and the reference releases the old view's button;
        // onActivityCreated assigns a new one for the next view.
        if (bookmarkButton != null) {
            bookmarkButton.setOnClickListener(null);
            bookmarkButton = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If recipe is null, the dereference throws and the catch skips both keys; the key names
        // match the ones loadRecipe reads back.
        try {
            outState.putString("recipe", recipe.json.toString());
            outState.putInt("customNumServings", servings);
        } catch (Exception e) {
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the filled star for a bookmarked recipe and the grey one otherwise; bookmarkButton
     * must already be set by onActivityCreated.
     */
    private void updateBookmarkIcon() {
        if (recipe == null) {
            return;
        }
        final boolean bookmarked = recipe.isBookmarked();
        if (bookmarked) {
            bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
        } else {
            bookmarkButton.setImageResource(R.drawable.ic_action_star_10_grey);
        }
    }

    /**
     * Inverts the recipe's current bookmark state through setBookmarked; does nothing without a
     * recipe.
     */
    public void toggleBookmark() {
        if (recipe == null) {
            return;
        }
        setBookmarked(!recipe.isBookmarked());
    }

    public ListItem getRecipe() {
        return recipe;
    }

    /**
     * Parses the recipe JSON from the bundle and asks the host activity whether its recipe_id is
     * bookmarked. customNumServings is used only when positive, and getInt gives 0 for a missing
     * key, so arguments without it leave servings untouched. Any failure (missing key, bad JSON, a
     * host that is not RecipeListActivity) is printed and leaves the previous recipe in place.
     */
    private void loadRecipe(Bundle extras) {
        if (extras == null) {
            return;
        }
        try {
            JSONObject recipeObj = new JSONObject(extras.getString("recipe"));
            RecipeListActivity activity = (RecipeListActivity) getActivity();
            boolean bookmarked = activity.isBookmarked(recipeObj.getString("recipe_id"));
            recipe = new ListItem(recipeObj, bookmarked);
            if(extras.getInt("customNumServings") > 0) {
                servings = extras.getInt("customNumServings");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the new state in BookmarkStore, updates the in-memory recipe, passes the change to
     * the host when it is a RecipeListActivity, sends the tracking event and redraws the star.
     * Tracking errors are printed and do not stop the icon update.
     */
    public void setBookmarked(boolean bookmarked) {
        if (recipe == null) {
            return;
        }
        if (bookmarked) {
            BookmarkStore.add(getActivity(), recipe);
        } else {
            BookmarkStore.remove(getActivity(), recipe);
        }
        recipe.setBookmarked(bookmarked);
        if (getActivity() instanceof RecipeListActivity) {
            ((RecipeListActivity)getActivity()).setBookmark(recipe.getId(), bookmarked);
        }
        String recipeId = "";
        if (recipe != null) {
            recipeId = recipe.getId() + "";
        }
        try {
            if (bookmarked) {
                MainApplication.getInstance().trackBookmark(recipe.getName(), recipeId, getContext());
            }  else {
                MainApplication.getInstance().trackUnbookmark(recipe.getName(), recipeId, getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateBookmarkIcon();
    }
}
