/*
 * Makes sure a "Status Saver" folder exists in external storage. It then lists every entry of a
 * second, fixed hidden folder newest first in a two-column grid drawn by media_adapter. Listing
 * goes through getListFiles, which applies no name filter and returns an empty list when the
 * folder cannot be read.
 */
package com.talvelor.whatsapp_retriver;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class status extends Fragment {
    RecyclerView recyclerView;
    LinearLayoutManager llm;
    /**
     * Relative path appended to the external storage root in onCreateView.
     */
    public final String WHATSAPP_DIR_LOCATION = "/Whatsapp/Media/.Statuses";
    /**
     * Permission constant
     */
    static final int REQUEST_PERMISSION_KEY = 1;
    /**
     * Path to save image
     */
    public static String pathToSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_status, container, false);


        // Built from the external storage root plus File.separator, so it is an absolute path.
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Status Saver/");

        if (!f.exists()) {
            // mkdirs also creates any missing parent folders; its result is not checked, so a
            // failure here does not stop the listing.
            f.mkdirs();
        }
        recyclerView = view.findViewById(R.id.recyclerview);
        llm = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        String path = Environment.getExternalStorageDirectory().toString();
        // A missing or unreadable folder gives an empty grid; this fragment has no separate
        // empty-state view.
        recyclerView.setAdapter(new media_adapter(getListFiles(new File(path + WHATSAPP_DIR_LOCATION)), getContext()));
        return view;
    }

    /**
     * Unlike the listing in mediaFragment, no name filter is applied here, so every entry,
     * including subfolders, is returned.
     */
    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        if (files != null) {
            inFiles.addAll(Arrays.asList(files));
            // newest first
            Collections.sort(inFiles, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    // Newer files sort first: o1 at 1000 and o2 at 2000 give diff 1000, so the
                    // comparator returns 1 and o1 goes after o2.
                    long diff = o2.lastModified() - o1.lastModified();
                    Log.d("complog", String.valueOf(diff));
                    if (diff > 0) {
                        return 1;
                    } else if (diff < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }

            });
        }
        return inFiles;
    }
}
