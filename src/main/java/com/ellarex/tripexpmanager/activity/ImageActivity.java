package com.ellarex.tripexpmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ellarex.tripexpmanager.R;
import com.ellarex.tripexpmanager.util.Utils;

import java.io.File;

/**
 * Shows the picture of the trip in "trip_id" full screen. A tap or Back closes it, running the
 * shared-element transition back to the trip screen's header image.
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image);

        ImageView imageView = findViewById(R.id.image);
        String tripId = getIntent().getStringExtra("trip_id");
        File file = Utils.getImageFile(tripId, this);
        if (file != null) {
            // The trip screen initialises the loader; it is done here too in case this screen is
            // restored on its own.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
            }
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }
}
