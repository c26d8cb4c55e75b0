/*
 * Fetches wallpaper names from a remote JSON API into the static wallpaperList, shuffles them and
 * shows them in a grid; tapping a cell opens wallpaper_view at that index. Loading starts from
 * refresh_check when the view is created and again on every swipe-to-refresh. Each LoadWallpapers
 * run blocks window touches and shows the HUD until its onPostExecute. Taps read Start_screen's
 * ads flag and tap counters: the tap that matches the counter goes through refresh, which waits
 * for an interstitial ad to load before it opens the viewer and shows the ad, and other taps open
 * the viewer directly. The loader and the ad wait share the same HUD, flash view and touch block.
 */
package com.talvelor.whatsapp_retriver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class wallpaper_viewpager extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * This list is static and shared with wallpaper_view, which indexes it by grid position. Each
     * LoadWallpapers run clears it and refills it.
     */
    public static ArrayList<String> wallpaperList = new ArrayList<>();
    RecyclerView recyclerview;
    KProgressHUD dialog;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Replaced by a new adapter on every load rather than updated in place.
     */
    RecyclerView.Adapter mAdapter;
    ImageView flash;
    /** Seconds waited for the interstitial since the tap that needs it. */
    int waited;
    public wallpaper_viewpager() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaper_recycle, container, false);
        // A single HUD that both the loader and the ad wait in refresh show and dismiss.
        dialog = KProgressHUD.create(getContext())
                .setLabel("Please wait")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.black1,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        flash=view.findViewById(R.id.flash);
        recyclerview = view.findViewById(R.id.recyclerview);
        // Portrait gets 2 columns, anything else gets 4.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        }
        recyclerview.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerview, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // With ads off, every tap opens the viewer at once. With ads on,
                // Start_screen.increment counts taps: when it equals Start_screen.counter, the tap
                // takes the interstitial path and the count restarts at 1; otherwise the count is
                // raised by one and the viewer opens directly. For example, with counter 3 and
                // increment 1, the first two taps raise increment to 2 and then 3, and the third
                // tap goes through the ad.
                if (Start_screen.ads) {
                    if (Start_screen.counter == Start_screen.increment) {
                        // The touch block, HUD and flash view stay until refresh opens the viewer.
                        // waited is reset so each ad wait gets the full Start_screen.adwait
                        // budget.
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        dialog.show();
                        flash.setVisibility(View.VISIBLE);
                        Start_screen.increment = 1;
                        waited = 0;
                        refresh(position);
                    } else {
                        Start_screen.increment = Start_screen.increment + 1;
                        Intent fullscr = new Intent(getActivity(), wallpaper_view.class);
                        fullscr.putExtra("position", position);
                        startActivity(fullscr);
                    }
                } else {
                    Intent fullscr = new Intent(getActivity(), wallpaper_view.class);
                    fullscr.putExtra("position", position);
                    startActivity(fullscr);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Starts the first load when a network exists. Otherwise it shows the Retry dialog, and
        // loading waits until Retry finds a network.
        refresh_check();
        // Posted so that it runs after the layout is attached, when the refresh spinner can be
        // shown. refresh_check has started the load; a second one would fill the list twice.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only a null active network counts as offline here. A network that exists but is not
     * connected still starts a load, and if that request fails the list stays empty.
     */
    public void refresh_check() {
        // Needs the fragment to be attached, because getActivity() must be non-null here.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Please check your internet connection.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            refresh_check();
                        }
                    })
                    .show();
            alertDialog.setCancelable(false);
        } else {
            new LoadWallpapers().execute();
        }
    }

    /**
     * Opens the viewer at position, going through an interstitial when one is required. While ads
     * are on and the ad is not loaded, this retries every 1000 ms for up to Start_screen.adwait
     * seconds, and the HUD and touch block stay in place meanwhile. The viewer is started before
     * show(), so the ad appears over it.
     */
    public void refresh(final int position) {
        // A poll that comes after the screen was left ends here.
        if (getActivity() == null)
            return;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When offline, the HUD and touch block set by the tap stay up under the dialog, and Retry
        // repeats the whole check for the same position.
        if (networkInfo == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Please check your internet connection.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            refresh(position);
                        }
                    })
                    .show();
            alertDialog.setCancelable(false);
        } else if (Start_screen.adtype.equals("facebook")) {
            // A null ad object, or ads switched off, skips the wait and opens the viewer directly
            // in the else branch below.
            if (Start_screen.interstitialAd != null && Start_screen.ads) {
                if (Start_screen.interstitialAd.isAdLoaded()) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    dialog.dismiss();
                    flash.setVisibility(View.INVISIBLE);
                    Intent fullscr = new Intent(getActivity(), wallpaper_view.class);
                    fullscr.putExtra("position", position);
                    startActivity(fullscr);
                    Start_screen.interstitialAd.show();
                } else {
                    // If ads are switched off while waiting, or the ad has not loaded in time,
                    // polling ends and the viewer opens without an ad.
                    if (Start_screen.ads && waited++ < Start_screen.adwait)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The Handler was created on the main thread, so this runs there
                                // 1000 ms later. The check at the top of the method ends the poll
                                // if the fragment has been detached.
                                refresh(position);
                            }
                        }, 1000);
                    else {
                        // Reached once waited has counted up to adwait. With adwait 5, the calls
                        // made with waited 0 to 4 each post one more try, so the sixth call, about
                        // five seconds after the tap, lands here.
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        dialog.dismiss();
                        flash.setVisibility(View.INVISIBLE);
                        Intent fullscr = new Intent(getContext(), wallpaper_view.class);
                        fullscr.putExtra("position", position);
                        startActivity(fullscr);
                    }
                }
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.dismiss();
                flash.setVisibility(View.INVISIBLE);
                Intent fullscr = new Intent(getActivity(), wallpaper_view.class);
                fullscr.putExtra("position", position);
                startActivity(fullscr);
            }
        } else if (Start_screen.adtype.equals("admob")) {
            // Same flow as the branch above, but it checks ginterstitialAd and its isLoaded()
            // instead.
            if (Start_screen.ginterstitialAd != null && Start_screen.ads) {
                if (Start_screen.ginterstitialAd.isLoaded()) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    dialog.dismiss();
                    flash.setVisibility(View.INVISIBLE);
                    Intent fullscr = new Intent(getActivity(), wallpaper_view.class);
                    fullscr.putExtra("position", position);
                    startActivity(fullscr);
                    Start_screen.ginterstitialAd.show();
                } else {
                    if (Start_screen.ads && waited++ < Start_screen.adwait)
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refresh(position);
                            }
                        }, 1000);
                    else {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        dialog.dismiss();
                        flash.setVisibility(View.INVISIBLE);
                        Intent fullscr = new Intent(getContext(), wallpaper_view.class);
                        fullscr.putExtra("position", position);
                        startActivity(fullscr);
                    }
                }
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.dismiss();
                flash.setVisibility(View.INVISIBLE);
                Intent fullscr = new Intent(getActivity(), wallpaper_view.class);
                fullscr.putExtra("position", position);
                startActivity(fullscr);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Each pull starts a new load, which clears the list first. onPostExecute stops the
        // spinner.
        new LoadWallpapers().execute();
    }


    /**
     * Its parameters and result are unused; it works only through the shared list and the
     * fragment's views.
     */
    private class LoadWallpapers extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getActivity() must be non-null here, which holds because the task is started from
            // the attached fragment.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            dialog.show();
            flash.setVisibility(View.VISIBLE);
            // Cleared on the main thread before the request goes out, so a failed request leaves
            // the list empty.
            wallpaperList.clear();
        }

        @Override
        public String doInBackground(String... args) {
            String jsonstring = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // A POST with no body to a fixed URL whose query carries a fixed category id.
            HttpPost httpPost = new HttpPost("http://www.hdwallpapers10.com/hdgirly//api.php?cat_id=43");
            HttpResponse response = null;
            try {
                // A network failure is only logged: response stays null and the parsing below is
                // skipped.
                response = httpClient.execute(httpPost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null) {
                HttpEntity entity = response.getEntity();
                try {
                    jsonstring = EntityUtils.toString(entity).trim();
                    JSONObject jsonobject = new JSONObject(jsonstring);
                    // Expects a top-level object holding a MaterialWallpaper array, and appends
                    // each element's images string in server order. A JSONException partway
                    // through keeps the entries added before it.
                    JSONArray jarray = jsonobject.getJSONArray("MaterialWallpaper");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject object = jarray.getJSONObject(i);
                        String images = object.getString("images");
                        wallpaperList.add(images);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Releases the client's connections whether or not the request succeeded.
            httpClient.getConnectionManager().shutdown();
            // The result is unused; onPostExecute works from wallpaperList instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was left while loading: its activity and views are gone.
            if (getActivity() == null)
                return;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            dialog.dismiss();
            flash.setVisibility(View.INVISIBLE);
            recyclerview.setHasFixedSize(true);
            // Stops the pull-to-refresh spinner, including the one started by the post in
            // onCreateView.
            mSwipeRefreshLayout.setRefreshing(false);
            // Seeded with the current time, so each load gives a different order. The shuffle
            // comes before the adapter is set, and the viewer later indexes this same shuffled
            // list by the tapped position.
            Collections.shuffle(wallpaperList, new Random(System.currentTimeMillis()));
            // A new adapter over the shared list is created on every load.
            mAdapter = new wall_Adapter(getActivity(), wallpaperList);
            recyclerview.setAdapter(mAdapter);
        }
    }

}
