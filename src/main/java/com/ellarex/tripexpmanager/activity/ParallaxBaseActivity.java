package com.ellarex.tripexpmanager.activity;

import android.widget.ImageView;
import android.widget.ScrollView;

import com.ellarex.tripexpmanager.R;

/**
 * Base of screens with a header image at the top of a ScrollView: the image moves at half the
 * scroll speed. The layout must hold R.id.image and R.id.scroll; loadAd comes from BaseActivity.
 */
public class ParallaxBaseActivity extends BaseActivity {

    protected ImageView mImageView;

    /**
     * Must run after setContentView.
     */
    protected void initParallax() {
        mImageView = findViewById(R.id.image);
        final ScrollView scrollView = findViewById(R.id.scroll);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() ->
                mImageView.setTranslationY(scrollView.getScrollY() / 2f));
    }
}
