package ru.rallenex.diodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Walks the app as a user does: from the launcher through buttons, rows and fields. */
final class Screens {
    private Screens() {
    }

    /** Clicks a main-screen button of a freshly started app and opens the screen it starts. */
    static <T extends Activity> ActivityController<T> fromMain(int buttonId, Class<T> expected)
            throws Exception {
        Activity main = AppStartTest.launch();
        main.findViewById(buttonId).performClick();
        return follow(main, expected);
    }

    /** Builds the activity that {@code from} started last, checking its class. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Leaves a screen for good, as the back button does. */
    static void leave(ActivityController<?> controller) {
        controller.pause().stop().destroy();
    }

    /** Leaves a screen and opens it again from a new start of the app. */
    static <T extends Activity> T reopen(ActivityController<T> controller, int buttonId, Class<T> expected)
            throws Exception {
        leave(controller);
        return fromMain(buttonId, expected).get();
    }

    static void type(Activity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static String found(Activity activity) {
        return text(activity, R.id.textViewColsFound);
    }

    /** The names the list shows, in order. */
    static List<String> names(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndexOrThrow("name")));
        }
        return names;
    }

    /** Taps the row showing {@code name} and opens the screen that the tap starts. */
    static <T extends Activity> ActivityController<T> tap(Activity activity, int listId, String name,
                                                          Class<T> expected) {
        ListView list = activity.findViewById(listId);
        int position = names(activity, listId).indexOf(name);
        assertTrue(name + " is not listed", position >= 0);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return follow(activity, expected);
    }
}
