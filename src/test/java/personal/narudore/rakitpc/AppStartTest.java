/*
 * Robolectric test that a build saved through the app's build repository before launch becomes the
 * only row of the main screen's list, shown under its saved name.
 */
package personal.narudore.rakitpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import personal.narudore.rakitpc.pcbuilder.PCBuild;
import personal.narudore.rakitpc.pcbuilder.Part;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsAppAndListsSavedBuilds() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        PCBuild build = new PCBuild();
        build.name = "Office";
        build.setSocket(personal.narudore.rakitpc.pcbuilder.CpuSocket.AM4);
        build.setCpu(new Part("AMD Ryzen 5 3600 3.6GHz (AM4)", 1900000));
        // Saving happens before launch, so the list must pick the build up when the screen starts.
        assertTrue(app.buildRepository.saveBuild(build));

        ActivityController<MainActivity> controller = TestApp.launch();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Measuring and laying out by hand gives the RecyclerView a size. Without it no child
        // views are created and getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.textName);
        assertEquals("Office", name.getText().toString());
    }
}
