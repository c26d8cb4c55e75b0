/*
 * Robolectric tests of two grids in MainActivity's pager: the wallpaper grid on page 3 and the
 * video grid on page 4. They check that the grids list what the served folders hold, the
 * no-network dialog, the wallpaper viewer's paging, saving and sharing, a failed download, and the
 * interstitial ad that a tap must pass through when Start_screen.increment equals
 * Start_screen.counter. Grids load asynchronously, so each test polls until cells exist, then taps
 * with synthetic touch events and reads back the intent that was started. wallpaperList, imges,
 * videos and the Start_screen fields are static, so tests reset or overwrite them instead of
 * relying on earlier state.
 */
package com.talvelor.whatsapp_retriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperVideoTest {
    /**
     * Folder in which the save test looks for app_name + "/Wallpaper".
     */
    private File storage;

    @Before
    public void server() throws Exception {
        Samples.startServer();
        storage = Samples.storage();
        // increment is static; starting every test at 1 keeps one test's taps from deciding
        // whether another test's tap goes through the ad path.
        Start_screen.increment = 1;
    }

    /**
     * Returns the grid only once it has an adapter and at least one bound cell, because the list
     * arrives from the network after the page is created.
     */
    private static RecyclerView loaded(Fragment screen) {
        RecyclerView grid = screen.getView().findViewById(R.id.recyclerview);
        Samples.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        Samples.settle();
        return grid;
    }

    /**
     * Sorts a copy so that the app's static list keeps its order, which the viewer pages through,
     * and so that only contents are compared.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    /** A finger down and up on the cell at position. */
    private static void tap(RecyclerView grid, int position) {
        // findViewByPosition gives null for a position that is not laid out, so only cells on
        // screen can be tapped.
        View cell = grid.getLayoutManager().findViewByPosition(position);
        // getX and getY are relative to the grid, which is the parent of the cell, so the centre
        // is in the grid's own coordinates; for example, a cell at x 200 with width 100 is tapped
        // at x 250.
        float x = cell.getX() + cell.getWidth() / 2f;
        float y = cell.getY() + cell.getHeight() / 2f;
        // Down at 0 ms and up at 10 ms make a short press, far below the long-press timeout, at
        // one point, so it reads as a click.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Samples.idle();
    }

    @Test
    public void wallpaperGridShowsEachServerImageOnceAndPullReloads() throws Exception {
        // Page 3 is the wallpaper grid, as the cast below confirms.
        Fragment screen = Samples.screen(Samples.launch(), 3);
        RecyclerView grid = loaded(screen);
        // Equal sorted lists mean that each served file appears exactly once, since a duplicate
        // would change the length.
        assertEquals(sorted(Arrays.asList(Samples.WALLPAPERS.list())), sorted(wallpaper_viewpager.wallpaperList));
        assertEquals(Samples.WALLPAPERS.list().length, grid.getAdapter().getItemCount());

        // An extra served image makes the reload observable. It is deleted in finally so that
        // later tests see the folder unchanged.
        File added = Samples.image(new File(Samples.WALLPAPERS, "white.png"), Color.WHITE);
        try {
            // The refresh installs a new adapter, so a change in adapter identity shows that the
            // reload has finished.
            RecyclerView.Adapter before = grid.getAdapter();
            ((wallpaper_viewpager) screen).onRefresh();
            Samples.waitFor(() -> grid.getAdapter() != before);
            assertEquals(sorted(Arrays.asList(Samples.WALLPAPERS.list())), sorted(wallpaper_viewpager.wallpaperList));
        } finally {
            added.delete();
        }
    }

    @Test
    public void noNetworkShowsDialogWhoseRetryLoads() {
        wallpaper_viewpager screen = (wallpaper_viewpager) Samples.screen(Samples.launch(), 3);
        loaded(screen);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline; the original network is kept so
        // that it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The list is emptied so that the retry's reload shows up as the list filling again.
        wallpaper_viewpager.wallpaperList.clear();
        screen.refresh_check();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your internet connection.", shadowOf(dialog).getMessage());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // The network is restored before Retry is clicked, so the retried load can reach the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Samples.waitFor(() -> !wallpaper_viewpager.wallpaperList.isEmpty());
        assertEquals(Samples.WALLPAPERS.list().length, wallpaper_viewpager.wallpaperList.size());
    }

    @Test
    public void tapOpensViewerThatPagesSavesSharesAndGoesBack() throws Exception {
        RecyclerView grid = loaded(Samples.screen(Samples.launch(), 3));
        // Tapping cell 1 must open the viewer on page 1.
        tap(grid, 1);
        Intent open = Samples.started();
        assertEquals(wallpaper_view.class.getName(), open.getComponent().getClassName());
        wallpaper_view viewer = Robolectric.buildActivity(wallpaper_view.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // Right moves from 1 to 2; then two Left clicks return to 0, so saving works on entry 0.
        viewer.findViewById(R.id.right).performClick();
        assertEquals(2, pager.getCurrentItem());
        viewer.findViewById(R.id.left).performClick();
        viewer.findViewById(R.id.left).performClick();
        assertEquals(0, pager.getCurrentItem());

        viewer.findViewById(R.id.save).performClick();
        Samples.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(storage, viewer.getString(R.string.app_name) + "/Wallpaper").listFiles();
        assertEquals(1, saved.length);
        // The saved file must be byte-for-byte the served file of entry 0, so saving writes the
        // download unchanged.
        byte[] served = Files.readAllBytes(new File(Samples.WALLPAPERS, wallpaper_viewpager.wallpaperList.get(0)).toPath());
        assertArrayEquals(served, Files.readAllBytes(saved[0].toPath()));

        viewer.findViewById(R.id.share).performClick();
        // Sharing finishes asynchronously; peek polls without consuming the intent, which
        // Samples.started then reads.
        Samples.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent share = Samples.started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a URI under the app's own content authority, not as a file path.
        assertEquals("com.talvelor.whatsapp_retriver.provider", uri.getAuthority());

        // With activity checks still off, the intent is recorded even though no WhatsApp app is
        // installed, and it must target the com.whatsapp package.
        viewer.findViewById(R.id.whatsapp).performClick();
        Samples.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals("com.whatsapp", Samples.started().getPackage());

        // With activity checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. The second click must therefore fall back to the Play Store
        // link, which the browser ResolveInfo makes resolvable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, browser);
        viewer.findViewById(R.id.whatsapp).performClick();
        Samples.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals(store.getData(), Samples.started().getData());

        // Back must start MainActivity and not just finish the viewer.
        viewer.findViewById(R.id.btn_back).performClick();
        assertEquals(MainActivity.class.getName(), Samples.started().getComponent().getClassName());
    }

    @Test
    public void failedDownloadIsNeitherSavedNorShared() {
        loaded(Samples.screen(Samples.launch(), 3));
        // Entry 0 is swapped for a name that the server lacks; the viewer is built without an
        // intent, and its share is expected to hit this entry.
        wallpaper_viewpager.wallpaperList.set(0, "missing.png");
        wallpaper_view viewer = Robolectric.buildActivity(wallpaper_view.class).setup().get();
        viewer.findViewById(R.id.share).performClick();
        // Waiting for either outcome makes a wrong one, a share that starts anyway, fail the
        // assertions instead of a timeout.
        Samples.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(viewer).peekNextStartedActivity() != null);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialThatNeverLoadsIsWaitedForTenSecondsOnEitherGrid() {
        MainActivity main = Samples.launch();
        // Nothing calls loadAd on this ad, so isLoaded stays false and the tap must wait for an ad
        // that never loads.
        Start_screen.ginterstitialAd = new com.google.android.gms.ads.InterstitialAd(main);
        int[] screens = {3, 4};
        for (int screen : screens) {
            RecyclerView grid = loaded(Samples.screen(main, screen));
            // Setting increment to counter sends the next tap through the ad path.
            Start_screen.increment = Start_screen.counter;
            tap(grid, 0);
            // Nothing has started after 9 seconds, but the target has started after 11, so the
            // wait gives up between 9 and 11 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertNull(Samples.started());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(screen == 3 ? wallpaper_view.class.getName() : videoplay.class.getName(), Samples.started().getComponent().getClassName());
        }
        // The ad's show() logs under the tag "ads", so an empty log proves that no ad was shown.
        assertTrue(ShadowLog.getLogsForTag("ads").isEmpty());
    }

    @Test
    public void leavingWhileAGridLoadsOrWaitsForTheInterstitialIsSafe() {
        // The activity is destroyed while the grids are still loading; the waits show that both
        // loads still complete afterwards.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(3, false);
        main.destroy();
        Samples.waitFor(() -> !wallpaper_viewpager.wallpaperList.isEmpty() && !Menu2.imges.isEmpty());
        Samples.settle();

        main = Robolectric.buildActivity(MainActivity.class).setup();
        // This part has no assertion: it passes if the work that runs in the two seconds after
        // destroying the activity, during the ad wait, throws nothing.
        Start_screen.ginterstitialAd = new com.google.android.gms.ads.InterstitialAd(main.get());
        RecyclerView grid = loaded(Samples.screen(main.get(), 3));
        Start_screen.increment = Start_screen.counter;
        tap(grid, 0);
        main.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void counterthTapOnEitherGridGoesThroughTheInterstitial() {
        MainActivity main = Samples.launch();
        RecyclerView wallpapers = loaded(Samples.screen(main, 3));
        // This test does not set ginterstitialAd, so the tap uses whatever ad the app set up, and
        // it must show: one log entry, then increment reset to 1.
        Start_screen.increment = Start_screen.counter;
        tap(wallpapers, 0);
        Samples.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(wallpaper_view.class.getName(), Samples.started().getComponent().getClassName());
        assertEquals(1, ShadowLog.getLogsForTag("ads").size());
        assertEquals(1, Start_screen.increment);

        RecyclerView videos = loaded(Samples.screen(main, 4));
        // Set again because the ad on the wallpaper grid put increment back to 1.
        Start_screen.increment = Start_screen.counter;
        tap(videos, 0);
        Samples.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(videoplay.class.getName(), Samples.started().getComponent().getClassName());
        assertEquals(2, ShadowLog.getLogsForTag("ads").size());
    }

    @Test
    public void videoGridShowsEachServerVideoOnceAndTapPlaysIt() {
        RecyclerView grid = loaded(Samples.screen(Samples.launch(), 4));
        // Two cells, one for each .mp4 in the served video folder.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("http://videos.example/addmob_admin/files/one.jpg", "http://videos.example/addmob_admin/files/two.jpg"), sorted(Menu2.imges));
        tap(grid, 1);
        Intent open = Samples.started();
        assertEquals(videoplay.class.getName(), open.getComponent().getClassName());
        // The video for cell 1 is its thumbnail URL with .jpg replaced by .mp4, the pairing the
        // server lists.
        String video = Menu2.videos.get(1);
        assertEquals(Menu2.imges.get(1).replace(".jpg", ".mp4"), video);

        VideoView player = Robolectric.buildActivity(videoplay.class, open).setup().get().findViewById(R.id.video);
        // The player must be given that URL and be started, not merely prepared.
        assertEquals(video, ((ShadowVideoView) shadowOf(player)).getVideoURIString());
        assertEquals(ShadowVideoView.START, ((ShadowVideoView) shadowOf(player)).getCurrentVideoState());
    }
}
