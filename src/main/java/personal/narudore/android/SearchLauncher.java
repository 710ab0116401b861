/*
 * Opens URLs in a Custom Tab, including web and image search URLs built from a query. An optional
 * toolbar color resource, stored statically, applies to tabs opened after it is set. The tab uses
 * the browser package chosen by CustomTabsHelper when one is found.
 */
package personal.narudore.android;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.ColorRes;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

public final class SearchLauncher {
    @ColorRes
    private static int toolbarColor = -1;

    public static void setToolbarColor(@ColorRes int resourceId) {
        toolbarColor = resourceId;
    }

    public static void searchWeb(
            final Context context,
            final String searchString
    ) {
        String searchUrl = "https://www.google.com/search?q=%s&ie=utf-8&oe=utf-8";
        // Uri.encode percent-encodes the query so that spaces and '&' cannot break the URL; for
        // example, "ram 16gb" becomes "ram%2016gb".
        searchUrl = String.format(
                searchUrl,
                Uri.encode(searchString));
        openCustomTab(context, searchUrl);
    }

    public static void searchImages(Context context, String searchString) {
        String searchUrl = "https://www.google.com/search?tbm=isch&q=%s&ie=utf-8&oe=utf-8";
        searchUrl = String.format(
                searchUrl,
                Uri.encode(searchString));
        openCustomTab(context, searchUrl);
    }

    public static void openCustomTab(
            Context context,
            String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        if (toolbarColor >= 0) {
            // The field holds a resource id, so it is resolved to an actual color against the
            // given context.
            builder.setToolbarColor(ContextCompat.getColor(context, toolbarColor));
        }
        CustomTabsIntent customTabsIntent = builder
                .setShowTitle(true)
                .build();
        String packageName = org.customtabs.client.shared.CustomTabsHelper.getPackageNameToUse(context);
        // When no package is found, none is set on the intent and the system chooses what opens
        // the URL.
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName);
        }
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
