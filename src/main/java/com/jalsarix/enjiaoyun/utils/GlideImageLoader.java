/*
 * Supplies Banner with a Glide-based loader that center-crops each image and then applies
 * GlideRoundTransform with 18.
 */
package com.jalsarix.enjiaoyun.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

            // Uses the application context, so the request is not tied to the lifecycle of the
            // passed context.
            Glide.with(context.getApplicationContext()).load(path)
                    .transform(new CenterCrop(context), new GlideRoundTransform(context, 18))
                    .into(imageView);

    }
}
