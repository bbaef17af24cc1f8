/*
 * Returns the Picasso singleton that Picasso.with keeps, built on the context held in
 * AppContext.instance.
 */
package com.xiaomi.d.aclient.picasso;

import com.squareup.picasso.Picasso;
import com.xiaomi.d.aclient.app.AppContext;

/**
 * The app's Picasso image loader.
 */
public class PicUtil {

    public static Picasso getInstance() {
        return Picasso.with(AppContext.instance);
    }
}
