/*
 * Shared helpers for the Robolectric tests: they lay out files under target, start MediaServer
 * over the wallpaper and video folders, post notifications to the collector, launch the app
 * through its launcher intent, and run the main looper. storage() must run before anything in a
 * test reads external storage. launch() must come before screen(), which reads the pager of the
 * MainActivity it is given. The waiting helpers sleep between looper runs so that work on other
 * threads can post its results.
 */
package com.talvelor.whatsapp_retriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.MediaServer;

/**
 * Sample files for the server stand-in, and the steps the tests and the start share: launching the
 * app, opening a screen, posting a notification and waiting for background work.
 */
class Samples {
    /**
     * The folders MediaServer serves; the paths are relative to the working directory, so they
     * land under the build's target folder.
     */
    static final File WALLPAPERS = new File("target/standin/wallpapers");
    static final File VIDEOS = new File("target/standin/videos");

    /**
     * Points external storage at one emptied folder for every test, as FileProvider keeps the
     * first root that it sees.
     */
    static File storage() throws IOException {
        File storage = new File("target/storage").getAbsoluteFile();
        if (storage.exists()) {
            try (Stream<Path> paths = Files.walk(storage.toPath())) {
                // Reverse path order deletes children before their parents, so each directory is
                // already empty when its own delete runs.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        return storage;
    }

    /** Writes the server's files and starts the server stand-in, once a JVM. */
    static void startServer() throws IOException {
        // Three wallpapers and two videos, each video with a thumbnail of the same base name.
        image(new File(WALLPAPERS, "blue.png"), Color.BLUE);
        image(new File(WALLPAPERS, "green.png"), Color.GREEN);
        image(new File(WALLPAPERS, "red.png"), Color.RED);
        for (String video : new String[]{"one", "two"}) {
            image(new File(VIDEOS, video + ".jpg"), Color.YELLOW);
            write(new File(VIDEOS, video + ".mp4"), video);
        }
        try {
            // A BindException means a server from an earlier test class is already running; the
            // files above were rewritten with the same content, so what it serves still matches.
            MediaServer.start(WALLPAPERS, VIDEOS);
        } catch (BindException alreadyServing) {
            // started by an earlier test class of this JVM, over the same folders
        }
    }

    static File image(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        // A 4 by 4 bitmap in one solid color; the bytes are always PNG, whatever extension the
        // file name has.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    /** Posts a notification of pkg with this text (none when null) to the collector. */
    static void post(String pkg, String text, long postTime) {
        Context context = RuntimeEnvironment.getApplication();
        // A null text leaves the notification without EXTRA_TEXT.
        Notification notification = new Notification.Builder(context, Application.channelId).setContentText(text).build();
        // Each call builds a new service and calls onNotificationPosted directly, with
        // notification id 1, no tag, and postTime as the time the collector formats.
        Robolectric.buildService(NotificationCollectorService.class).create().get().onNotificationPosted(
                new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, postTime));
    }

    /** Launches the app as the launcher does and follows Start_screen into MainActivity. */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity the launcher would open, so the test takes the same path as a real
        // start.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Start_screen start = Robolectric.buildActivity(Start_screen.class, launcher).setup().get();
        // Start_screen starts MainActivity in its onCreate; that intent is taken off the queue and
        // used to build MainActivity.
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The next activity that the app started, taken off the queue. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Pages MainActivity to the screen at position and returns its fragment. */
    static Fragment screen(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.pager);
        // false skips the smooth scroll, and the idle lets the pager's fragment transaction commit
        // before the lookup.
        pager.setCurrentItem(position, false);
        idle();
        // Finds the fragment by the tag FragmentPagerAdapter gives it, built from the pager id and
        // the position.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Runs the main looper, letting background work go on, until done holds or 10 s pass. */
    static void waitFor(BooleanSupplier done) {
        // 400 tries of about 25 ms each come to roughly 10 s.
        run(done, 400);
    }

    /** Runs the main looper for half a second more, so that late background work lands too. */
    static void settle() {
        // The condition never holds, so all 20 tries of 25 ms run, about half a second.
        run(() -> false, 20);
    }

    private static void run(BooleanSupplier done, int tries) {
        // done is checked before every round, so a condition that is already met ends the loop
        // without any sleep.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs the work posted during the final sleep before returning.
        idle();
    }

    static void idle() {
        // Runs the tasks that are due now on the main looper; tasks delayed into the future still
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
