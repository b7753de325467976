/*
 * Robolectric tests for the Schottky and PIN search screens and their detail screens, covering
 * both single and dual diodes. Each test opens a search screen from the main screen and narrows
 * its list with a text field or radio button. It then leaves the screen and reopens it from a
 * fresh launch, so the filter must be kept. Finally it taps rows, checks the detail screen's
 * title, type text and fields, and taps a row in the detail screen's own list.
 */
package ru.rallenex.diodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Schottky and PIN/RF-switch diodes, single and dual: search and detail screens. */
@RunWith(RobolectricTestRunner.class)
public class SchPinTest {

    @Test
    public void schSearchAndDetail() throws Exception {
        ActivityController<FindSchActivity> controller = Screens.fromMain(R.id.findSchButton, FindSchActivity.class);
        Activity screen = controller.get();
        // With the default filter all four Schottky rows are listed.
        assertEquals("4 " + screen.getString(R.string.found), Screens.found(screen));
        Screens.type(screen, R.id.editTextVfToInput, "0.5");
        // A forward-voltage limit of 0.5 leaves only 1N5817 and SS34, in that order.
        assertEquals(Arrays.asList("1N5817", "SS34"), Screens.names(screen, R.id.listViewFindSch));
        // Clearing the field just before leaving checks that an empty entry does not replace the
        // kept 0.5.
        Screens.type(screen, R.id.editTextVfToInput, "");
        screen = Screens.reopen(controller, R.id.findSchButton, FindSchActivity.class);
        assertEquals("0.5", Screens.text(screen, R.id.editTextVfToInput));
        // The reopened screen applies the kept limit at once, so the count is 2 without any
        // typing.
        assertEquals("2 " + screen.getString(R.string.found), Screens.found(screen));

        Activity detail = Screens.tap(screen, R.id.listViewFindSch, "SS34", SchActivity.class).get();
        assertEquals("Diode SS34", detail.getTitle().toString());
        assertEquals(detail.getString(R.string.typeSch), Screens.text(detail, R.id.typeView));
        // SS34's cjView shows a dash rather than a number.
        assertEquals("-", Screens.text(detail, R.id.cjView));
        assertEquals("0.5", Screens.text(detail, R.id.vfView));
        // The search screen is still alive, so its field can be widened to 1 to bring 1N5819 into
        // the list before tapping it.
        Screens.type(screen, R.id.editTextVfToInput, "1");
        detail = Screens.tap(screen, R.id.listViewFindSch, "1N5819", SchActivity.class).get();
        assertEquals(Arrays.asList("1N5819", "SS34"), Screens.names(detail, R.id.listViewSch));
        // The returned controller is unused; tap itself asserts that the row started another
        // SchActivity.
        Screens.tap(detail, R.id.listViewSch, "SS34", SchActivity.class);
    }

