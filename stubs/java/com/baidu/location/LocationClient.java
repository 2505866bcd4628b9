// Stand-in for the Baidu location SDK (a device): reports the fix a run sets with setFix to the listeners of
// every started client; no fix by default, so nothing is reported. Reports are posted on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation fix;
    private static final List<LocationClient> startedClients = new ArrayList<LocationClient>();

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    /**
     * The context is ignored.
     */
    public LocationClient(Context context) {
    }

    /** Sets the position the device reports (null: none). Started clients report it at once. */
    public static void setFix(BDLocation location) {
        fix = location;
        for (LocationClient client : new ArrayList<LocationClient>(startedClients)) {
            client.report();
        }
    }

    /** A new device for the next run: no fix, no started clients. */
    public static void reset() {
        fix = null;
        startedClients.clear();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The option is kept but never read, so scan span and the address flag change nothing here.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        if (!startedClients.contains(this)) {
            startedClients.add(this);
        }
        report();
    }

    public void stop() {
        started = false;
        startedClients.remove(this);
    }

    private void report() {
        final BDLocation location = fix;
        if (location == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
