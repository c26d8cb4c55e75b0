/*
 * On every start, checks whether NotificationCollectorService is among the running services. When
 * it is not, it disables and then re-enables that component so the system binds the listener
 * again. The service returns START_STICKY on both paths, so the system restarts it after killing
 * it. It offers no binding.
 */
package com.talvelor.whatsapp_retriver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

/**
 * Keeps NotificationCollectorService bound: when the collector is not running, turning its
 * component off and on makes the system bind it again.
 */
public class NotificationCollectorMonitorService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ComponentName collector = new ComponentName(this, NotificationCollectorService.class);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so no limit can drop the collector
        // from the list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (collector.equals(service.service)) {
                return START_STICKY;
            }
        }
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(collector, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // The disable comes first so that the enable is a real change of state. DONT_KILL_APP
        // keeps the app's process alive through both calls.
        pm.setComponentEnabledSetting(collector, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
