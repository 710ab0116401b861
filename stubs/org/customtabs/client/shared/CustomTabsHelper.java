// Stand-in for the Custom Tabs helper, written from the app's calls only.
// The lookup is handed on to androidx.browser, which does the same work.
package org.customtabs.client.shared;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

public class CustomTabsHelper {

    private CustomTabsHelper() {
    }

    /**
     * Returns the package of the default browser if it supports Custom Tabs, or null. With no
     * package list given, androidx.browser tests only the default browser.
     */
    public static String getPackageNameToUse(Context context) {
        // Skips other Custom Tabs browsers, which the real helper tries.
        return CustomTabsClient.getPackageName(context, null);
    }
}
