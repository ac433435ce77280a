// Stand-in for the MSA OAID SDK (com.bun.miitmdid, the device identifier service on Android
// phones in China), which is not available here. The "device" answers oaid; a test sets
// oaid = null to make the lookup fail the way an unsupported device does.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    /** The id this device answers; null = device not supported. */
    public static String oaid = UUID.randomUUID().toString();

    /** Returns 0 and answers the listener, or 1008612 (INIT_ERROR_DEVICE_NOSUPPORT). */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String id = oaid;
        if (id == null) {
            return 1008612;
        }
        listener.OnSupport(true, () -> id);
        return 0;
    }
}
