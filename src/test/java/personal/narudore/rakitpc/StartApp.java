/*
 * Runs the app end to end for a person to read. It serves the catalog folder on the port from the
 * app's data_server_url, launches MainActivity from the launcher intent, and waits for the
 * start-up catalog check. It then prints the main screen's title, its saved build rows, its
 * options menu and whether a newer catalog was reported. The server is stopped as soon as the
 * check has stored its answer, so the printing does not depend on it.
 */
package personal.narudore.rakitpc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;

import dataserver.DataServer;

/**
 * README's start command: starts the data server stand-in, then the app under Robolectric as its
 * launcher does (MyApp.onCreate, then MainActivity from the launcher intent), and prints what the
 * main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The port comes from the app's own server URL, so the app reaches this server without any
        // change to its settings.
        int port = URI.create(app.getString(R.string.data_server_url)).getPort();
        DataServer server = DataServer.start(new File("stubs/dataserver/catalog"), port);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The "update" key is present only once the start-up check has stored its answer. Waiting
        // for it keeps the server up while the app still talks to it, and waitFor gives up after
        // 20 s.
        TestApp.waitFor(() -> prefs.contains("update"));
        server.stop();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Without an explicit measure and layout, the RecyclerView has no child rows, and the loop
        // below would print "(no saved builds)" even when builds exist.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        System.out.println("== " + activity.getSupportActionBar().getTitle());
        if (list.getChildCount() == 0) System.out.println("(no saved builds)");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("- " + text(row, R.id.textName) + " | " + text(row, R.id.textPrice)
                    + " | " + text(row, R.id.textBuildTag));
        }
        System.out.println("Menu:");
        print(shadowOf(activity).getOptionsMenu(), "  ");
        // false when the check stored nothing.
        System.out.println("Newer catalog on the data server: " + prefs.getBoolean("update", false));
    }

    /**
     * A hidden field prints as "", so rows without a tag still keep their three columns.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Recurses into sub menus and indents each level by two more spaces.
     */
    private static void print(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println(indent + item.getTitle());
            if (item.hasSubMenu()) print(item.getSubMenu(), indent + "  ");
        }
    }
}
