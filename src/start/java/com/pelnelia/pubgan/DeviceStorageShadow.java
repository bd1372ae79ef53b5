package com.pelnelia.pubgan;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The device's shared storage for runs and tests: as on a device, a public directory is a path
 * below the storage even when it starts with "/" (Robolectric's own would put it at the host's
 * root). The storage is new for each test.
 */
@Implements(Environment.class)
public class DeviceStorageShadow extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(ShadowEnvironment.getExternalStoragePublicDirectory((String) null), type);
    }
}
