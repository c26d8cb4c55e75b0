/*
 * Reuses wall_Adapter's list and view holders for video thumbnails and replaces only the binding.
 * Picasso loads the URL at position i into the cell's image and hides the progress bar once the
 * load succeeds.
 */
package com.talvelor.whatsapp_retriver;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of video thumbnails; each entry is the thumbnail's full URL.
 */
public class VideoAdapter extends wall_Adapter {

    public VideoAdapter(Context context, ArrayList<String> thumbnails) {
        super(context, thumbnails);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        Picasso.with(mcontext).load(mimageList.get(i)).into(holder.img_android, new Callback() {
            @Override
            public void onSuccess() {
                holder.pBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {

            }
        });
    }
}
