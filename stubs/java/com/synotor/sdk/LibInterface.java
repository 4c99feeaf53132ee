// Stand-in for the Synotor door-lock SDK's LibInterface (not served by any registry).
package com.synotor.sdk;

import android.os.Bundle;

public interface LibInterface {
    /** Result of LibDevModel.controlDevice, on the main thread: 0 is success (codes in ResolveUtils and ModelManager). */
    interface ManagerCallback {
        void setResult(int result, Bundle bundle);
    }
}
