/*
 * Finds the launcher activity through the package manager's launch intent and runs it through the
 * full Robolectric lifecycle. It then checks that the activity is MainActivity and that its
 * find-by-name button shows its label. Other test classes call launch as their way into the app.
 */
package ru.rallenex.diodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app the way a launcher does: the manifest's MAIN/LAUNCHER activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Builds and resumes the activity that the manifest names as the launcher. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // A null intent here means that no activity answers the launcher query, and the next
        // assert reports that by name instead of letting a NullPointerException occur.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the returned activity
        // has its views laid out.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherStartsMainScreen() throws Exception {
        Activity activity = launch();
        assertEquals(MainActivity.class, activity.getClass());
        Button button = activity.findViewById(R.id.findByNameButton);
        assertEquals(activity.getString(R.string.findByName), button.getText().toString());
    }
}
