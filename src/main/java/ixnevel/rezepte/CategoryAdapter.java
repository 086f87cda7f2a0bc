/*
 * Feeds a RecyclerView grid of home categories and promos, followed by one footer row. Positions 0
 * to size-1 map to the categories list and position size is the footer, so getItemCount,
 * getItemViewType and isSection all depend on isFooterPosition. Full-width items get the large
 * layout and the others get the small one. onCreateViewHolder stores the parent's Context, which
 * onBindViewHolder and resolveDrawableId later use for Glide and resource lookups. Taps open a
 * store listing, a website or a recipe list, depending on the kind of item.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.List;

import data.model.CategoryItem;
import smoothie.recipes.R;
import ixnevel.rezepte.i.AppUtils;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static int TYPE_CATEGORY = 2;
    private static int TYPE_CATEGORY_SMALL = 3;
    private static int TYPE_FOOTER = 4;
    /**
     * Set in onCreateViewHolder, so binding and drawable lookup depend on at least one holder
     * having been created first.
     */
    private Context context;

    View headerView;
    /**
     * The single footer view passed in is wrapped as is for the footer holder rather than
     * inflated.
     */
    View footerView;
    View emptyView;
    View progressView;
    List<CategoryItem> categories;


    public CategoryAdapter(View headerView, View footerView, View emptyView, View progressView, ArrayList<CategoryItem> items) {
        this.headerView = headerView;
        this.footerView = footerView;
        this.emptyView = emptyView;
        this.progressView = progressView;
        this.categories = items;
    }

    private CategoryItem getCategory(int position) {
        return categories.get(position);
    }

    /**
     * The footer sits one past the last category, e.g. with 4 categories position 4 is the footer.
     * With a null list no position counts as the footer.
     */
    private boolean isFooterPosition(int position){
        if(categories == null) return false;
        return position == categories.size();
    }

    /**
     * True for the footer and for full-width categories, the same split getItemViewType uses to
     * choose the large layout.
     */
    public boolean isSection(int position) {
        if(isFooterPosition(position)) return true;
        return getCategory(position).isFullWidth();
    }

    /**
     * Keeps the given list reference rather than a copy and redraws every row; the footer moves to
     * the new size.
     */
    public void setCategories(List<CategoryItem> items) {
        categories = items;
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        // The footer holder looks up the image and title ids in the supplied view, so those fields
        // may be null; that is harmless because onBindViewHolder returns early for the footer.
        if(viewType == TYPE_FOOTER) {
            return new CategoryViewHolder(footerView);
        }

        // getItemViewType returns only the three codes, so for non-footer types one of the two
        // branches below assigns itemView.
        View itemView = null;
        if(viewType == TYPE_CATEGORY){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_item, parent, false);
        } else if(viewType == TYPE_CATEGORY_SMALL) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_item_small, parent, false);
        }

        final CategoryViewHolder holder = new CategoryViewHolder(itemView);
        // The listener reads the holder's adapter position at click time rather than at creation,
        // because a holder is recycled across rows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative adapter position, such as NO_POSITION while the row is being removed,
                // makes the tap do nothing.
                if (categories == null || categories.size() < 0 || holder.getAdapterPosition() < 0) return;

                CategoryItem category = getCategory(holder.getAdapterPosition());

                // A promo with an empty link enters its own branch and does nothing; only items
                // that are neither promo kind reach the recipe-list branch. In each promo branch,
                // an exception from opening the link skips both the toast and the
                // promo_inside_home event.
                if(category.isPromoApp()){
                    if (!TextUtils.isEmpty(category.getLink())) {
                        try {
                            AppUtils.openStoreListing(category.getLink(), context, AppUtils.getPackageName2(context));
                            Toast.makeText(context, context.getString(R.string.message_open_market), Toast.LENGTH_SHORT).show();
                            MainApplication.getInstance().trackEvent("promo_inside_home", category.getType(), category.getLink(), context);
                        } catch (Exception exp) {
                        }
                    }
                } else if(category.isPromoWebsite()){
                    if (!TextUtils.isEmpty(category.getLink())) {
                        try {
                            AppUtils.openUrl(context, category.getLink());
                            Toast.makeText(context, context.getString(R.string.message_open_website), Toast.LENGTH_SHORT).show();
                            MainApplication.getInstance().trackEvent("promo_inside_home", category.getType(), category.getLink(), context);
                        } catch (Exception exp) {
                        }
                    }
                } else if (category.isCategory() || TextUtils.isEmpty(category.getLink())) {
                    // If this is a regular category OR a broken promo
                    RecipeListActivity.startWithUrl(context, category.getUrl(), category.getTitle());

                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The footer row has no category data to bind.
        if(isFooterPosition(position)) return;
        CategoryItem category = getCategory(position);
        // A bundled drawable takes precedence over the network: a nonzero id means the image ships
        // with the app.
        int drawableId = resolveDrawableId(category.getImageUrl());

        RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH);
        RequestBuilder<Drawable> requestBuilder;

        if (drawableId != 0) {
            requestBuilder = Glide.with(context).load(drawableId).apply(options);
            // The loading overlay is hidden only on success and stays visible on failure;
            // returning false lets Glide continue with its default handling in both cases.
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.loadingImageLyt.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            });
            requestBuilder.into(holder.categoryImg);
        } else {
            // When no bundled drawable matches, the image URL itself is loaded with the same
            // options.
            requestBuilder = Glide.with(context).load(category.getImageUrl()).apply(options);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.loadingImageLyt.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            });
            requestBuilder.into(holder.categoryImg);
        }

        holder.categoryTitleTxt.setText(category.getTitle());
    }

    @Override
    public int getItemViewType(int position) {
        if(isFooterPosition(position)) return TYPE_FOOTER;
        CategoryItem category = getCategory(position);
        return category.isFullWidth() ? TYPE_CATEGORY : TYPE_CATEGORY_SMALL;
    }

    /**
     * Maps an image URL to a drawable by its file name, e.g. "a/b/banana.jpg" gives "banana". That
     * name is tried first as is and then as "rkfree_banana" in this app's package. Returns 0 when
     * neither exists, when the URL is null, or when the last segment has no dot, because the
     * substring call then throws and the exception is caught.
     */
    private int resolveDrawableId(String imageUrl) {
        try {

            String imageFileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
            String imageNameWithoutExtension = imageFileName.substring(0, imageFileName.lastIndexOf('.'));

            // getIdentifier returns 0 when no resource of that name and type exists, which drives
            // the fallback below.
            int drawableId = context.getResources().getIdentifier(imageNameWithoutExtension, "drawable", AppUtils.getPackageName2(context));
            if (drawableId != 0) {
                return drawableId;
            } else {
                // Look up rkfree
                String proImageName = "rkfree_" + imageNameWithoutExtension;
                drawableId = context.getResources().getIdentifier(proImageName, "drawable", AppUtils.getPackageName2(context));
                if (drawableId != 0) {
                    return drawableId;
                }
            }

        } catch (Exception e) {
            // Nothing to do. Error finding drawable
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still shows the footer.
        return categories.size() + 1;
    }


    /**
     * findViewById returns null for any id missing from the wrapped view, so the fields are only
     * dependable for the two inflated category layouts.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView categoryImg;
        public TextView categoryTitleTxt;
        public LinearLayout loadingImageLyt;

        public CategoryViewHolder(View v) {
            super(v);
            this.categoryImg = v.findViewById(R.id.categoryImg);
            this.categoryTitleTxt = v.findViewById(R.id.categoryTitleTxt);
            this.loadingImageLyt = v.findViewById(R.id.loadingImageLyt);

        }
    }

}
