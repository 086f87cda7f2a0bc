/*
 * Shows one promoted website in the shared promo layout, filled from the url, image_url, title and
 * desc arguments that onActivityCreated reads right away. It works like PromoAppFragment but hides
 * the download button and the app section and shows the website section. Tapping the content, the
 * website section or its info button reaches onClick, which opens the URL and records a tracking
 * event.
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

public class PromoWebsiteFragment extends Fragment implements View.OnClickListener {

    /**
     * websiteUrl is both the target that onClick opens and the label of the tracking event.
     */
    String websiteUrl, imageUrl, title, description;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View root = getView();
        Bundle args = getArguments();

        // The keys are url, image_url, title and desc; a missing key leaves the field null.
        websiteUrl = args.getString("url");
        imageUrl = args.getString("image_url");
        title = args.getString("title");
        description = args.getString("desc");

        ImageView img = root.findViewById(R.id.promoImg);

        RequestBuilder<Drawable> requestBuilderFeatureImage = Glide.with(getActivity()).load(imageUrl);
        requestBuilderFeatureImage.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The overlay is hidden only after a successful load; on failure it stays and
                // Glide handles the error as usual.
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
        // A null or empty title or description hides its view.
        titleTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        TextView descTV = root.findViewById(R.id.descTV);
        descTV.setText(description);
        descTV.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        // Main content touchable
        root.findViewById(R.id.content).setOnClickListener(this);

        // Hide download button
        root.findViewById(R.id.downloadBtn).setVisibility(View.GONE);

        // Hiding the app section and showing the website section reverses what PromoAppFragment
        // does with the same layout.
        root.findViewById(R.id.promoAppLyt).setVisibility(View.GONE);
        root.findViewById(R.id.promoWebsiteLyt).setVisibility(View.VISIBLE);

        // Open website
        root.findViewById(R.id.promoWebsiteLyt).setOnClickListener(this);

        // Information click
        root.findViewById(R.id.infoWebsiteBnt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Take user to the promoted website
        try {
            // Guarded separately so that a toast failure still lets the website open.
            Toast.makeText(getActivity(), getString(R.string.message_open_website), Toast.LENGTH_LONG).show();
        } catch (Exception exp) {
            // Could not show opening toast
        }
        // This call is unguarded, so an exception here skips the tracking call below.
        AppUtils.openUrl(getActivity(), websiteUrl);

        try {
            // Recorded as a website promo inside a list; tracking errors are printed and ignored.
            MainApplication.getInstance().trackEvent("promo_inside_list", "website", websiteUrl, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo, container, false);
    }
}
