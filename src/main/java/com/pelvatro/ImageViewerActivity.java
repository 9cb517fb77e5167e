/*
 * Shows one image full screen. launchWithTransition starts the screen with a shared-element
 * animation from the tapped view, and onCreate loads the image URL from the intent with Glide.
 * Tapping the image closes the screen, reversing that animation.
 */
package com.pelvatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.pelvatro.superenglishandgreekbible.R;

import app.listeners.ImageLoadListener;

/**
 * Shows a profile picture full screen, grown from the tapped image.
 */
public class ImageViewerActivity extends AppCompatActivity {
    public ProgressBar progressBar;

    public static void launchWithTransition(Activity activity, String imageUrl, View sharedView) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtra("image_url", imageUrl);
        // The scene transition pairs the tapped view with the viewer view that carries the
        // transition name "image"; the URL travels in the "image_url" extra.
        activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "image").toBundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        progressBar = findViewById(R.id.viewer_progress);
        ImageView image = findViewById(R.id.viewer_image);
        // supportFinishAfterTransition closes the screen by playing the shared-element animation
        // backwards, so the image shrinks back into the tapped view.
        image.setOnClickListener(v -> supportFinishAfterTransition());
        // Loaded as a bitmap, and the result and any load failure are reported to
        // ImageLoadListener, which holds this activity.
        Glide.with(this).asBitmap().load(getIntent().getStringExtra("image_url")).listener(new ImageLoadListener(this)).into(image);
    }
}
