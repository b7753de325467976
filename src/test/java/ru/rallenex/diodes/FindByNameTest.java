/*
 * Drives the find-by-name screen that the main screen's button opens, using the Screens helpers to
 * type text, read the listed names and tap rows by name. Typing narrows the list without regard to
 * case and updates the count line. Each row's type column holds the translated label of its kind.
 * Tapping a row opens the detail screen that matches the kind, and that screen shows the diode's
 * name.
 */
package ru.rallenex.diodes;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Search by name over every kind of diode. */
@RunWith(RobolectricTestRunner.class)
public class FindByNameTest {

    @Test
    public void typedTextNarrowsTheListInAnyCase() throws Exception {
        Activity screen = Screens.fromMain(R.id.findByNameButton, FindByNameActivity.class).get();
        // The lower-case partial name "1n400" still matches the three 1N400x diodes, so matching
        // ignores case.
        Screens.type(screen, R.id.editTextNameInput, "1n400");
        assertEquals(Arrays.asList("1N4001", "1N4004", "1N4007"), Screens.names(screen, R.id.listViewFindByName));
        assertEquals("3 " + screen.getString(R.string.found), Screens.found(screen));
        Screens.type(screen, R.id.editTextNameInput, "1n4007");
        assertEquals(Arrays.asList("1N4007"), Screens.names(screen, R.id.listViewFindByName));
        // When nothing matches, the count line is still shown and reads 0 before the found label.
        Screens.type(screen, R.id.editTextNameInput, "1N9999");
        assertEquals("0 " + screen.getString(R.string.found), Screens.found(screen));
    }

    @Test
    public void rowsShowTheirKindsLabel() throws Exception {
        Activity screen = Screens.fromMain(R.id.findByNameButton, FindByNameActivity.class).get();
        Screens.type(screen, R.id.editTextNameInput, "BA");
        ListView list = screen.findViewById(R.id.listViewFindByName);
        String[][] expected = {{"BA277", "textRfsw"}, {"BAP50-04", "textRfswDual"}, {"BAP64-02", "textPin"},
                {"BAR64-04", "textPinDual"}, {"BAT54A", "textSchDual"}, {"BAV70", "textFastDual"}};
        for (String[] row : expected) {
            // Each row is located by its position among the shown names. A cursor adapter's item
            // at that position is the cursor moved to that row, so the type column can be read
            // from it directly.
            Cursor cursor = (Cursor) list.getAdapter().getItem(Screens.names(screen, R.id.listViewFindByName).indexOf(row[0]));
            // getIdentifier turns a resource name such as textRfswDual into its string id, so the
            // expected label follows the current locale.
            int label = screen.getResources().getIdentifier(row[1], "string", screen.getPackageName());
            assertEquals(row[0], screen.getString(label), cursor.getString(cursor.getColumnIndexOrThrow("type")));
        }
    }

    @Test
    public void tapOpensTheDetailScreenOfThatDiode() throws Exception {
        // Rows of the rfsw kinds, such as BAP50-04 with the textRfswDual label above, open the pin
        // detail screens.
        Object[][] rows = {{"1N4007", RectActivity.class}, {"IRKJ56/16", RectDualActivity.class},
                {"UF4007", FastActivity.class}, {"BAW56", FastDualActivity.class},
                {"SS34", SchActivity.class}, {"BAT54S", SchDualActivity.class},
                {"BAP64-03", PinActivity.class}, {"BA592", PinActivity.class},
                {"BAR64-06", PinDualActivity.class}, {"BAP50-04", PinDualActivity.class},
                {"OA91", GerActivity.class}, {"1N5338B", ZenActivity.class},
                {"KBPC3510", Br1Activity.class}, {"36MT160", Br3Activity.class}};
        Activity screen = Screens.fromMain(R.id.findByNameButton, FindByNameActivity.class).get();
        for (Object[] row : rows) {
            Screens.type(screen, R.id.editTextNameInput, (String) row[0]);
            Activity detail = Screens.tap(screen, R.id.listViewFindByName, (String) row[0],
                    ((Class<?>) row[1]).asSubclass(Activity.class)).get();
            assertEquals(row[0], Screens.text(detail, R.id.nameView));
        }
    }
}
