/*
 * Fragment with a pull-to-refresh list of video thumbnails fetched from a server; tapping a row
 * opens videoplay, sometimes after an interstitial ad. LoadVideos blocks touches and shows the
 * progress HUD, fills the static videos and imges lists in the background, then shuffles both with
 * one seed and hands imges to a VideoAdapter. Taps are counted in Start_screen.increment; when it
 * reaches Start_screen.counter, refresh polls once a second for the ad picked by
 * Start_screen.adtype, for at most Start_screen.adwait tries, before opening the video. videoplay
 * receives only the row index.
 */
package com.talvelor.whatsapp_retriver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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

public class Menu2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView.Adapter mAdapter;
    RecyclerView recyclerview;
    /**
     * Uncancellable HUD shown during loads and ad waits; only the code's own dismiss calls hide
     * it.
     */
    KProgressHUD dialog;
    /**
     * Overlay shown and hidden together with the HUD.
     */
    ImageView flash;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /** Seconds waited for the interstitial since the tap that needs it. */
    int waited;
    /**
     * Static and shared across instances; cleared at the start of every load, and index i in both
     * lists refers to the same entry.
     */
    public static ArrayList<String> videos = new ArrayList<>();
    public static ArrayList<String> imges = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_menu_1, container, false);
        dialog = KProgressHUD.create(getContext())
                .setLabel("Please wait")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        flash = rootView.findViewById(R.id.flash);
        recyclerview = rootView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.black1,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Row taps go through this listener. Each path either opens videoplay right away or starts
        // an ad wait.
        recyclerview.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerview, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (Start_screen.ads) {
                    // Example: with counter 3 and increment at 1, the first two taps open directly
                    // and raise increment to 2 and then 3. The third tap matches, resets increment
                    // to 1 and waits for the ad.
                    if (Start_screen.counter == Start_screen.increment) {
                        // Blocking touches stops further taps during the wait; refresh clears the
                        // flag on each path that opens the video.
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        dialog.show();
                        flash.setVisibility(View.VISIBLE);
                        Start_screen.increment = 1;
                        // Resetting the counter gives each ad wait the full adwait tries.
                        waited = 0;
                        refresh(position);
                    } else {
                        Start_screen.increment++;
                        Intent i = new Intent(getActivity(), videoplay.class);
                        i.putExtra("position", position);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(getActivity(), videoplay.class);
                    i.putExtra("position", position);
                    startActivity(i);
                }
            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // Either starts LoadVideos or shows the retry dialog.
        refresh_check();


        // Show the refresh indicator once the layout is attached; refresh_check has started the
        // load, and a second one would fill the list twice
        mSwipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(true);
                        }

                    }
                });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void refresh_check() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection. Retry runs the check again, so the dialog
        // keeps coming back until a network exists, and setCancelable(false) leaves Retry as the
        // only way out.
        if (connectivityManager.getActiveNetworkInfo() == null) {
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


            new LoadVideos().execute();
        }
    }

    /**
     * Runs after a tap that is due an ad. It opens videoplay at once when the ad is loaded,
     * starting the activity and then showing the ad. While the ad is not loaded and tries remain,
     * it calls itself again a second later. Otherwise it opens the video without the ad. Each path
     * that opens the video first clears FLAG_NOT_TOUCHABLE, dismisses the HUD and hides flash.
     */
    public void refresh(final int position) {
        // A poll that comes after the screen was left ends here.
        if (getActivity() == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no network, the Retry button repeats this call for the same row.
        if (connectivityManager.getActiveNetworkInfo() == null) {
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

        } else {
            if (Start_screen.adtype.equals("facebook")) {


                // A missing ad object or ads turned off sends this branch straight to the video.
                if (Start_screen.interstitialAd != null && Start_screen.ads) {
                    if (Start_screen.interstitialAd.isAdLoaded()) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        dialog.dismiss();
                        flash.setVisibility(View.INVISIBLE);
                        Intent i = new Intent(getActivity(), videoplay.class);
                        i.putExtra("position", position);
                        startActivity(i);
                        Start_screen.interstitialAd.show();
                    } else {
                        // The video opens without an ad once it has not loaded in adwait seconds.
                        if (Start_screen.ads && waited++ < Start_screen.adwait) {
                            // waited is compared before it is increased. With adwait 5, the checks
                            // see 0 to 4, giving five one-second retries, and the sixth call opens
                            // the video without the ad. The Handler is bound to the calling
                            // thread's looper, which is the UI thread here.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    refresh(position);
                                }
                            }, 1000);
                        } else {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            dialog.dismiss();
                            flash.setVisibility(View.INVISIBLE);

                            Intent i = new Intent(getContext(), videoplay.class);
                            i.putExtra("position", position);
                            startActivity(i);
                        }

                    }
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    dialog.dismiss();
                    flash.setVisibility(View.INVISIBLE);
                    Intent i = new Intent(getActivity(), videoplay.class);
                    i.putExtra("position", position);
                    startActivity(i);
                }
            } else if (Start_screen.adtype.equals("admob")) {



                // The null check comes before the ads check, so a missing ad object opens the
                // video directly whatever ads is set to.
                if (Start_screen.ginterstitialAd != null) {
                    if (Start_screen.ads) {
                        if (Start_screen.ginterstitialAd.isLoaded()) {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            dialog.dismiss();
                            flash.setVisibility(View.INVISIBLE);
                            Intent i = new Intent(getActivity(), videoplay.class);
                            i.putExtra("position", position);
                            startActivity(i);
                            Start_screen.ginterstitialAd.show();
                        } else {
                            // Same counting as the other branch: adwait retries one second apart,
                            // then the video opens without the ad.
                            if (Start_screen.ads && waited++ < Start_screen.adwait) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        refresh(position);

                                    }
                                }, 1000);
                            } else {
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                dialog.dismiss();
                                flash.setVisibility(View.INVISIBLE);

                                Intent i = new Intent(getContext(), videoplay.class);
                                i.putExtra("position", position);
                                startActivity(i);
                            }

                        }


                    } else {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        dialog.dismiss();
                        flash.setVisibility(View.INVISIBLE);
                        Intent i = new Intent(getActivity(), videoplay.class);
                        i.putExtra("position", position);
                        startActivity(i);
                    }

                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    dialog.dismiss();
                    flash.setVisibility(View.INVISIBLE);
                    Intent i = new Intent(getActivity(), videoplay.class);
                    i.putExtra("position", position);
                    startActivity(i);
                }


            }
        }
    }

    /**
     * A swipe starts a new load straight away, with no connectivity check; onPreExecute empties
     * both lists first.
     */
    @Override
    public void onRefresh() {


        new LoadVideos().execute();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * Results pass through the static lists, not the returned String.
     */
    private class LoadVideos extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Touches stay blocked and the HUD stays up until onPostExecute clears them.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            dialog.show();
            flash.setVisibility(View.VISIBLE);
            videos.clear();
            imges.clear();

        }


        @Override
        public String doInBackground(String... params) {
            // The POST has no body. An IO failure leaves httpResponse null, so the lists stay
            // empty and an empty list is shown.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("http://videos.example/addmob_admin/video.php");
            HttpResponse httpResponse = null;
            try {
                httpResponse = httpClient.execute(httpPost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpResponse != null) {
                HttpEntity httpEntity = httpResponse.getEntity();
                try {
                    // The response must be a JSON object whose "data" array holds objects with
                    // "vid" and "img" strings. Both are read before either is added, so a missing
                    // key stops the loop without leaving the lists at different lengths; entries
                    // added before the failure are kept.
                    String responseBody = EntityUtils.toString(httpEntity).trim();
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0;i<array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String vid = object.getString("vid");
                        String img = object.getString("img");
                        videos.add(vid);
                        imges.add(img);
                    }
                }
                catch (IOException io)
                {
                    io.printStackTrace();
                }
                catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            // Runs on every path, including failures, and releases the client's connections.
            httpClient.getConnectionManager().shutdown();

            return null;

        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            // The screen was left while loading: its activity and views are gone.
            if (getActivity() == null) {
                return;
            }

            // Undoes the touch block and HUD set up in onPreExecute.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            dialog.dismiss();
            flash.setVisibility(View.INVISIBLE);

            recyclerview.setHasFixedSize(true);
            mSwipeRefreshLayout.setRefreshing(false);
            // One seed for both, so each thumbnail stays at the index of its video.
            long seed = System.currentTimeMillis();
            Collections.shuffle(imges, new Random(seed));
            // Equal seeds give the same swap sequence only because both lists have the same
            // length.
            Collections.shuffle(videos, new Random(seed));
            // The adapter receives only the thumbnails; a row's position is also the index of its
            // video in videos.
            mAdapter = new VideoAdapter(getActivity(), imges);
            recyclerview.setAdapter(mAdapter);
        }


    }
}
