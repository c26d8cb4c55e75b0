/*
 * Checks the deleted-media and status screens against a fixed folder of six files: one each of
 * image, video, audio, PDF and other text, plus a file whose name marks it as cached and which the
 * grid must leave out. Each test launches the app fresh through Samples and opens pager position
 * 1, then acts on cells by index. The modification times set in files() fix which file sits at
 * each index. Intents that the grid starts are read back from Robolectric's queue and compared
 * with the expected content URIs and MIME types.
 */
package com.talvelor.whatsapp_retriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private File deleted, photo, clip, song, doc, other;

    @Before
    public void files() throws Exception {
        deleted = new File(Samples.storage(), "WhatsApp Deleted Messages");
        photo = Samples.image(new File(deleted, "photo.jpg"), Color.RED);
        photo.setLastModified(1000);
        other = Samples.write(new File(deleted, "notes.txt"), "text");
        other.setLastModified(2000);
        doc = Samples.write(new File(deleted, "doc.pdf"), "pdf");
        doc.setLastModified(3000);
        song = Samples.write(new File(deleted, "song.mp3"), "mp3");
        song.setLastModified(4000);
        clip = Samples.write(new File(deleted, "clip.mp4"), "mp4");
        clip.setLastModified(5000);
        Samples.write(new File(deleted, "x.cached Files"), "cache").setLastModified(6000);
        // Resets the shared tap count so that every test starts its ad cycle from the same point.
        Start_screen.increment = 1;
    }

    private View mediaScreen() {
        return Samples.screen(Samples.launch(), 1).getView();
    }

    private static Uri uriOf(File file) {
        // The content URI the grid's intents are expected to carry, under the external root of
        // this authority; the space in the folder name is encoded as %20.
        return Uri.parse("content://com.talvelor.whatsapp_retriver.provider/external/WhatsApp%20Deleted%20Messages/" + file.getName());
    }

    @Test
    public void gridShowsFilesNewestFirstWithTheirBadges() {
        RecyclerView grid = mediaScreen().findViewById(R.id.re);
        assertEquals(5, grid.getAdapter().getItemCount());
        // Row i lists the one badge that cell i must show: video for the clip, audio for the song,
        // pdf for the doc, other for notes.txt, and none for the photo.
        int[][] badges = {{R.id.imageView31}, {R.id.iim1}, {R.id.iim2}, {R.id.iim3}, {}};
        int[] all = {R.id.imageView31, R.id.iim1, R.id.iim2, R.id.iim3};
        for (int i = 0; i < badges.length; i++) {
            View cell = grid.getChildAt(i);
            for (int badge : all) {
                boolean shown = badges[i].length > 0 && badges[i][0] == badge;
                assertEquals("cell " + i, shown, cell.findViewById(badge).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void emptyTextShowsWhenTheFolderIsEmptyOrMissing() {
        // Empties the folder but keeps it, which is the first of the two empty cases.
        for (File file : deleted.listFiles()) {
            file.delete();
        }
        View screen = mediaScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_viewm).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.re).getVisibility());

        // Then removes the folder itself; a fresh launch must still show the empty text.
        deleted.delete();
        screen = Samples.screen(Samples.launch(), 1).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_viewm).getVisibility());
    }

    @Test
    public void tapOpensTheFile() {
        RecyclerView grid = mediaScreen().findViewById(R.id.re);
        // Index 2 is doc.pdf, so the view intent must carry its URI and the PDF type.
        grid.getChildAt(2).findViewById(R.id.imagem).performClick();
        Intent view = Samples.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uriOf(doc), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void shareSendsTheFile() {
        RecyclerView grid = mediaScreen().findViewById(R.id.re);
        // Index 1 is song.mp3; sharing wraps an ACTION_SEND in a chooser, so the file is read from
        // the inner intent.
        grid.getChildAt(1).findViewById(R.id.sharem).performClick();
        Intent chooser = Samples.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uriOf(song), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio/mpeg", send.getType());
    }

    @Test
    public void everyCounterthTapShowsTheInterstitialAndStillOpens() {
        RecyclerView grid = mediaScreen().findViewById(R.id.re);
        // With counter at 3, the first two taps log nothing to "ads" and the third logs once.
        // Every tap still opens the clip, and afterwards increment has wrapped back to 1.
        for (int tap = 1; tap <= Start_screen.counter; tap++) {
            assertTrue(ShadowLog.getLogsForTag("ads").isEmpty());
            grid.getChildAt(0).findViewById(R.id.imagem).performClick();
            assertEquals(uriOf(clip), Samples.started().getData());
        }
        assertEquals(1, ShadowLog.getLogsForTag("ads").size());
        assertEquals(1, Start_screen.increment);
    }

    @Test
    public void longPressAsksAndYesDeletesWhileNoKeeps() {
        RecyclerView grid = mediaScreen().findViewById(R.id.re);
        // Index 4 is photo.jpg, the oldest file; No must keep it on disk and in the list.
        grid.getChildAt(4).findViewById(R.id.imagem).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(photo.exists());
        assertEquals(5, grid.getAdapter().getItemCount());

        grid.getChildAt(4).findViewById(R.id.imagem).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that the deletion and list update triggered by Yes take effect
        // before the checks.
        Samples.idle();
        assertFalse(photo.exists());
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void rowClickStartsTheActionModeUntilItIsFinished() {
        mediaFragment screen = (mediaFragment) Samples.screen(Samples.launch(), 1);
        // Starting a row selection sets the static actionMode, and finishing that mode must clear
        // the field back to null.
        screen.onRowClicked(0);
        assertNotNull(mediaFragment.actionMode);
        mediaFragment.actionMode.finish();
        assertNull(mediaFragment.actionMode);
    }

    @Test
    public void statusScreenListsStatusesNewestFirstAndMakesTheSaverFolder() throws Exception {
        // The status screen reads Whatsapp/Media/.Statuses, with a lowercase a. The newer jpg must
        // come first without the video badge, and the mp4 second with it.
        File statuses = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        Samples.write(new File(statuses, "old.mp4"), "mp4").setLastModified(1000);
        Samples.image(new File(statuses, "new.jpg"), Color.BLUE).setLastModified(2000);
        RecyclerView grid = Samples.screen(Samples.launch(), 2).getView().findViewById(R.id.recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.imageView31).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.imageView31).getVisibility());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Status Saver").isDirectory());
    }
}
