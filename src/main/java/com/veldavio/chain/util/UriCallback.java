/*
 * Callback that hands a file Uri to whoever registered it.
 */
package com.veldavio.chain.util;

import android.net.Uri;

public interface UriCallback {
    void onUriReceived(Uri fileUri);
}
