// Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly.crashreport.CrashReport). The real SDK
// installs a JVM-wide crash handler and uploads crash reports to Tencent's outside service, which
// can't be had here; this one does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
