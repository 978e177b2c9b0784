// Stand-in for the OkGo library (served by no registry): the app only initialises it.
package com.lzy.okgo;

import android.app.Application;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application application) {
        return this;
    }
}
