/*
 * Builds the about screen as a fragment. After inflation, start() optionally adds a
 * medium-rectangle AdMob banner, reapplies the saved language, rewrites the translated texts,
 * shows a fixed version label, leaves full-screen mode and points the feedback button at an
 * external page. Every view lookup goes through the root field, which onCreateView sets just
 * before calling start(). Settings come from the TinyDB keys "bannerAds", "personalAds" and
 * "lenCode". The ad view is the only thing this class releases, in onDestroyView.
 */
package com.sydetia.mlskinbang;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class activity_info extends Fragment {
    public activity_info() {
        // Required empty public constructor
    }

    /**
     * Null unless loadSmallbanner passed its "bannerAds" check; onDestroyView relies on that null
     * to skip destroy().
     */
    AdView adView;

    // Root View of this class
    View root;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root must be assigned before start(), because every findViewById in start() and its
        // helpers reads this field.
        this.root = inflater.inflate(R.layout.fragment_activity_info, container, false);
        start();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Destroys the ad before the view hierarchy goes away, so a banner that is still loading
        // does not outlive the view it was added to.
        if (adView != null) adView.destroy();
        super.onDestroyView();
    }

    /**
     * Order matters here: setLocale must run before effectTranslationToResource so that the
     * getString calls resolve against the new locale.
     */
    public void start(){

        // Add banner admob ads
        loadSmallbanner();

        // Change app language (from preference)
        setLocale( requireActivity() );

        // Change view with translation id
        effectTranslationToResource();


        // Show Current app version
        TextView app_version = root.findViewById(R.id.app_version);
        // The label is a fixed string, not read from the installed package, so it changes only
        // when this literal is edited.
        app_version.setText("Version : 2.2.0(20200)");

        // Leave full screen mode
        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Redirect to Facebook page when user click the [feedback] button
        Button btn_feedback = root.findViewById(R.id.feedback);
        // Opens the page through ACTION_VIEW. If no app on the device can handle the URI,
        // startActivity throws ActivityNotFoundException.
        btn_feedback.setOnClickListener(v -> {
            Intent feedback = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.me/examplepage"));
            startActivity(feedback);
        });
    }

    // Change app language (from preference)
    public void setLocale(Activity activity) {
        String langCode = new TinyDB(getContext()).getString("lenCode");
        // Uses the saved code as a language tag, so "fr" gives a French locale with no country.
        Locale locale = new Locale(langCode);
        // Locale.setDefault changes the default for the whole process, not only for this screen.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Updating the activity's Resources in place means later getString calls through this
        // context return strings from the matching values folder.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // Change view with translation id
    public void effectTranslationToResource(){
        // Re-reads these two strings after setLocale, because the layout inflated them before the
        // locale changed.
        Resources resources = requireContext().getResources();

        TextView info_txt_1 = root.findViewById(R.id.info_txt_1);
        info_txt_1.setText(resources.getString(R.string.txt_info_1));

        Button btn_feedback = root.findViewById(R.id.feedback);
        btn_feedback.setText(resources.getString(R.string.give_feedback));
    }

    public void loadSmallbanner() {
        // Create an ad request.

        TinyDB tinyDB = new TinyDB(getContext());
        // When "bannerAds" is false, no ad objects are created and adView stays null.
        if( tinyDB.getBoolean("bannerAds") ) {

            // The AdView exists from this point, even when the personalAds check below returns
            // early.
            adView = new AdView(requireContext());
            MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });


            AdRequest adRequest;
            // 1 asks for personalised ads. 2 adds the extra "npa"="1" to request non-personalised
            // ads.
            if( tinyDB.getInt("personalAds") == 1 ){
                adRequest = new AdRequest.Builder().build();
            } else if( tinyDB.getInt("personalAds") == 2 ){
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else{
                // Any other personalAds value, such as 0, leaves without loading an ad or adding
                // the view. The AdView created above is still destroyed in onDestroyView.
                return;
            }
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            // A fresh adconfig is created here, so only its field defaults apply; setters called
            // on another instance have no effect on this one.
            adView.setAdUnitId(new adconfig().getBannerAds());
            adView.loadAd(adRequest);

            // Add Ads
            LinearLayout layout = root.findViewById(R.id.adPlace);
            // The ad is added only after loadAd has been called, into the adPlace container of the
            // current root.
            layout.addView(adView);


        }
    }
}