    @Test
    public void schDualRadioFiltersByTypeAndDetailShowsTheType() throws Exception {
        ActivityController<FindSchDualActivity> controller =
                Screens.fromMain(R.id.findSchDualButton, FindSchDualActivity.class);
        Activity screen = controller.get();
        // With no radio changed, the list holds three names, in this order.
        assertEquals(Arrays.asList("BAS40-05", "BAT54C", "BAT54CW"), Screens.names(screen, R.id.listViewFindSchDual));
        ((RadioButton) screen.findViewById(R.id.radioButtonAInput)).performClick();
        // Clicking A unchecks C, so the buttons behave as one exclusive group.
        assertFalse(((RadioButton) screen.findViewById(R.id.radioButtonCInput)).isChecked());
        assertEquals(Arrays.asList("BAT54A"), Screens.names(screen, R.id.listViewFindSchDual));
        screen = Screens.reopen(controller, R.id.findSchDualButton, FindSchDualActivity.class);
        // The radio choice survives leaving and relaunching, just as the text filters do.
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButtonAInput)).isChecked());
        assertEquals(Arrays.asList("BAT54A"), Screens.names(screen, R.id.listViewFindSchDual));

        ((RadioButton) screen.findViewById(R.id.radioButtonCInput)).performClick();
        Activity detail = Screens.tap(screen, R.id.listViewFindSchDual, "BAT54C", SchDualActivity.class).get();
        assertEquals("Dual diode BAT54C", detail.getTitle().toString());
        // The type text joins the dual-Schottky label and the C-type label with a single space.
        assertEquals(detail.getString(R.string.typeSchDual) + " " + detail.getString(R.string.typeDualC),
                Screens.text(detail, R.id.typeView));
        // The detail list for BAT54C holds both C-type parts, including itself.
        assertEquals(Arrays.asList("BAT54C", "BAT54CW"), Screens.names(detail, R.id.listViewSchDual));
        Screens.tap(detail, R.id.listViewSchDual, "BAT54CW", SchDualActivity.class);
    }

    @Test
    public void pinSearchAndDetailShowPinAndRfsw() throws Exception {
        ActivityController<FindPinActivity> controller = Screens.fromMain(R.id.findPINButton, FindPinActivity.class);
        Activity screen = controller.get();
        // On a first launch the RF field shows 75.0, and at that value all four PIN rows are
        // found.
        assertEquals("75.0", Screens.text(screen, R.id.editTextRfToInput));
        assertEquals("4 " + screen.getString(R.string.found), Screens.found(screen));
        // A limit of 1 leaves BA277 and BA592.
        Screens.type(screen, R.id.editTextRfToInput, "1");
        assertEquals(Arrays.asList("BA277", "BA592"), Screens.names(screen, R.id.listViewFindPin));
        screen = Screens.reopen(controller, R.id.findPINButton, FindPinActivity.class);
        // The count of 2 after reopening shows the limit of 1 was kept.
        assertEquals("2 " + screen.getString(R.string.found), Screens.found(screen));

        Activity rfsw = Screens.tap(screen, R.id.listViewFindPin, "BA277", PinActivity.class).get();
        assertEquals(rfsw.getString(R.string.typeRfsw), Screens.text(rfsw, R.id.typeView));
        assertEquals("-", Screens.text(rfsw, R.id.tlView));
        assertEquals(Arrays.asList("BA277", "BA592"), Screens.names(rfsw, R.id.listViewPin));
        // Raising the limit back to 75 on the live search screen relists BAP64-02 so it can be
        // tapped.
        Screens.type(screen, R.id.editTextRfToInput, "75");
        Activity pin = Screens.tap(screen, R.id.listViewFindPin, "BAP64-02", PinActivity.class).get();
        assertEquals("Diode BAP64-02", pin.getTitle().toString());
        assertEquals(pin.getString(R.string.typePin), Screens.text(pin, R.id.typeView));
        assertEquals("1550", Screens.text(pin, R.id.tlView));
        assertEquals("0.6", Screens.text(pin, R.id.lsView));
        assertEquals(Arrays.asList("BAP64-02", "BAP64-03"), Screens.names(pin, R.id.listViewPin));
        Screens.tap(pin, R.id.listViewPin, "BAP64-03", PinActivity.class);
    }

    @Test
    public void pinDualRadioFiltersByTypeAndDetailShowsPinOrRfswWithTheType() throws Exception {
        ActivityController<FindPinDualActivity> controller =
                Screens.fromMain(R.id.findPINDualButton, FindPinDualActivity.class);
        Activity screen = controller.get();
        assertEquals(Arrays.asList("BAP50-05", "BAR64-05", "BAR64-05W"), Screens.names(screen, R.id.listViewFindPinDual));
        ((RadioButton) screen.findViewById(R.id.radioButtonSInput)).performClick();
        assertFalse(((RadioButton) screen.findViewById(R.id.radioButtonCInput)).isChecked());
        // The S button lists BAP50-04 and BAR64-04.
        assertEquals(Arrays.asList("BAP50-04", "BAR64-04"), Screens.names(screen, R.id.listViewFindPinDual));
        screen = Screens.reopen(controller, R.id.findPINDualButton, FindPinDualActivity.class);
        assertEquals("2 " + screen.getString(R.string.found), Screens.found(screen));

        // The series suffix is built once and reused for both detail checks below.
        String series = " " + screen.getString(R.string.typeDualS);
        Activity rfsw = Screens.tap(screen, R.id.listViewFindPinDual, "BAP50-04", PinDualActivity.class).get();
        assertEquals(rfsw.getString(R.string.typeRfswDual) + series, Screens.text(rfsw, R.id.typeView));
        // A second tap from the same search screen works, because follow reads only the activity
        // started most recently.
        Activity pin = Screens.tap(screen, R.id.listViewFindPinDual, "BAR64-04", PinDualActivity.class).get();
        assertEquals(pin.getString(R.string.typePinDual) + series, Screens.text(pin, R.id.typeView));
        // Dual screens title themselves Dual diode, single ones Diode.
        assertEquals("Dual diode BAR64-04", pin.getTitle().toString());

        ((RadioButton) screen.findViewById(R.id.radioButtonCInput)).performClick();
        Activity detail = Screens.tap(screen, R.id.listViewFindPinDual, "BAR64-05", PinDualActivity.class).get();
        assertEquals(Arrays.asList("BAR64-05", "BAR64-05W"), Screens.names(detail, R.id.listViewPinDual));
        Screens.tap(detail, R.id.listViewPinDual, "BAR64-05W", PinDualActivity.class);
    }
}
