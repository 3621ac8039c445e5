package com.velsadex.doodledrawing.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.media.SNotifySounds;

/**
 * Registers a receiver for the system time tick for as long as the service exists; while the
 * notification setting is on, each tick plays the wind-bell sound.
 * ACTION_TIME_TICK is delivered only to receivers registered at runtime, not ones declared in the
 * manifest.
 */
public class MainService extends Service {
    private TimeTickReceiver timeTickReceiver;

    //监听系统时钟
    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                if (SConfigsBase.isNotificationOn()) SNotifySounds.play(SNotifySounds.SOUND_ID_WIND_BELL);
            }
        }
    }

    private void registerTimeTickReceiver() {
        // The receiver instance is kept in a field so the same object can be unregistered later.
        if (timeTickReceiver == null) timeTickReceiver = new MainService.TimeTickReceiver();
        IntentFilter ttickFilter = new IntentFilter();
        ttickFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, ttickFilter);
    }

    private void unregisterTimeTickReceiver() {
        // The null check makes a second unregister do nothing; unregisterReceiver throws for a
        // receiver that is not registered.
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Log.i("MainService", "MainService onCreate.");
        super.onCreate();

        SConfigsBase.load(this, getApplicationInfo().packageName);
        SNotifySounds.load(this);
        registerTimeTickReceiver();
    }

    @Override
    public void onDestroy() {
        Log.i("MainService", "MainService onDestroy.");
        super.onDestroy();

        unregisterTimeTickReceiver();

        SNotifySounds.release();
    }
}
