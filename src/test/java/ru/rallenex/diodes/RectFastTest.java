/*
 * Covers the rectifier and fast-recovery search screens, single and dual, together with their
 * detail screens. Searches start unbounded and narrow as bounds are typed. A bound is kept after
 * the screen is left and opened again. Dual screens add a radio group of four type codes, with one
 * checked at a time. Detail screens show the diode's values, with '-' for an unknown value, a type
 * line joined from two labels and a list of similar diodes whose rows open further details.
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

/** Rectifier and fast-recovery diodes, single and dual: search and detail screens. */
@RunWith(RobolectricTestRunner.class)
public class RectFastTest {

    @Test
    public void rectSearchNarrowsKeepsBoundsAndOpensTheDiode() throws Exception {
        ActivityController<FindRectActivity> controller =
                Screens.fromMain(R.id.findRecButton, FindRectActivity.class);
        Activity screen = controller.get();
        // The Vr to field starts at 16000.0, an upper bound that lets all four rectifiers through.
        assertEquals("16000.0", Screens.text(screen, R.id.editTextVrToInput));
        assertEquals("4 " + screen.getString(R.string.found), Screens.found(screen));
        // A Vr lower bound of 500 keeps 1N4007 and 1N5408 of the four.
        Screens.type(screen, R.id.editTextVrFromInput, "500");
        assertEquals(Arrays.asList("1N4007", "1N5408"), Screens.names(screen, R.id.listViewFindRect));
        assertEquals("2 " + screen.getString(R.string.found), Screens.found(screen));
        Screens.leave(controller);

        // The new screen shows 500.0 and the same two rows, so the bound is stored when the screen
        // is left, not only in its field.
        screen = Screens.fromMain(R.id.findRecButton, FindRectActivity.class).get();
        assertEquals("500.0", Screens.text(screen, R.id.editTextVrFromInput));
        assertEquals(Arrays.asList("1N4007", "1N5408"), Screens.names(screen, R.id.listViewFindRect));
        Activity detail = Screens.tap(screen, R.id.listViewFindRect, "1N5408", RectActivity.class).get();
        assertEquals("1N5408", Screens.text(detail, R.id.nameView));
    }

    @Test
    public void fieldThatDoesNotParseKeepsItsBoundAndFromAboveToFindsNone() throws Exception {
        Activity screen = Screens.fromMain(R.id.findRecButton, FindRectActivity.class).get();
        // An Ifa from bound of 2 leaves only 1N5408.
        Screens.type(screen, R.id.editTextIfaFromInput, "2");
        assertEquals(Arrays.asList("1N5408"), Screens.names(screen, R.id.listViewFindRect));
        // Emptying the field does not reset its bound, so the list still holds only 1N5408.
        Screens.type(screen, R.id.editTextIfaFromInput, "");
        assertEquals(Arrays.asList("1N5408"), Screens.names(screen, R.id.listViewFindRect));
        // With Ifa from still at 2 and Ifa to at 1 the range is empty, so nothing is found and the
        // bounds are not swapped.
        Screens.type(screen, R.id.editTextIfaToInput, "1");
        assertEquals("0 " + screen.getString(R.string.found), Screens.found(screen));
    }

    @Test
    public void rectDetailShowsValuesAndSimilarDiodes() throws Exception {
        Activity search = Screens.fromMain(R.id.findRecButton, FindRectActivity.class).get();
        Activity detail = Screens.tap(search, R.id.listViewFindRect, "1N4001", RectActivity.class).get();
        assertEquals("Diode 1N4001", detail.getTitle().toString());
        assertEquals(detail.getString(R.string.typeRect), Screens.text(detail, R.id.typeView));
        int[] views = {R.id.vrView, R.id.ifaView, R.id.ifsmView, R.id.vfView, R.id.irView, R.id.cjView,
                R.id.tjView, R.id.capsView};
        // The values pair with the views above by index: for 1N4001, for example, vrView shows 50
        // and capsView shows DO-41.
        String[] values = {"50", "1", "30", "1.1", "5", "15", "150", "DO-41"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(values[i], Screens.text(detail, views[i]));
        }
        // The similar list of 1N4001 holds itself and 1N4004, but not 1N4007 or 1N5408.
        assertEquals(Arrays.asList("1N4001", "1N4004"), Screens.names(detail, R.id.listViewRect));
        Activity similar = Screens.tap(detail, R.id.listViewRect, "1N4004", RectActivity.class).get();
        assertEquals("1N4004", Screens.text(similar, R.id.nameView));
    }

