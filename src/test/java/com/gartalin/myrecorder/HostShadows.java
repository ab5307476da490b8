/*
 * Each nested class is picked up through @Implements. The four tab shadows declare no
 * @Implementation methods, so calls fall through to the framework code, and their superclasses
 * follow the TabActivity, ActivityGroup, Activity chain.
 */
package com.gartalin.myrecorder;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration, listed in robolectric.properties: Robolectric's own shadows fake the tab
 * classes (a detached TabHost whose tabs never start their activities), so these empty shadows put
 * the real Android tab code back; the sandbox-activity check has no system context here.
 */
public class HostShadows {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Named by string because the class is outside the public SDK.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Every intent is then treated as a plain activity launch.
            return false;
        }
    }
}
