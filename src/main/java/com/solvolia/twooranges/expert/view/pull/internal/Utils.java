/*
 * Logs a warning under the PullToRefresh tag that names a deprecated attribute and the attribute
 * to use instead.
 */
package com.solvolia.twooranges.expert.view.pull.internal;

import com.solvolia.twooranges.expert.util.CLog;

public class Utils {
    static final String LOG_TAG = "PullToRefresh";

    static public void warnDeprecation(String depreacted, String replacement) {
        CLog.warn(LOG_TAG,"You're using the deprecated " +depreacted+ " attr, please switch over to " + replacement);
    }

}
