/*
 * Follows the message path end to end: notifications go through NotificationCollectorService into
 * DBHelper, the monitor service toggles the collector's component, and the messages screen lists,
 * selects and deletes rows. Each check reads the database through a fresh DBHelper. Posts are
 * given increasing times so the newest-first order is known in advance.
 */
package com.talvelor.whatsapp_retriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private List<ChatModel> saved() {
        // Reads straight from the database, so these checks do not depend on what the screen
        // shows.
        return new DBHelper(RuntimeEnvironment.getApplication()).getAllMessages();
    }

    private RecyclerView messagesScreen() {
        return Samples.screen(Samples.launch(), 0).getView().findViewById(R.id.recyclerview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void collectorSavesWhatsAppTextWithItsTime() {
        Samples.post("com.whatsapp", "hello", 0);
        List<ChatModel> saved = saved();
        assertEquals(1, saved.size());
        assertEquals("hello", saved.get(0).getMessage());
        // The expected time uses the collector's pattern and the default locale and zone, so the
        // check holds on any machine.
        assertEquals(new SimpleDateFormat("dd MMM yyyy, HH:mm").format(new Date(0)), saved.get(0).getMtime());
    }

    @Test
    public void collectorLeavesOtherPackagesAndTextlessNotificationsAlone() {
        Samples.post("com.other", "not kept", 0);
        // A null text leaves EXTRA_TEXT unset, which the collector skips just as it skips the
        // other package.
        Samples.post("com.whatsapp", null, 0);
        assertEquals(Collections.emptyList(), saved());
    }

    @Test
    public void monitorRebindsTheCollectorOnlyWhenItIsNotRunning() {
        ComponentName collector = new ComponentName(RuntimeEnvironment.getApplication(), NotificationCollectorService.class);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = collector;
        // With the collector listed as running, the monitor must leave the component untouched at
        // DEFAULT.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        NotificationCollectorMonitorService monitor = Robolectric.buildService(NotificationCollectorMonitorService.class).create().get();
        assertEquals(Service.START_STICKY, monitor.onStartCommand(null, 0, 1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(collector));

        // With no running services, the disable and enable leave the state at ENABLED, which shows
        // the toggle ran.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        assertEquals(Service.START_STICKY, monitor.onStartCommand(null, 0, 2));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(collector));
    }

    @Test
    public void screenListsMessagesNewestFirstAndTapSelectsRow() {
        // The second post is inserted later, gets the higher id and so appears in the first row.
        Samples.post("com.whatsapp", "first", 1_000_000);
        Samples.post("com.whatsapp", "second", 2_000_000);
        RecyclerView list = messagesScreen();
        assertEquals(2, list.getChildCount());
        assertEquals("second", text(list.getChildAt(0), R.id.demochat));
        assertEquals(saved().get(0).getMtime(), text(list.getChildAt(0), R.id.mtime));
        assertEquals("first", text(list.getChildAt(1), R.id.demochat));

        // Tapping the second row must set its background to selected_color.
        list.getChildAt(1).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.selected_color),
                ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void longPressAsksAndYesDeletesWhileNoKeeps() {
        Samples.post("com.whatsapp", "keep me", 1_000_000);
        Samples.post("com.whatsapp", "delete me", 2_000_000);
        RecyclerView list = messagesScreen();

        // Row 1 is "keep me"; choosing No must leave both the list and the database at two rows.
        list.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Samples.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, saved().size());

        // Row 0 is "delete me"; choosing Yes must remove it from the list and the database,
        // leaving "keep me" on top.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Samples.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("keep me", text(list.getChildAt(0), R.id.demochat));
        assertEquals(1, saved().size());
        assertEquals("keep me", saved().get(0).getMessage());
    }
}
