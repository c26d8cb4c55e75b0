/*
 * Runs the whole app once under Robolectric and prints each screen instead of asserting anything.
 * It puts sample files in the deleted-media and statuses folders, posts two WhatsApp
 * notifications, starts MediaServer, then launches through Start_screen and pages through every
 * title. For each page it waits until the list has an adapter, lets late loads land, and prints
 * the item count and one line for each cell on screen.
 */
package com.talvelor.whatsapp_retriver;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start, not a test: runs the app in Robolectric over a few sample files and the server
 * stand-in, and prints what each of the five screens shows. `mvn -B -q test -Dtest=AppStart`
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        Samples.startServer();
        File storage = Samples.storage();
        // Modification times 3000, 2000 and 1000 set the newest-first order photo, note, voice
        // that the media grid is expected to show.
        Samples.image(new File(storage, "WhatsApp Deleted Messages/photo.jpg"), 0xFF3F51B5).setLastModified(3000);
        Samples.write(new File(storage, "WhatsApp Deleted Messages/note.pdf"), "pdf").setLastModified(2000);
        Samples.write(new File(storage, "WhatsApp Deleted Messages/voice.mp3"), "mp3").setLastModified(1000);
        Samples.image(new File(storage, "Whatsapp/Media/.Statuses/status.jpg"), 0xFF009688);
        // The two posts are ten minutes apart, so the saved rows show different times and the
        // later one is listed first.
        Samples.post("com.whatsapp", "See you at eight", 1_700_000_000_000L);
        Samples.post("com.whatsapp", "Running late, sorry", 1_700_000_600_000L);

        MainActivity main = Samples.launch();
        for (int position = 0; position < MainActivity.titles.length; position++) {
            View view = Samples.screen(main, position).getView();
            // Only the media screen names its grid re; every other screen uses recyclerview.
            RecyclerView list = view.findViewById(position == 1 ? R.id.re : R.id.recyclerview);
            // Lists whose adapters are set after loading in the background, for example from
            // MediaServer, get one only after the looper has run for a while.
            Samples.waitFor(() -> list.getAdapter() != null);
            Samples.settle();
            System.out.println("== " + MainActivity.titles[position] + ": " + list.getAdapter().getItemCount() + " items");
            // When the deleted-media folder has no files the grid is hidden, so its empty text is
            // printed instead.
            if (position == 1 && list.getVisibility() != View.VISIBLE) {
                System.out.println("   " + ((TextView) view.findViewById(R.id.empty_viewm)).getText());
            }
            // getChildCount counts only the cells laid out on screen, so a long list prints fewer
            // lines than its item count.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("   " + describe(position, list.getChildAt(i)));
            }
        }
        System.out.println("Status Saver folder made: " + new File(storage, "Status Saver").isDirectory());
    }

    private static String describe(int position, View cell) {
        switch (position) {
            case 0:
                return ((TextView) cell.findViewById(R.id.demochat)).getText() + "  (" + ((TextView) cell.findViewById(R.id.mtime)).getText() + ")";
            case 1:
            case 2:
                // Badge ids are checked in order, and names[b] labels badges[b]; the first visible
                // badge gives the type, and a cell with no badge visible is reported as an image.
                int[] badges = {R.id.imageView31, R.id.iim1, R.id.iim2, R.id.iim3};
                String[] names = {"video", "audio", "pdf", "other"};
                for (int b = 0; b < badges.length; b++) {
                    if (cell.findViewById(badges[b]).getVisibility() == View.VISIBLE) {
                        return "a file with the " + names[b] + " badge";
                    }
                }
                return "an image";
            case 3:
                // The cell's adapter position indexes wallpaper_viewpager.wallpaperList, which the
                // screen must have filled by this point.
                return "wallpaper " + wallpaper_viewpager.wallpaperList.get(((RecyclerView) cell.getParent()).getChildAdapterPosition(cell));
            default:
                // Menu2.imges and Menu2.videos are parallel lists: the same index gives a
                // thumbnail and its video.
                int index = ((RecyclerView) cell.getParent()).getChildAdapterPosition(cell);
                return "thumbnail " + Menu2.imges.get(index) + " -> video " + Menu2.videos.get(index);
        }
    }
}
