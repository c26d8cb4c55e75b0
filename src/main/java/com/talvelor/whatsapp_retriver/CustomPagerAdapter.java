/*
 * Pages through a list of image file names. For each page it inflates one set_wallpaper layout and
 * has Picasso load the named image into it from a fixed remote folder. The inflated layout is both
 * the child added to the container and the key returned from instantiateItem, so isViewFromObject
 * is plain identity and destroyItem removes that same view.
 */
package com.talvelor.whatsapp_retriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    Context mcontext;
    ArrayList<String> mimageList ;

    /**
     * The list is kept by reference and getCount reads its size on each call, so any change to it
     * must be followed by notifyDataSetChanged.
     */
    public CustomPagerAdapter(Context mcontext, ArrayList<String> mimageList) {
        this.mcontext = mcontext;
        this.mimageList = mimageList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mcontext);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.set_wallpaper, container, false);

        ImageView img = layout.findViewById(R.id.images);

        // Picasso loads asynchronously, so the page is added to the container before its image
        // arrives.
        Picasso.with(mcontext).load("http://www.hdwallpapers10.com/hdgirly/upload/"+mimageList.get(position)).into(img);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mimageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
