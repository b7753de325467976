/*
 * Covers the main screen and the behaviour that every screen shares. Each of the thirteen buttons
 * must start its search activity, and key views must get visible room. The options menu of all 26
 * screens must reach About and Preferences. Both preferences must take effect on new screens and
 * on screens already open. A new search must release the previous cursor together with its
 * database. BUTTONS pairs each button id with the activity it starts and is reused by several
 * tests, and first finds a screen's list and field when their ids differ from screen to screen.
 */
package ru.rallenex.diodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Rect;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Main screen buttons, the options menu, About and Preferences. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Thirteen rows, one for each search screen. Together with main and twelve details they make
     * up the 26 screens of the menu test.
     */
    private static final Object[][] BUTTONS = {
            {R.id.findByNameButton, FindByNameActivity.class},
            {R.id.findRecButton, FindRectActivity.class},
            {R.id.findRecDualButton, FindRectDualActivity.class},
            {R.id.findFastButton, FindFastActivity.class},
            {R.id.findFastDualButton, FindFastDualActivity.class},
            {R.id.findSchButton, FindSchActivity.class},
            {R.id.findSchDualButton, FindSchDualActivity.class},
            {R.id.findPINButton, FindPinActivity.class},
            {R.id.findPINDualButton, FindPinDualActivity.class},
            {R.id.findGerButton, FindGerActivity.class},
            {R.id.findZenButton, FindZenActivity.class},
            {R.id.findBr1Button, FindBr1Activity.class},
            {R.id.findBr3Button, FindBr3Activity.class},
    };

    @Test
    public void eachButtonShowsAWordAndOpensItsScreen() throws Exception {
        Activity main = AppStartTest.launch();
        for (Object[] button : BUTTONS) {
            Button view = main.findViewById((Integer) button[0]);
            // The label must hold visible characters, not just spaces.
            assertFalse(view.getText().toString().trim().isEmpty());
            view.performClick();
            // getNextStartedActivity removes the intent that the click queued, so each pass reads
            // only its own button's intent, and no search activity is actually created.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
        }
    }

    /** The ad bar shows no ad and leaves the screen's own views their room. */
    @Test
    public void buttonsFieldsAndListsTakeRoomOnTheScreen() throws Exception {
        Rect shown = new Rect();
        Activity main = AppStartTest.launch();
        // getGlobalVisibleRect returns false for a view with no visible area, and the height check
        // rules out a strip of zero height.
        assertTrue(main.findViewById(R.id.findByNameButton).getGlobalVisibleRect(shown));
        assertTrue(shown.height() > 0);
        Activity search = Screens.fromMain(R.id.findRecButton, FindRectActivity.class).get();
        assertTrue(search.findViewById(R.id.editTextVrFromInput).getGlobalVisibleRect(shown));
        assertTrue(shown.height() > 0);
        assertTrue(search.findViewById(R.id.listViewFindRect).getGlobalVisibleRect(shown));
        assertTrue(shown.height() > 0);
    }

    /** On a 360 dp phone the fourth dual type shows whole, on one line, and the list's first row below. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dualTypeButtonsAndListFitANarrowPhone() throws Exception {
        Rect shown = new Rect();
        Activity search = Screens.fromMain(R.id.findFastDualButton, FindFastDualActivity.class).get();
        RadioButton n = search.findViewById(R.id.radioButtonNInput);
        assertTrue(n.getGlobalVisibleRect(shown));
        // A visible width equal to the full width means that the screen edge does not clip the
        // button, and a single layout line means that its label does not wrap.
        assertEquals(n.getWidth(), shown.width());
        assertEquals(1, n.getLayout().getLineCount());
        // The list's first laid-out row is shown in full when its visible height equals its own
        // height.
        View first = ((ListView) search.findViewById(R.id.listViewFindFastDual)).getChildAt(0);
        assertTrue(first.getGlobalVisibleRect(shown));
        assertEquals(first.getHeight(), shown.height());
    }

    /** Inflates the screen's own options menu and selects an item of it. */
    private static Intent select(Activity activity, int itemId) {
        // The PopupMenu only supplies an empty Menu for the screen's own onCreateOptionsMenu to
        // fill.
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        // The screen must report the item as handled, and the intent it then started is returned
        // for the caller to check.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(itemId)));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void everyScreenMenuOpensAboutAndPreferences() throws Exception {
        Activity main = AppStartTest.launch();
        List<Activity> screens = new ArrayList<>();
        screens.add(main);
        for (Object[] button : BUTTONS) {
            main.findViewById((Integer) button[0]).performClick();
            // Each click is followed into a running search screen, so the list ends up holding
            // main plus the thirteen searches.
            screens.add(Screens.follow(main, ((Class<?>) button[1]).asSubclass(Activity.class)).get());
        }
        Object[][] details = {{"1N4001", RectActivity.class}, {"IRKC56/08", RectDualActivity.class},
                {"1N4148", FastActivity.class}, {"BAV70", FastDualActivity.class},
                {"1N5817", SchActivity.class}, {"BAT54C", SchDualActivity.class},
                {"BAP64-02", PinActivity.class}, {"BAR64-05", PinDualActivity.class},
                {"1N34A", GerActivity.class}, {"1N4733A", ZenActivity.class},
                {"DB107", Br1Activity.class}, {"26MT120", Br3Activity.class}};
        // Index 1 is the find-by-name screen because BUTTONS starts with its button. Every detail
        // screen is reached by typing a name there and tapping its row.
        Activity byName = screens.get(1);
        for (Object[] detail : details) {
            Screens.type(byName, R.id.editTextNameInput, (String) detail[0]);
            screens.add(Screens.tap(byName, R.id.listViewFindByName, (String) detail[0],
                    ((Class<?>) detail[1]).asSubclass(Activity.class)).get());
        }
        // 1 main + 13 searches + 12 details = 26.
        assertEquals(26, screens.size());
        for (Activity screen : screens) {
            assertEquals(AboutActivity.class.getName(),
                    select(screen, R.id.menuAbout).getComponent().getClassName());
            assertEquals(PreferencesActivity.class.getName(),
                    select(screen, R.id.menuPreferences).getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        Activity main = AppStartTest.launch();
        Intent intent = select(main, R.id.menuAbout);
        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        // The text is read from the first child of the content frame, which must be a TextView
        // holding both the app name and the version.
        String shown = ((TextView) content.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains(about.getString(R.string.app_name)));
        assertTrue(shown, shown.contains(BuildConfig.VERSION_NAME));
    }

    @Test
    public void preferencesShowBlackThemeOffAndScreenOnOn() throws Exception {
        Activity main = AppStartTest.launch();
        Intent intent = select(main, R.id.menuPreferences);
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        assertEquals(2, prefs.getPreferenceScreen().getPreferenceCount());
        assertFalse(((CheckBoxPreference) prefs.findPreference("btheme")).isChecked());
        assertTrue(((CheckBoxPreference) prefs.findPreference("screenon")).isChecked());
    }

    @Test
    public void blackThemeAppliesToNewScreensAndRestartsOpenOnes() throws Exception {
        ActivityController<FindRectActivity> open = Screens.fromMain(R.id.findRecButton, FindRectActivity.class);
        assertNotEquals(R.style.AppThemeBlack, open.get().getThemeResId());
        // The preference is written while the screen is paused, so the screen only sees the change
        // when it resumes.
        open.pause();
        PreferenceManager.getDefaultSharedPreferences(open.get()).edit().putBoolean("btheme", true).commit();
        open.resume();
        // On resume the open screen finishes itself and starts a fresh copy. follow picks up that
        // copy, which uses the black theme, and so does a new launch.
        assertTrue(open.get().isFinishing());
        Activity restarted = Screens.follow(open.get(), FindRectActivity.class).get();
        assertEquals(R.style.AppThemeBlack, restarted.getThemeResId());
        assertEquals(R.style.AppThemeBlack, AppStartTest.launch().getThemeResId());
    }

    @Test
    public void screenOnOffLeavesTheScreenFreeToSleep() throws Exception {
        Activity main = AppStartTest.launch();
        int flags = main.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        List<ActivityController<? extends Activity>> open = new ArrayList<>();
        for (Object[] button : BUTTONS) {
            // Every search screen is created and paused before the preference changes, so each
            // must apply screenon=false on its next resume.
            open.add(Screens.fromMain((Integer) button[0], ((Class<?>) button[1]).asSubclass(Activity.class)).pause());
        }
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("screenon", false).commit();
        // A fresh launch reads the new value and leaves FLAG_KEEP_SCREEN_ON clear.
        flags = AppStartTest.launch().getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        for (ActivityController<? extends Activity> screen : open) {
            flags = screen.resume().get().getWindow().getAttributes().flags;
            // The class name in the message identifies whichever screen still keeps the flag.
            assertEquals(screen.get().getLocalClassName(), 0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Each new search closes the cursor and database of the list it replaces. */
    @Test
    public void eachSearchClosesTheCursorAndDatabaseItReplaces() throws Exception {
        for (Object[] button : BUTTONS) {
            Activity screen = Screens.fromMain((Integer) button[0], ((Class<?>) button[1]).asSubclass(Activity.class)).get();
            ListView list = first(screen.getWindow().getDecorView(), ListView.class);
            // This is the list's cursor before any input. As a SQLiteCursor it exposes the
            // database it was read from.
            SQLiteCursor before = (SQLiteCursor) ((CursorAdapter) list.getAdapter()).getCursor();
            // Setting text in the first EditText of the view tree starts a new search. The old
            // cursor must then be replaced and closed, and its database closed as well.
            first(screen.getWindow().getDecorView(), EditText.class).setText("1");
            assertNotSame(screen.getLocalClassName(), before, ((CursorAdapter) list.getAdapter()).getCursor());
            assertTrue(screen.getLocalClassName(), before.isClosed());
            assertFalse(screen.getLocalClassName(), before.getDatabase().isOpen());
        }
    }

    /**
     * Searches depth-first in child order. It returns the view itself when it matches and null
     * when nothing in the tree does.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
