/*
 * Feeds a RecyclerView with a shopping list that mixes checkable ingredient rows with header rows
 * for recipes, the own-items section and ingredient categories. getItemViewType maps each
 * ShoppingItem to a type number, onCreateViewHolder turns that number into the matching layout and
 * holder, and onBindViewHolder fills it. Header rows carry open, delete and share buttons, while
 * ingredient rows toggle on any tap. Every click is forwarded to the listeners given to the
 * constructor as an adapter position, which the caller can turn back into an item with getItem.
 * Ingredient rows show the text and its leading quantity on separate lines, struck through when
 * crossed, with a category image loaded by Glide.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import smoothie.recipes.R;
import ixnevel.data_greendao.ShoppingItem;
import ixnevel.data_greendao.ShoppingItemType;

public class ShoppingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any of the four listeners may be null; every click handler checks for null before calling
     * one.
     */
    private OnItemToggleListener toggleListener;
    private OnItemOpenListener openListener;
    private OnDeleteListener deleteListener;
    private OnShareListener shareListener;
    /**
     * Starts empty and is replaced as a whole by setItems; getItems returns this same list, so
     * changes made to it reach the screen only after a notify call.
     */
    private List<ShoppingItem> items;
    /**
     * True when the list shown is the user's own; together with the item's own flag, it decides
     * whether an item without a category image gets the fallback image.
     */
    private boolean ownList;
    /**
     * Used for Glide requests and for the row background colours.
     */
    private Context context;
    /**
     * Unit words recognised right after a leading quantity; splitQuantity compares them exactly
     * and case-sensitively, which is why both handvoll and Handvoll, and singular and plural
     * forms, are listed.
     */
    static String[] units = new String[]{"handvoll", "g", "kg", "l", "cl", "dl", "ml", "EL", "TL", "Prise", "St\u00fcck", "Scheiben", "Pkt.", "Pckg.", "Pck.", "P\u00e4ckchen", "Stiele", "Bund", "Handvoll", "Becher", "Msp.", "Tasse", "Tassen", "Stange", "Glas", "gro\u00dfe", "W\u00fcrfel", "Flasche", "Stk.", "St\u00fccke", "Streifen", "Stangen", "Schuss", "kleiner", "kleine", "Packungen", "Packung", "cm", "Kugel", "Dose", "Dosen", "Spritzer", "ein Paar", "Zweig", "Zweige", "Bl\u00e4tter", "mehrere", "d\u00fcnne", "etwas"};

    /**
     * Each listener receives the holder's adapter position at click time, which is
     * RecyclerView.NO_POSITION (-1) if the row is no longer bound to data.
     */
    public interface OnItemToggleListener {
        void onItemToggle(int position);
    }

    public interface OnItemOpenListener {
        void onItemOpen(int position);
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnShareListener {
        void onShare(int position);
    }

    public ShoppingListAdapter(OnItemToggleListener toggleListener, OnItemOpenListener openListener, OnDeleteListener deleteListener, OnShareListener shareListener, boolean ownList, Context context) {
        this.toggleListener = toggleListener;
        this.openListener = openListener;
        this.deleteListener = deleteListener;
        this.shareListener = shareListener;
        this.items = new ArrayList<>();
        this.ownList = ownList;
        this.context = context;
    }

    /**
     * Keeps the given list without copying it and redraws all rows; the list must not be null,
     * because getItemCount reads its size.
     */
    public void setItems(List<ShoppingItem> items){
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These numbers must match getItemViewType: 0 ingredient, 1 recipe, 2 own-items header, 3
        // ingredient category. Types 1 and 2 share the recipe layout, and type 3 reuses
        // ActionViewHolder, which null-checks each of its buttons.
        if(viewType == 0){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_grid_item_one_line, parent, false);
            return new CheckableViewHolder(view, toggleListener);
        } else if(viewType == 2){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_grid_item_recipe, parent, false);
            return new ActionViewHolder(view, openListener, deleteListener, shareListener);
        } else if(viewType == 1) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_grid_item_recipe, parent, false);
            return new ActionViewHolder(view, openListener, deleteListener, shareListener);
        } else if(viewType == 3) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_grid_item_ingredient_category, parent, false);
            return new ActionViewHolder(view, openListener, deleteListener, shareListener);
        }

        // Reached only when getItemViewType returns a number not handled above.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    public ShoppingItem getItem(int position) {
        return items.get(position);
    }

    public List<ShoppingItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Splits a line into the remaining text and its leading quantity (with the unit, if it is a known one).
    public String[] splitQuantity(String lineString){
        // Default result is the whole line with an empty quantity; it is returned unchanged for
        // empty input or if anything below throws.
        String[] result = new String[]{lineString, ""};
        if(TextUtils.isEmpty(lineString)){
            return result;
        }
        try {
            String quantity = "", quantityPlusUnit = "";
            // Takes a fraction, optionally with a whole number in front ("1 1/2", "-1/2"), or a
            // plain integer, at the start of the line.
            Pattern p = Pattern.compile("^(?:((:?-?\\d+ )?-?\\d+/-?\\d+)|\\d+)");
            // Matching runs on the trimmed line, e.g. "1 1/2 TL Zucker" gives "1 1/2", "12 Eier"
            // gives "12", and "Salz" finds nothing.
            Matcher m = p.matcher(lineString.trim());
            if (m.find()) {
                quantity = m.group(0);
            }
            if(quantity == null){
                quantity = "";
            }
            String unit = "";
            if(!TextUtils.isEmpty(quantity)){
                // The unit is the first word after the quantity: removing "200 " from "200 g Mehl"
                // leaves "g Mehl", whose first word is "g".
                unit = lineString.trim().replace(quantity + " ", "").split(" ")[0].trim();
            }
            // Includes the trailing space so that removing it also removes the gap before the item
            // name.
            quantityPlusUnit = quantity + " " + unit + " ";
            // A known unit moves with the quantity to the second line, e.g. "200 g Mehl" becomes
            // {"Mehl", "200 g "}.
            boolean knownUnit = !TextUtils.isEmpty(unit) && Arrays.asList(units).contains(unit);
            if(knownUnit){
                if(!TextUtils.isEmpty(quantityPlusUnit)) {
                    result[0] = lineString.replaceFirst(Pattern.quote(quantityPlusUnit), "");
                    result[1] = quantityPlusUnit;
                } else {
                    result[0] = lineString;
                    result[1] = "";
                }
            } else {
                // An unknown word stays in the text and only the number moves, e.g. "2 Eier"
                // becomes {"Eier", "2"}; Pattern.quote keeps the quantity from being read as a
                // regex.
                if(!TextUtils.isEmpty(quantity)) {
                    result[0] = lineString.replaceFirst(Pattern.quote(quantity + " "), "");
                    result[1] = quantity;
                } else {
                    result[0] = lineString;
                    result[1] = "";
                }
            }
        } catch(Exception e) {
        }
        return result;
    }


    @Override
    public int getItemViewType(int position) {
        final ShoppingItem item = items.get(position);
        if(item.isIngredient()){
            return 0;
        } else if(item.isRecipe()){
            return 1;
        } else if(item.isIngredientCategory()){
            return 3;
        } else if(item.isOwnShoppingItemHeader()){
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShoppingItem item = items.get(position);
        final String name = item.getText();
        // The holder class, not the view type number, decides how a row is bound.
        if(holder instanceof ActionViewHolder) {
            ActionViewHolder actionViewHolder = (ActionViewHolder)holder;
            actionViewHolder.nameView.setText(name);
            if(actionViewHolder.openButton != null) {
                // The own-items header hides its open button but keeps the button's space; other
                // headers show it.
                actionViewHolder.openButton.setVisibility(item.getType().equals(ShoppingItemType.OWN_SHOPPING_ITEM_HEADER) ? View.INVISIBLE : View.VISIBLE);
            }
        } else if(holder instanceof CheckableViewHolder) {
            CheckableViewHolder checkableViewHolder = (CheckableViewHolder)holder;
            // Both branches set the text flags and background explicitly because holders are
            // recycled; otherwise a row reused after a crossed item would keep its strike-through.
            // The flag is OR-ed in or masked out so other paint flags stay as they are.
            if(item.isCrossed()) {
                checkableViewHolder.firstLineView.setPaintFlags(checkableViewHolder.firstLineView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                checkableViewHolder.secondLineView.setPaintFlags(checkableViewHolder.secondLineView.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                checkableViewHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.shopping_list_item_crossed_bg));
            } else {
                checkableViewHolder.firstLineView.setPaintFlags(checkableViewHolder.firstLineView.getPaintFlags() &(~Paint.STRIKE_THRU_TEXT_FLAG));
                checkableViewHolder.secondLineView.setPaintFlags(checkableViewHolder.secondLineView.getPaintFlags() &(~Paint.STRIKE_THRU_TEXT_FLAG));
                checkableViewHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.shopping_list_item_bg));
            }
            // The text goes on the first line and the quantity, with its unit if known, on the
            // second.
            String[] split = splitQuantity(name);
            checkableViewHolder.firstLineView.setText(split[0]);
            checkableViewHolder.secondLineView.setText(split[1]);

            RequestOptions options = new RequestOptions().priority(Priority.HIGH);
            // A missing category image is written back into the item. Only when neither the list
            // nor the item is the user's own does it get the fallback image URL; otherwise it
            // stays an empty string, and Glide is given that empty model.
            if(TextUtils.isEmpty(item.getCategoryImage())) {
                if(!this.ownList && !item.isOwnItem()) {
                    item.setCategoryImage("https://cdn.images.example/shop/in_unkown.png");
                } else {
                    item.setCategoryImage("");
                }
            }
            // Uses the adapter's context with HIGH priority; into() replaces any request still
            // pending on a recycled image view.
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context).load(item.getCategoryImage()).apply(options);
            // Both callbacks return false, leaving Glide's own handling of success and failure in
            // place.
            drawableRequestBuilder.listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
            drawableRequestBuilder.into(checkableViewHolder.imageView);
        }
    }

    /**
     * Header row holder: the name and the open button both fire the open listener, and each view
     * is wired only when the layout contains it.
     */
    public class ActionViewHolder extends RecyclerView.ViewHolder {

        public ImageView openButton;
        public ImageView shareButton;
        public ImageView deleteButton;
        public TextView nameView;

        public ActionViewHolder(View itemView, final OnItemOpenListener openListener, final OnDeleteListener deleteListener, final OnShareListener shareListener) {
            super(itemView);

            nameView = itemView.findViewById(R.id.firstLine);
            shareButton = itemView.findViewById(R.id.shareImg);
            deleteButton = itemView.findViewById(R.id.deleteImg);
            openButton = itemView.findViewById(R.id.openImg);

            if(nameView != null) {
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(openListener != null) {
                            openListener.onItemOpen(getAdapterPosition());
                        }
                    }
                });
            }
            if(openButton != null) {
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(openListener != null) {
                            openListener.onItemOpen(getAdapterPosition());
                        }
                    }
                });
            }
            if(deleteButton != null) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(deleteListener != null) {
                            deleteListener.onDelete(getAdapterPosition());
                        }
                    }
                });
            }
            if(shareButton != null) {
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(shareListener != null) {
                            shareListener.onShare(getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * Ingredient row holder: a tap on the row, either text line or the image toggles the item.
     * Unlike ActionViewHolder it does not null-check its views, so its layout must contain all
     * four ids.
     */
    public class CheckableViewHolder  extends RecyclerView.ViewHolder{
        public TextView firstLineView;
        public TextView secondLineView;
        public View rootView;
        public ImageView imageView;

        public CheckableViewHolder(View itemView, final OnItemToggleListener checkListener) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            imageView = itemView.findViewById(R.id.image);
            firstLineView = itemView.findViewById(R.id.firstLine);
            secondLineView = itemView.findViewById(R.id.secondLine);

            firstLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkListener != null) {
                        checkListener.onItemToggle(getAdapterPosition());
                    }
                }
            });
            secondLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkListener != null) {
                        checkListener.onItemToggle(getAdapterPosition());
                    }
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkListener != null) {
                        checkListener.onItemToggle(getAdapterPosition());
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkListener != null) {
                        checkListener.onItemToggle(getAdapterPosition());
                    }
                }
            });
        }
    }
}
