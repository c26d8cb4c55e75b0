/*
 * Lists the files of one fixed folder under external storage and shows them newest first in a
 * two-column grid, drawn by media_adapter. If the folder has no matching entries, the grid is
 * hidden and a separate empty-state view is shown instead. Row clicks and long clicks both go to
 * enableActionMode, which starts a support action mode on the host activity. The static actionMode
 * field is shared by all instances of this fragment. It stays non-null while a mode is active, so
 * further clicks start no second mode, and ActionModeCallback sets it back to null when the mode
 * ends.
 */
package com.talvelor.whatsapp_retriver;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class mediaFragment extends Fragment implements media_adapter.ClickAdapterListener {
    private media_adapter adapter;
    LinearLayoutManager llm;
    RecyclerView mRecyclerView;
    DBHelper db;
    TextView emptyViewm;

    /**
     * One callback instance is reused for every mode this fragment starts; its onDestroyActionMode
     * is what clears the static actionMode.
     */
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    /**
     * Static, so it outlives any single fragment instance; null means no mode is active and the
     * next click may start one.
     */
    public static ActionMode actionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mediafragment, container, false);
        mRecyclerView = view.findViewById(R.id.re);
        emptyViewm = view.findViewById(R.id.empty_viewm);

        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Each cell of the two columns is one file from the folder, bound by media_adapter.
        mRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));

        String path = Environment.getExternalStorageDirectory().toString();
        // The folder is the external storage root plus a fixed folder name; if it does not exist,
        // getListFiles returns an empty list rather than failing.
        File directory = new File(path + "/WhatsApp Deleted Messages/");

        // The adapter keeps this list and removes entries from it when the user deletes a file.
        mRecyclerView.setAdapter(new media_adapter(getListFiles(directory), getContext()));
        // The folder is listed a second time here to choose which view is visible; this choice is
        // made only when the view is created.
        if (getListFiles(directory).isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            emptyViewm.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyViewm.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onRowClicked(int position) {
        // The position is passed along, but enableActionMode only checks whether a mode is already
        // running.
        enableActionMode(position);

    }

    @Override
    public void onRowLongClicked(int position) {
        enableActionMode(position);

    }


    private void media() {

        mRecyclerView.setAdapter(adapter);

    }

    /**
     * Returns a list that is never null: File.listFiles gives null for a missing path, a
     * non-directory or an I/O error, and that case ends as an empty list.
     */
    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The match is case-sensitive and on the exact suffix, so every other name,
                // including subfolders, is kept.
                return !name.endsWith(".cached Files");
            }
        });

        if (files != null) {
            inFiles.addAll(Arrays.asList(files));
            // newest first
            Collections.sort(inFiles, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    // Example: o1 modified at 1000 and o2 at 2000 gives diff 1000, the comparator
                    // returns 1, and o1 is sorted after the newer o2.
                    long diff = o2.lastModified() - o1.lastModified();
                    Log.d("complog", String.valueOf(diff));
                    // The long difference is reduced to its sign rather than cast to int, because
                    // a large gap between timestamps could lose its sign in a cast.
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

    private void enableActionMode(int position) {
        if (actionMode == null) {
            // requireNonNull throws if the fragment is not attached, and the cast needs the host
            // to be an AppCompatActivity.
            actionMode = ((AppCompatActivity) Objects.requireNonNull(getActivity()))
                    .startSupportActionMode(actionModeCallback);
        }
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true lets the mode start; no menu items are added to it.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any action item ends the mode, which leads to onDestroyActionMode.
            mode.finish();
            return true;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting the shared field lets the next row click start a new mode.
            actionMode = null;
        }
    }

}
