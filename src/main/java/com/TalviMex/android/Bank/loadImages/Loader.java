package com.TalviMex.android.Bank.loadImages;

import android.content.Context;
import android.widget.ImageView;

import com.TalviMex.android.Bank.R;
import com.bumptech.glide.Glide;

/**
 * Loads a picture from its URL into an ImageView through Glide, showing no_image_icon while it
 * loads and when it can't be had.
 */
public class Loader {

    Context context;

    public Loader(Context context) {
        this.context = context;
    }

    public void DisplayImage(String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(imageView);
    }
}
