// Stand-in for LitePal (org.litepal.LitePal): keeps the context it is initialized with.
package org.litepal;

import android.content.Context;

public final class LitePal {

    private static Context context;

    private LitePal() {
    }

    public static void initialize(Context ctx) {
        context = ctx;
    }
}
