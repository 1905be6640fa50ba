// Stand-in for Fabric (io.fabric.sdk.android), the crash reporting service's entry point: with()
// gives the single instance so the app starts; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import java.util.Objects;

public final class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        Objects.requireNonNull(context, "Context must not be null.");
        if (instance == null) instance = new Fabric();
        return instance;
    }
}
