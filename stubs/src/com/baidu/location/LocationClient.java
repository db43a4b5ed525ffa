// Stand-in for Baidu location (com.baidu.location), with no positioning behind it: start() reports the
// location given by the system properties baidu.lat / baidu.lng (default 26.06, 119.20), or a failed
// fix when baidu.fail=true, to the registered listeners on the main thread (again every scan span if
// that is 1000 ms or more) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = Boolean.getBoolean("baidu.fail")
                    ? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE)
                    : new BDLocation(Double.parseDouble(System.getProperty("baidu.lat", "26.06")),
                    Double.parseDouble(System.getProperty("baidu.lng", "119.20")));
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
