package com.ellarex.tripexpmanager.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.util.Utils;

/**
 * Base of screens with a header image at the top of a ScrollView: the image moves at half the
 * scroll speed. The layout must hold R.id.image, R.id.scroll and R.id.adLayout.
 */
public class ParallaxBaseActivity extends AppCompatActivity {

    protected ImageView mImageView;
    private boolean initialLayoutComplete = false;

    /**
     * Must run after setContentView.
     */
    protected void initParallax() {
        mImageView = findViewById(R.id.image);
        final ScrollView scrollView = findViewById(R.id.scroll);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() ->
                mImageView.setTranslationY(scrollView.getScrollY() / 2f));
    }

    /**
     * The global layout listener fires on every layout pass and is never removed. The flag makes
     * sure the ad is requested only once, after the first layout of the ad container.
     */
    void loadAd(AdView adView) {
        findViewById(R.id.adLayout).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!initialLayoutComplete) {
                initialLayoutComplete = true;
                loadGoogleAd(adView);
            }
        });
    }

    void loadGoogleAd(AdView adView) {
        Bundle extras = new Bundle();
        // Asks for ads rated G only.
        extras.putString("max_ad_content_rating", "G");
        adView.setAdUnitId(getString(R.string.ad_unit_id_banner));
        adView.setAdSize(Utils.getAdSize(this, adView));
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }
}
