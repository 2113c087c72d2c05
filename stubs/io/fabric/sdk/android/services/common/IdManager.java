// Stand-in for Fabric's IdManager, which is not served here: the launch screen creates one for
// Fabric from the app's package name and its kits, and reads nothing back.
package io.fabric.sdk.android.services.common;

import android.content.Context;

import io.fabric.sdk.android.Kit;

import java.util.Collection;

public class IdManager {
    final String appIdentifier;
    final String installId;
    final Collection<Kit> kits;

    public IdManager(Context context, String appIdentifier, String installId, Collection<Kit> kits) {
        this.appIdentifier = appIdentifier;
        this.installId = installId;
        this.kits = kits;
    }
}
