/*
 * Exercises the germanium, Zener and two bridge search screens together with their detail screens.
 * A typical test opens a search from the main screen and narrows it with an upper bound. It then
 * reopens the screen through its controller to check that the bound or the count survives, and
 * taps a row. On the detail screen it checks the title, the '-' shown for unknown values and a
 * similar-diodes list that can be tapped in turn. The bridge tests share typeButtons for the
 * sil/fast/sch radio group. A last test makes sure that a Trr bound typed under fast does not
 * filter the sil bridges after returning from a detail.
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

/** Germanium, Zener and bridge diodes: search and detail screens. */
@RunWith(RobolectricTestRunner.class)
public class GerZenBridgeTest {

    @Test
    public void gerSearchAndDetail() throws Exception {
        ActivityController<FindGerActivity> controller = Screens.fromMain(R.id.findGerButton, FindGerActivity.class);
        Activity screen = controller.get();
        assertEquals("3 " + screen.getString(R.string.found), Screens.found(screen));
        // A Vf upper bound of 1.5 drops one of the three germanium diodes, leaving 1N270 and
        // 1N34A.
        Screens.type(screen, R.id.editTextVfToInput, "1.5");
        assertEquals(Arrays.asList("1N270", "1N34A"), Screens.names(screen, R.id.listViewFindGer));
        // The reopened screen shows the 1.5 bound and two rows again, so the bound outlives the
        // screen it was typed in.
        screen = Screens.reopen(controller, R.id.findGerButton, FindGerActivity.class);
        assertEquals("1.5", Screens.text(screen, R.id.editTextVfToInput));
        assertEquals("2 " + screen.getString(R.string.found), Screens.found(screen));

        Activity detail = Screens.tap(screen, R.id.listViewFindGer, "1N34A", GerActivity.class).get();
        assertEquals("Diode 1N34A", detail.getTitle().toString());
        assertEquals(detail.getString(R.string.typeGer), Screens.text(detail, R.id.typeView));
        assertEquals("0.15", Screens.text(detail, R.id.ifmView));
        assertEquals("-", Screens.text(detail, R.id.trrView));
        // The similar list holds the same two diodes that the search returned, and tapping 1N270
        // must open another GerActivity.
        assertEquals(Arrays.asList("1N270", "1N34A"), Screens.names(detail, R.id.listViewGer));
        Screens.tap(detail, R.id.listViewGer, "1N270", GerActivity.class);
    }

    @Test
    public void zenSearchAndDetailListsZenersOfEqualVz() throws Exception {
        ActivityController<FindZenActivity> controller = Screens.fromMain(R.id.findZenButton, FindZenActivity.class);
        Activity screen = controller.get();
        assertEquals("5 " + screen.getString(R.string.found), Screens.found(screen));
        // A Pd upper bound of 1 keeps four of the five Zeners.
        Screens.type(screen, R.id.editTextPdToInput, "1");
        assertEquals(Arrays.asList("1N4733A", "1N4742A", "1N5231B", "ZM4733A"), Screens.names(screen, R.id.listViewFindZen));
        screen = Screens.reopen(controller, R.id.findZenButton, FindZenActivity.class);
        assertEquals("4 " + screen.getString(R.string.found), Screens.found(screen));

        Activity detail = Screens.tap(screen, R.id.listViewFindZen, "1N4733A", ZenActivity.class).get();
        assertEquals("Zener diode 1N4733A", detail.getTitle().toString());
        assertEquals("5.1", Screens.text(detail, R.id.vzView));
        // Only Zeners with the same Vz as 1N4733A, 5.1 here, appear in its similar list, so
        // 1N4742A and 1N5231B are left out.
        assertEquals(Arrays.asList("1N4733A", "ZM4733A"), Screens.names(detail, R.id.listViewZen));
        Screens.tap(detail, R.id.listViewZen, "ZM4733A", ZenActivity.class);
        // The search screen can still be tapped after a detail has been opened from it. 1N5231B
        // has no Izm, so it shows '-'.
        Activity unknownIzm = Screens.tap(screen, R.id.listViewFindZen, "1N5231B", ZenActivity.class).get();
        assertEquals("-", Screens.text(unknownIzm, R.id.izmView));
    }

    /** Checks the sil/fast/sch buttons: one checked at a time, each lists its bridges, Trr used for fast only. */
    private static void typeButtons(Activity screen, String sch, String[] fast, String... sil) {
        RadioButton silicon = screen.findViewById(R.id.radioButtonSilInput);
        // One helper serves both bridge screens: the screen's class picks the list id, the detail
        // class and the type label.
        boolean single = screen instanceof FindBr1Activity;
        int list = single ? R.id.listViewFindBr1 : R.id.listViewFindBr3;
        assertTrue(silicon.isChecked());
        // The Trr from field is enabled only while fast is checked, as the asserts after each
        // click show.
        assertFalse(screen.findViewById(R.id.editTextTrrFromInput).isEnabled());
        assertEquals(Arrays.asList(sil), Screens.names(screen, list));
        ((RadioButton) screen.findViewById(R.id.radioButtonFastInput)).performClick();
        assertFalse(silicon.isChecked());
        assertTrue(screen.findViewById(R.id.editTextTrrFromInput).isEnabled());
        assertEquals(Arrays.asList(fast), Screens.names(screen, list));
        // Both fast bridges are listed at first. A Trr upper bound of 38 keeps only the first one,
        // whose detail shows a Trr of 35.
        Screens.type(screen, R.id.editTextTrrToInput, "38");
        assertEquals(Arrays.asList(fast[0]), Screens.names(screen, list));
        Class<? extends Activity> bridge = single ? Br1Activity.class : Br3Activity.class;
        Activity detail = Screens.tap(screen, list, fast[0], bridge).get();
        assertEquals(detail.getString(single ? R.string.typeBr1 : R.string.typeBr3) + " "
                + detail.getString(R.string.typeBrFast), Screens.text(detail, R.id.typeView));
        assertEquals("35", Screens.text(detail, R.id.trrView));
        ((RadioButton) screen.findViewById(R.id.radioButtonSchInput)).performClick();
        assertFalse(screen.findViewById(R.id.editTextTrrFromInput).isEnabled());
        assertEquals(Arrays.asList(sch), Screens.names(screen, list));
        // Back on sil, the count equals the number of sil names listed at the start, so the Trr
        // bound typed under fast does not narrow the sil list.
        silicon.performClick();
        assertEquals(sil.length + " " + screen.getString(R.string.found), Screens.found(screen));
    }

