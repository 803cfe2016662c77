/*
 * Inflates every layout file in src/main/res/layout under AppTheme; a layout that fails to inflate
 * fails the assertion carrying its name.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The path is relative to the working directory, so the test expects to run from the
        // module root.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            // The file name without .xml is looked up by reflection as a field of R.layout; a file
            // with no matching field throws NoSuchFieldException.
            int id = R.layout.class.getField(name).getInt(null);
            // Inflating with a parent but without attaching lets the root's layout params resolve
            // against a FrameLayout.
            assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), false));
        }
    }
}