    @Test
    public void rectDualRadioFiltersByTypeAndDetailShowsTheType() throws Exception {
        Activity screen = Screens.fromMain(R.id.findRecDualButton, FindRectDualActivity.class).get();
        RadioButton cathode = screen.findViewById(R.id.radioButtonCInput);
        RadioButton anode = screen.findViewById(R.id.radioButtonAInput);
        // C is checked when the screen opens, so at first only the C-type diodes are listed.
        assertTrue(cathode.isChecked());
        assertEquals(Arrays.asList("IRKC56/08", "IRKC56/16"), Screens.names(screen, R.id.listViewFindRectDual));
        // Checking A unchecks C, and both the list and the count switch to the single A-type
        // diode.
        anode.performClick();
        assertTrue(anode.isChecked());
        assertFalse(cathode.isChecked());
        assertEquals(Arrays.asList("IRKJ56/16"), Screens.names(screen, R.id.listViewFindRectDual));
        assertEquals("1 " + screen.getString(R.string.found), Screens.found(screen));
        ((RadioButton) screen.findViewById(R.id.radioButtonNInput)).performClick();
        assertEquals(Arrays.asList("BAV23"), Screens.names(screen, R.id.listViewFindRectDual));
        // C is checked again before the tap, because IRKC56/08 is listed under C.
        cathode.performClick();

        Activity detail = Screens.tap(screen, R.id.listViewFindRectDual, "IRKC56/08", RectDualActivity.class).get();
        assertEquals("Dual diode IRKC56/08", detail.getTitle().toString());
        // The type line joins the kind label and the dual-type label with a space.
        assertEquals(detail.getString(R.string.typeRectDual) + " " + detail.getString(R.string.typeDualC),
                Screens.text(detail, R.id.typeView));
        // The similar list of IRKC56/08 opens IRKC56/16, whose Vr reads 1600. The first detail can
        // still be read afterwards and shows '-' for Cj.
        assertEquals("1600", Screens.text(Screens.tap(detail, R.id.listViewRectDual, "IRKC56/16",
                RectDualActivity.class).get(), R.id.vrView));
        assertEquals("-", Screens.text(detail, R.id.cjView));
    }

    @Test
    public void fastSearchFiltersByTrrAndDetailListsSimilarDiodes() throws Exception {
        Activity screen = Screens.fromMain(R.id.findFastButton, FindFastActivity.class).get();
        assertEquals("5 " + screen.getString(R.string.found), Screens.found(screen));
        // A Trr upper bound of 10 keeps only 1N4148 of the five. Raising it to 60 brings back
        // UF4001, whose Trr is 50.
        Screens.type(screen, R.id.editTextTrrToInput, "10");
        assertEquals(Arrays.asList("1N4148"), Screens.names(screen, R.id.listViewFindFast));
        Screens.type(screen, R.id.editTextTrrToInput, "60");
        Activity detail = Screens.tap(screen, R.id.listViewFindFast, "UF4001", FastActivity.class).get();
        assertEquals("50", Screens.text(detail, R.id.trrView));
        assertEquals(Arrays.asList("UF4001", "UF4004"), Screens.names(detail, R.id.listViewFast));
        Activity similar = Screens.tap(detail, R.id.listViewFast, "UF4004", FastActivity.class).get();
        assertEquals("Diode UF4004", similar.getTitle().toString());
    }

    @Test
    public void fastDualRadioFiltersByTypeAndDetailListsSimilarDiodes() throws Exception {
        Activity screen = Screens.fromMain(R.id.findFastDualButton, FindFastDualActivity.class).get();
        // The list starts on the C type with BAV70 and BAV70W.
        assertEquals(Arrays.asList("BAV70", "BAV70W"), Screens.names(screen, R.id.listViewFindFastDual));
        RadioButton series = screen.findViewById(R.id.radioButtonSInput);
        series.performClick();
        assertFalse(((RadioButton) screen.findViewById(R.id.radioButtonCInput)).isChecked());
        assertEquals(Arrays.asList("BAV99"), Screens.names(screen, R.id.listViewFindFastDual));
        Activity detail = Screens.tap(screen, R.id.listViewFindFastDual, "BAV99", FastDualActivity.class).get();
        assertEquals(detail.getString(R.string.typeFastDual) + " " + detail.getString(R.string.typeDualS),
                Screens.text(detail, R.id.typeView));
        // A new search screen lists BAV70W again, so the S choice made on the first screen does
        // not carry over.
        Activity cathode = Screens.fromMain(R.id.findFastDualButton, FindFastDualActivity.class).get();
        Activity w = Screens.tap(cathode, R.id.listViewFindFastDual, "BAV70W", FastDualActivity.class).get();
        assertEquals("0.15", Screens.text(w, R.id.ifaView));
        assertEquals(Arrays.asList("BAV70", "BAV70W"), Screens.names(w, R.id.listViewFastDual));
        Screens.tap(w, R.id.listViewFastDual, "BAV70", FastDualActivity.class);
    }
}