    @Test
    public void br1SearchAndDetail() throws Exception {
        ActivityController<FindBr1Activity> controller = Screens.fromMain(R.id.findBr1Button, FindBr1Activity.class);
        Activity screen = controller.get();
        // The sch choice lists one bridge and fast lists two, and the remaining arguments are the
        // four sil bridges listed before any input.
        typeButtons(screen, "CDBHM240L", new String[]{"VBE17-06NO7", "VBE26-12NO7"}, "DB107", "GBU8M", "KBPC3510", "W10M");
        // An Ifa upper bound of 2 keeps DB107 and W10M out of the four sil bridges.
        Screens.type(screen, R.id.editTextIfaToInput, "2");
        assertEquals(Arrays.asList("DB107", "W10M"), Screens.names(screen, R.id.listViewFindBr1));
        screen = Screens.reopen(controller, R.id.findBr1Button, FindBr1Activity.class);
        assertEquals("2 " + screen.getString(R.string.found), Screens.found(screen));

        Activity detail = Screens.tap(screen, R.id.listViewFindBr1, "DB107", Br1Activity.class).get();
        assertEquals("Diode bridge DB107", detail.getTitle().toString());
        assertEquals(detail.getString(R.string.typeBr1) + " " + detail.getString(R.string.typeBrSil),
                Screens.text(detail, R.id.typeView));
        assertEquals("-", Screens.text(detail, R.id.trrView));
        assertEquals(Arrays.asList("DB107", "GBU8M", "W10M"), Screens.names(detail, R.id.listViewBr1));
        Screens.tap(detail, R.id.listViewBr1, "W10M", Br1Activity.class);
    }

    @Test
    public void br3SearchAndDetail() throws Exception {
        ActivityController<FindBr3Activity> controller = Screens.fromMain(R.id.findBr3Button, FindBr3Activity.class);
        Activity screen = controller.get();
        typeButtons(screen, "FUS45-0045B", new String[]{"VUE35-06NO7", "VUE35-12NO7"}, "26MT120", "26MT160", "36MT160");
        Screens.type(screen, R.id.editTextIfaToInput, "30");
        assertEquals(Arrays.asList("26MT120", "26MT160"), Screens.names(screen, R.id.listViewFindBr3));
        screen = Screens.reopen(controller, R.id.findBr3Button, FindBr3Activity.class);
        // The reopened field shows 30.0 instead of the typed 30, so the bound is kept as a number
        // and written back in decimal form.
        assertEquals("30.0", Screens.text(screen, R.id.editTextIfaToInput));

        Activity detail = Screens.tap(screen, R.id.listViewFindBr3, "26MT120", Br3Activity.class).get();
        assertEquals(detail.getString(R.string.typeBr3) + " " + detail.getString(R.string.typeBrSil),
                Screens.text(detail, R.id.typeView));
        assertEquals("1200", Screens.text(detail, R.id.vrView));
        assertEquals(Arrays.asList("26MT120", "26MT160", "36MT160"), Screens.names(detail, R.id.listViewBr3));
        Screens.tap(detail, R.id.listViewBr3, "36MT160", Br3Activity.class);
    }

    /** A fast Trr range, saved while fast was picked, no longer hides sil bridges after a return. */
    @Test
    public void silBridgesStayListedAfterReturningFromADetail() throws Exception {
        // Each row holds the main-screen button, the search class, the list id, a sil bridge to
        // tap and its detail class, so both bridge screens run the same steps.
        Object[][] screens = {
                {R.id.findBr1Button, FindBr1Activity.class, R.id.listViewFindBr1, "DB107", Br1Activity.class},
                {R.id.findBr3Button, FindBr3Activity.class, R.id.listViewFindBr3, "26MT120", Br3Activity.class}};
        for (Object[] s : screens) {
            ActivityController<? extends Activity> controller =
                    Screens.fromMain((Integer) s[0], ((Class<?>) s[1]).asSubclass(Activity.class));
            Activity screen = controller.get();
            int before = Screens.names(screen, (Integer) s[2]).size();
            ((RadioButton) screen.findViewById(R.id.radioButtonFastInput)).performClick();
            // A Trr from bound of 10 is typed while fast is checked, and sil is picked again
            // before leaving for a detail.
            Screens.type(screen, R.id.editTextTrrFromInput, "10");
            ((RadioButton) screen.findViewById(R.id.radioButtonSilInput)).performClick();
            Screens.tap(screen, (Integer) s[2], (String) s[3], ((Class<?>) s[4]).asSubclass(Activity.class));
            // Moving the search controller through pause, stop, restart and resume imitates coming
            // back to it from the detail.
            controller.pause().stop().restart().resume();
            // A Vr upper bound of 1900 runs a fresh search. Its count must equal the one taken
            // before fast was picked, so the saved Trr bound of 10 must not apply to sil bridges.
            Screens.type(screen, R.id.editTextVrToInput, "1900");
            assertEquals(before + " " + screen.getString(R.string.found), Screens.found(screen));
        }
    }
}
