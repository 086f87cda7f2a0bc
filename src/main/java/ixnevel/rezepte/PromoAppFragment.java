/*
 * Shows one promoted app inside a list. onCreateView inflates the shared promo layout, and
 * onActivityCreated then reads the image, title, description and package from the arguments and
 * fills the views. Several views route their taps to the single onClick handler, which opens the
 * app's store listing. The arguments must be set before the fragment is attached, because they are
 * read without a null check. Because the layout is shared with the website variant, this class
 * shows the app section and hides the website section.
 */
package ixnevel.rezepte;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import smoothie.recipes.R;
import ixnevel.rezepte.i.AppUtils;

public class PromoAppFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled from the arguments in onActivityCreated; packageName is what onClick passes to the
     * store listing and to the tracking event.
     */
    String packageName, imageUrl, title, description;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View root = getView();
        Bundle args = getArguments();

        // The argument keys are package_name, image_url, title and desc; a missing key yields
        // null.
        packageName = args.getString("package_name");
        imageUrl = args.getString("image_url");
        title = args.getString("title");
        description = args.getString("desc");

        ImageView img = root.findViewById(R.id.promoImg);

        RequestBuilder<Drawable> requestBuilderFeatureImage = Glide.with(getActivity()).load(imageUrl);
        requestBuilderFeatureImage.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Uses the root captured above. The overlay is hidden only once the image is
                // ready, so it stays on screen if loading fails.
                root.findViewById(R.id.loadingImageLyt).setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        });
        requestBuilderFeatureImage.into(img);

        TextView titleTV = root.findViewById(R.id.titleTV);
        titleTV.setText(title);
        // A null or empty title or description hides its view so that no blank line remains.
        titleTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        TextView descTV = root.findViewById(R.id.descTV);
        descTV.setText(description);
        descTV.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        // Main content touchable
        root.findViewById(R.id.content).setOnClickListener(this);

        // Download click
        root.findViewById(R.id.downloadBtn).setOnClickListener(this);

        // Showing the app section and hiding the website section selects the app variant of the
        // shared layout; PromoWebsiteFragment does the reverse.
        root.findViewById(R.id.promoAppLyt).setVisibility(View.VISIBLE);
        root.findViewById(R.id.promoWebsiteLyt).setVisibility(View.GONE);

        // Download click 2
        root.findViewById(R.id.promoAppLyt).setOnClickListener(this);

        // Information click
        root.findViewById(R.id.infoAppBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Take user to the promoted app on google play
        try {
            // The toast has its own try block, so a failure to show it does not stop the store
            // listing from opening.
            Toast.makeText(getActivity(), getString(R.string.message_open_play), Toast.LENGTH_LONG).show();
        } catch (Exception exp) {
            // Could not show opening toast
        }
        // This call is unguarded, so an exception here propagates and the event below is not
        // tracked.
        AppUtils.openStoreListing(packageName, getActivity(), AppUtils.getPackageName2(getActivity()));

        try {
            // Logged under promo_inside_list, separate from the promo_inside_home events of the
            // category grid; tracking errors are only printed.
            MainApplication.getInstance().trackEvent("promo_inside_list", "playstore_app", packageName, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo, container, false);
    }
}
