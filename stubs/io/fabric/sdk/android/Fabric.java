// Stand-in for Fabric's Fabric, which is not served here. The launch screen builds one from its
// kits and sets it as the shared instance; this one only records the kits and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.os.Handler;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.PriorityThreadPoolExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Fabric {
    static volatile Fabric singleton;

    final Map<Class<? extends Kit>, Kit> kits;

    public Fabric(Context context, Map<Class<? extends Kit>, Kit> kits, PriorityThreadPoolExecutor executor,
            Handler mainHandler, DefaultLogger logger, boolean debuggable, InitializationCallback callback,
            IdManager idManager) {
        this.kits = kits;
    }

    /** The kits by their class; a later kit of the same class replaces an earlier one. */
    public static Map<Class<? extends Kit>, Kit> getKitMap(Collection<? extends Kit> kits) {
        Map<Class<? extends Kit>, Kit> map = new HashMap<>();
        for (Kit kit : kits) {
            map.put(kit.getClass(), kit);
        }
        return map;
    }

    public static void setFabric(Fabric fabric) {
        singleton = fabric;
    }
}
