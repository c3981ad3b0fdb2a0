// Stand-in for the Baidu location SDK's LocationClient (obfuscated as e_2): b(listener)=
// registerLocationListener, a(option)=setLocOption, c()=isStarted, d()=start, b()=requestLocation,
// e()=stop. The device fix is what the run or test sets with setFix; until then a request
// answers with TypeCriteriaException (no fix). Answers arrive on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class e_2 {
    private static volatile BDLocation fix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private b_2 listener;
    private LocationClientOption option;
    private boolean started;

    public e_2(Context context) {
    }

    public static void setFix(BDLocation location) {
        fix = location;
    }

    public void b(b_2 listener) {
        this.listener = listener;
    }

    public void a(LocationClientOption option) {
        this.option = option;
    }

    public boolean c() {
        return started;
    }

    public void d() {
        started = true;
    }

    public void b() {
        if (!started || listener == null) {
            return;
        }
        final BDLocation location = fix != null ? fix
                : new BDLocation(BDLocation.TypeCriteriaException, 0, 0, 0, null);
        final b_2 target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.a(location);
            }
        });
    }

    public void e() {
        started = false;
    }
}
