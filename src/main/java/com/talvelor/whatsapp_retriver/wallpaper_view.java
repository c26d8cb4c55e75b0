/*
 * Shows the wallpaper list in a swipeable pager, opened at the grid index given in the "position"
 * extra, and lets the user save, share or send the current wallpaper. The save, share and send
 * buttons each set action and start a SaveImage task for the current page. The task downloads the
 * image into a folder on external storage, then onPostExecute reads action and imgFile and either
 * shows a toast or launches a send intent with a content URI from the app's FileProvider. Image
 * names are read from wallpaper_viewpager.wallpaperList, so that list must be filled before this
 * screen opens. While a download runs, the window ignores touches and a progress HUD and flash
 * view are shown.
 */
package com.talvelor.whatsapp_retriver;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class wallpaper_view extends AppCompatActivity {
    ViewPager viewpager;
    ImageView right, left, save, whatsapp, btn_back, flash;
    ImageView share;
    /**
     * Target of the latest download: written in doInBackground and turned into a content URI in
     * onPostExecute.
     */
    File imgFile;
    KProgressHUD dialog;
    String stringUrl;
    ProgressBar prog;
    /**
     * Pending operation for the next finished download: 1 shows a toast, 2 sends to any handler, 3
     * sends to one fixed package. Each button sets it just before starting a task, and only
     * onPostExecute reads it.
     */
    int action;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_view);
        // Built once and reused by every SaveImage run. It is not cancellable, so it stays up
        // until onPostExecute dismisses it.
        dialog = KProgressHUD.create(this)
                .setLabel("Please wait")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // Grid index from the caller, or the first page when the extra is absent. It is applied
        // only after the adapter is set at the end of onCreate.
        position = getIntent().getIntExtra("position", 0);

        flash = findViewById(R.id.flash);
        viewpager = findViewById(R.id.pager);
        save = findViewById(R.id.save);
        share = findViewById(R.id.share);
        prog = findViewById(R.id.prog);
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        whatsapp = findViewById(R.id.whatsapp);
        btn_back = findViewById(R.id.btn_back);
        TextView txt = findViewById(R.id.txt);
        txt.setText("Wallpapers");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // ViewPager clamps the requested item to its page range, so left on the first page
                // or right on the last page leaves the pager where it is.
                viewpager.setCurrentItem(viewpager.getCurrentItem() - 1, true);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action = 1;
                new SaveImage().execute(viewpager.getCurrentItem());
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action = 2;
                new SaveImage().execute(viewpager.getCurrentItem());
            }
        });
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action = 3;
                new SaveImage().execute(viewpager.getCurrentItem());
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity as a new launch; this screen is not finished here.
                Intent intent = new Intent(wallpaper_view.this, MainActivity.class);
                startActivity(intent);
            }
        });
        // Only warns when offline and does not block. The pager setup below runs whether or not
        // the device is online.
        refresh_check();
        viewpager.setAdapter(new CustomPagerAdapter(wallpaper_view.this, wallpaper_viewpager.wallpaperList));
        viewpager.setCurrentItem(position);
    }


    /**
     * Shows a non-cancellable Retry dialog when there is no active network or it is not connected.
     * Retry calls this method again, which raises a fresh dialog if the device is still offline
     * and does nothing once it is connected.
     */
    public void refresh_check() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Please check your internet connection.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            refresh_check();
                        }
                    })
                    .show();
            alertDialog.setCancelable(false);
        }
    }


    private class SaveImage extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The window ignores touches until onPostExecute clears this flag, so another button
            // press cannot start a second download while this one runs.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            dialog.show();
            flash.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Integer... positions) {
            // Joins a fixed base URL with the list entry at the requested page index. The index
            // must still be valid in wallpaperList when this runs.
            stringUrl = "http://www.hdwallpapers10.com/hdgirly/upload/" + wallpaper_viewpager.wallpaperList.get(positions[0]);
            try {
                URL url = new URL(stringUrl);
                //create the new connection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                //set up some things on the connection
                urlConnection.setRequestMethod("GET");
                // No request body: output on would turn this GET into a POST.
                urlConnection.setDoOutput(false);
                urlConnection.connect();
                // Images are saved under external storage in a folder named after the app, in a
                // Wallpaper subfolder.
                File wallpaperDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getString(R.string.app_name) + "/Wallpaper");
                // Takes the part after the last slash, so an entry "a/b.jpg" gives "b.jpg". With
                // no slash, lastIndexOf returns -1, the start index is 0 and the whole entry is
                // kept.
                String img = stringUrl.substring(stringUrl.lastIndexOf('/') + 1, stringUrl.length());
                //create a new file, specifying the path, and the filename which we want to save the file as.
                imgFile = new File(wallpaperDir, "IMG" + System.currentTimeMillis() / 100 + img);
                if (!wallpaperDir.exists()) {
                    // mkdirs creates both the app folder and its Wallpaper subfolder in one call.
                    wallpaperDir.mkdirs();
                    imgFile.createNewFile();
                }

                //this will be used to write the downloaded data into the file we created
                InputStream input = urlConnection.getInputStream();
                FileOutputStream output = new FileOutputStream(imgFile);
                // Copies the response body in chunks of up to 2024 bytes. read returns -1 at the
                // end of the stream, which ends the loop.
                byte[] buffer = new byte[2024];
                int bufferLength = 0; //used to store a temporary size of the buffer
                while ((bufferLength = input.read(buffer)) > 0) {
                    output.write(buffer, 0, bufferLength);
                }
                //clean up
                output.close();
                input.close();
                urlConnection.disconnect();
            } catch (final IOException e) {
                e.printStackTrace();
                // Nothing was saved, so nothing is toasted as saved or sent.
                return "Download failed";
            }
            return "saved";
        }


        @Override
        protected void onPostExecute(String s) {
            // Undoes each onPreExecute step, whether the download succeeded or failed, before the
            // result is handled.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            dialog.dismiss();
            flash.setVisibility(View.INVISIBLE);
            // Any result other than "saved" is the error text from doInBackground and is shown as
            // it is.
            if (!s.equals("saved")) {
                Toast.makeText(wallpaper_view.this, s, Toast.LENGTH_SHORT).show();
                return;
            }
            // The app's own FileProvider, as in media_adapter. imgFile is the file most recently
            // assigned in doInBackground.
            Uri uri = FileProvider.getUriForFile(wallpaper_view.this, getPackageName() + ".provider", imgFile);
            if (action == 1) {
                // Save only confirms with the result text, because the file is already written.
                Toast.makeText(wallpaper_view.this, s, Toast.LENGTH_SHORT).show();
            } else if (action == 2) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Started directly rather than through a chooser, so the system picks or prompts
                // for the app that receives EXTRA_STREAM.
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(share);
            } else if (action == 3) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Restricting the package limits the send to that one app. If that app is missing,
                // startActivity throws ActivityNotFoundException, which is handled below.
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    // WhatsApp is not installed: open its store page
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
                }
            }
        }
    }
}
