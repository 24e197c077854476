/*
 * Robolectric tests of the Numbers screen. They cover drawing random integers between the min and
 * max fields with or without repeats, bounds as wide as int, the errors shown on the two input
 * layouts, what is remembered across a restart, and clipboard copies. draw types both fields and
 * clicks generate, and results parses what the displays show back into integers, so every check
 * goes through the visible text.
 */
package me.pelvevio.johannes.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumbersFragmentTest {

    private MainActivity activity = MainActivityTest.start();

    /**
     * draw does not idle the looper; results are read straight after the click.
     */
    private void draw(String min, String max) {
        ((EditText) activity.findViewById(R.id.minInput)).setText(min);
        ((EditText) activity.findViewById(R.id.maxInput)).setText(max);
        activity.findViewById(R.id.generateRandomNumber).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Puts the large display first, then the small one split on ", "; an empty small display means
     * a single result.
     */
    private List<Integer> results() {
        List<Integer> numbers = new ArrayList<>();
        numbers.add(Integer.parseInt(text(R.id.largeRandomNumberDisplay)));
        if (!text(R.id.smallRandomNumberDisplay).isEmpty()) {
            for (String number : text(R.id.smallRandomNumberDisplay).split(", ")) {
                numbers.add(Integer.parseInt(number));
            }
        }
        return numbers;
    }

    private CharSequence error(int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    @Test
    public void drawGivesDistinctNumbersInRangeUnlessRepeatsAreOn() {
        // Bounds -3 and 5 give eight results here, all distinct and all within the bounds.
        draw("-3", "5");
        List<Integer> numbers = results();
        assertEquals(8, numbers.size());
        assertEquals(8, new HashSet<>(numbers).size());
        for (int number : numbers) {
            assertTrue(number >= -3 && number <= 5);
        }

        // Equal bounds give that value alone and an empty small display.
        draw("7", "7");
        assertEquals("7", text(R.id.largeRandomNumberDisplay));
        assertEquals("", text(R.id.smallRandomNumberDisplay));

        ((CompoundButton) activity.findViewById(R.id.repeatNumbersSwitch)).setChecked(true);
        boolean repeated = false;
        for (int i = 0; i < 200 && !repeated; i++) {
            draw("1", "3");
            repeated = new HashSet<>(results()).size() < 2;
        }
        assertTrue(repeated);
    }

    @Test
    public void rangesAsWideAsAnIntStillDraw() {
        // The span from -2147483648 to 2147483647 needs 33 bits, more than an int holds, yet each
        // draw must still give ten distinct results.
        draw("0", "2147483647");
        assertEquals(10, new HashSet<>(results()).size());
        for (int number : results()) {
            assertTrue(number >= 0);
        }
        draw("-2147483648", "2147483647");
        assertEquals(10, new HashSet<>(results()).size());
    }

    @Test
    public void inputErrorsShowOnTheFieldsAndClearOnceGood() {
        // The min field is checked first: empty, then 99999999999, which is above
        // Integer.MAX_VALUE 2147483647.
        draw("", "5");
        assertEquals(activity.getString(R.string.error_enterMin), error(R.id.minInputLayout));
        draw("99999999999", "5");
        assertEquals(activity.getString(R.string.error_numberTooLarge), error(R.id.minInputLayout));

        draw("1", "");
        // A valid min clears its error even though max then fails.
        assertNull(error(R.id.minInputLayout));
        assertEquals(activity.getString(R.string.error_enterMax), error(R.id.maxInputLayout));
        // Text that is not a number gets the same numberTooLarge message as an overflow.
        draw("1", "x");
        assertEquals(activity.getString(R.string.error_numberTooLarge), error(R.id.maxInputLayout));
        // Max below min is reported on the max field.
        draw("5", "1");
        assertEquals(activity.getString(R.string.error_maxLtMin), error(R.id.maxInputLayout));

        draw("1", "5");
        assertNull(error(R.id.minInputLayout));
        assertNull(error(R.id.maxInputLayout));
    }

    @Test
    public void fieldsAndSwitchAreRememberedAndDrawnFromAtStart() {
        ((CompoundButton) activity.findViewById(R.id.repeatNumbersSwitch)).setChecked(true);
        draw("40", "42");

        // After a restart both fields and the repeat switch are restored, and the results shown
        // lie within the remembered 40 to 42.
        activity = MainActivityTest.start();
        assertEquals("40", text(R.id.minInput));
        assertEquals("42", text(R.id.maxInput));
        assertTrue(((CompoundButton) activity.findViewById(R.id.repeatNumbersSwitch)).isChecked());
        for (int number : results()) {
            assertTrue(number >= 40 && number <= 42);
        }
    }

    /**
     * A long press on either display copies that display's text and shows a toast; copy-all from
     * the menu, which MainActivity sends to the visible Numbers screen, joins both with ", ".
     */
    @Test
    public void longPressAndCopyAllPutResultsOnTheClipboard() {
        draw("1", "3");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.findViewById(R.id.largeRandomNumberDisplay).performLongClick();
        assertEquals(text(R.id.largeRandomNumberDisplay), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.numbers_large_result_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.smallRandomNumberDisplay).performLongClick();
        assertEquals(text(R.id.smallRandomNumberDisplay), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.copyAllResults);
        assertEquals(text(R.id.largeRandomNumberDisplay) + ", " + text(R.id.smallRandomNumberDisplay),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.numbers_all_results_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }
}
