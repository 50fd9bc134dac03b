// Host-side stand-in for Google Play services' Cast module, which a device loads from Play services
// and this host does not have.
package com.obmera.standin;

import android.content.Context;
import com.google.android.gms.cast.framework.CastContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** No Cast module on this host: there is no shared cast context to give. */
@Implements(CastContext.class)
public class ShadowCastContext {

    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        return null;
    }
}
