/*
 * Binds a list of file names into image cells. Picasso loads each image asynchronously from a
 * fixed base URL with the name appended, and each cell hides its progress bar once its image has
 * loaded.
 */
package com.talvelor.whatsapp_retriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of remote images; each entry in mimageList is a file name appended to a fixed base URL.
 */
public class wall_Adapter extends RecyclerView.Adapter<wall_Adapter.ViewHolder> {
    LayoutInflater layoutInflater;
    Context mcontext;
    /**
     * Each entry is joined directly to the base URL, so it is used exactly as given, with no
     * encoding.
     */
    ArrayList<String> mimageList;

    public wall_Adapter(Context context, ArrayList<String> imageList) {

        this.mcontext = context;

        this.mimageList = imageList;

        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyimages, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {

        // The URL for position i is the base URL plus mimageList.get(i); Picasso calls one of the
        // two callback methods after the load ends.
        Picasso.with(mcontext).load("http://www.hdwallpapers10.com/hdgirly/upload/custom/" + mimageList.get(i)).into(holder.img_android, new Callback() {
            @Override
            public void onSuccess() {
                // The spinner is hidden only after a successful load.
                holder.pBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mimageList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {            // init the item view's

        ImageView img_android;
        ProgressBar pBar;

        public ViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            img_android = itemView.findViewById(R.id.image);
            // The progress bar shows while the image is loading and is hidden by the success
            // callback.
            pBar = itemView.findViewById(R.id.pBar);

        }
    }
}
