/*
 * Robolectric tests of the Lists screen, reached through MainActivity. They cover picking random
 * lines, the result displays and their switches, clipboard copies, the appearance toggle, and
 * saving, loading, renaming and deleting saved lists, including multi-selection in an action mode.
 * The helpers type into views and click them, then idle the main looper so posted work and
 * asynchronous fragment transactions finish before the asserts. Persistence is checked by
 * reassigning activity through startOnLists, which sees the preferences written earlier in the
 * same test, and by reading the stored string directly.
 */
package me.pelvevio.johannes.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsFragmentTest {

    /**
     * Each test gets a fresh activity already on the Lists tab; reassigning the field stands for a
     * restart.
     */
    private MainActivity activity = startOnLists();

    /**
     * Builds through MainActivityTest.start and then selects tab 1; the idle lets the
     * asynchronously committed hide/show transaction take effect.
     */
    private static MainActivity startOnLists() {
        MainActivity activity = MainActivityTest.start();
        ((TabLayout) activity.findViewById(R.id.mainTabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * pick does not idle the looper; the tests read the results straight after the click.
     */
    private void pick(String list) {
        ((EditText) activity.findViewById(R.id.listInput)).setText(list);
        activity.findViewById(R.id.generateRandomItem).performClick();
    }

    /**
     * save idles after the click so the new row and the toast are in place.
     */
    private void save(String list) {
        ((EditText) activity.findViewById(R.id.listInput)).setText(list);
        activity.findViewById(R.id.saveCurrentListButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the large display's line followed by the small display split on ", "; an empty small
     * display adds nothing, and an item containing ", " would come back as several entries.
     */
    private List<String> picked() {
        List<String> items = new ArrayList<>();
        items.add(text(R.id.largeRandomItemDisplay));
        if (!text(R.id.smallRandomItemDisplay).isEmpty()) {
            items.addAll(Arrays.asList(text(R.id.smallRandomItemDisplay).split(", ")));
        }
        return items;
    }

    /**
     * Idling first lets adapter changes be laid out before rows are looked up.
     */
    private RecyclerView savedLists() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.savedListsRecyclerView);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
     * visible rows can be used.
     */
    private View row(int position) {
        return savedLists().findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.single_saved_list_title)).getText().toString();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private String stored() {
        // The empty-string default means no lists are stored.
        return preferences().getString(activity.getString(R.string.prefKey_savedLists), "");
    }

    private String clipboard() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Idles first so the title reflects the last click.
     */
    private String actionModeTitle() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ActionBarContextView) activity.findViewById(R.id.action_context_bar)).getTitle().toString();
    }

    @Test
    public void pickTakesEachDistinctLineOnceOrOneLinePerLineWithRepeats() {
        // Both displays are gone until something is picked.
        assertEquals(View.GONE, activity.findViewById(R.id.largeRandomItemDisplay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.smallRandomItemDisplay).getVisibility());
        // An empty input sets the error on the input layout instead of picking.
        pick("");
        assertEquals(activity.getString(R.string.error_enterList),
                ((TextInputLayout) activity.findViewById(R.id.listInputLayout)).getError());

        // Without repeats each distinct line comes out once: b appears twice in the input but once
        // in the result, and the order is random, hence the sort.
        pick("b\na\nb\nc");
        assertNull(((TextInputLayout) activity.findViewById(R.id.listInputLayout)).getError());
        List<String> items = picked();
        Collections.sort(items);
        assertEquals(Arrays.asList("a", "b", "c"), items);

        ((CompoundButton) activity.findViewById(R.id.repeatListItemsSwitch)).setChecked(true);
        pick("b\na\nb\nc");
        assertEquals(4, picked().size());
        assertTrue(Arrays.asList("a", "b", "c").containsAll(picked()));

        // After a restart the input, the switch and the last result are all restored.
        activity = startOnLists();
        assertEquals("b\na\nb\nc", text(R.id.listInput));
        assertTrue(((CompoundButton) activity.findViewById(R.id.repeatListItemsSwitch)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.largeRandomItemDisplay).getVisibility());
        assertEquals(4, picked().size());
    }

    @Test
    public void showAllSwitchHidesTheSmallDisplayAtOnceAndIsRemembered() {
        pick("a\nb\nc");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.smallRandomItemDisplay).getVisibility());
        ((CompoundButton) activity.findViewById(R.id.showAllResultsSwitch)).setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.smallRandomItemDisplay).getVisibility());

        activity = startOnLists();
        assertFalse(((CompoundButton) activity.findViewById(R.id.showAllResultsSwitch)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.largeRandomItemDisplay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.smallRandomItemDisplay).getVisibility());
    }

    @Test
    public void longPressAndCopyAllPutResultsOnTheClipboard() {
        pick("a\nb\nc");
        activity.findViewById(R.id.largeRandomItemDisplay).performLongClick();
        assertEquals(text(R.id.largeRandomItemDisplay), clipboard());
        assertEquals(activity.getString(R.string.lists_large_result_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.smallRandomItemDisplay).performLongClick();
        assertEquals(text(R.id.smallRandomItemDisplay), clipboard());

        // Copy-all joins the large result and the small display's text with ", ".
        shadowOf(activity).clickMenuItem(R.id.copyAllResults);
        assertEquals(text(R.id.largeRandomItemDisplay) + ", " + text(R.id.smallRandomItemDisplay), clipboard());
        assertEquals(activity.getString(R.string.lists_all_results_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appearanceToggleSwitchesBetweenInlineAndIndentedLinesAndIsRemembered() {
        pick("a\nb\nc");
        TextView small = activity.findViewById(R.id.smallRandomItemDisplay);
        // These are the two results after the first; in the inline appearance the small display
        // joins them with ", ".
        List<String> rest = picked().subList(1, 3);

        // The toggle puts each remaining result on its own line and indents the small display by 7
        // dp, which is converted to pixels with the density and truncated by the int cast.
        shadowOf(activity).clickMenuItem(R.id.toggleAppearance);
        assertEquals(rest.get(0) + "\n" + rest.get(1), small.getText().toString());
        int indent = (int) (7 * activity.getResources().getDisplayMetrics().density);
        assertEquals(indent, ((LinearLayout.LayoutParams) small.getLayoutParams()).getMarginStart());

        activity = startOnLists();
        small = activity.findViewById(R.id.smallRandomItemDisplay);
        // The indented form survives a restart.
        assertEquals(2, small.getText().toString().split("\n").length);

        // A second toggle returns to comma-joined text with no margin.
        shadowOf(activity).clickMenuItem(R.id.toggleAppearance);
        assertEquals(2, small.getText().toString().split(", ").length);
        assertEquals(0, ((LinearLayout.LayoutParams) small.getLayoutParams()).getMarginStart());
    }

    @Test
    public void saveStoresTheListUnderTheFirstFreeDefaultNameAndShowsItsRow() {
        // With nothing saved, the recycler is gone.
        assertEquals(View.GONE, savedLists().getVisibility());
        save("red\nblue");
        assertEquals(activity.getString(R.string.lists_saveSuccess), ShadowToast.getTextOfLatestToast());
        // Commas, semicolons and equals signs delimit the stored format and are dropped from
        // items: "x,y\n=z" is stored as the items xy and z.
        save("x,y\n=z");
        // Each list is stored as name=…,items=… ending in ";", appended in save order, and takes
        // the first default name that is not in use.
        assertEquals("name=New List 1,items=red,blue;name=New List 2,items=xy,z;", stored());
        assertEquals(View.VISIBLE, savedLists().getVisibility());
        // The snippet joins the items with ", ".
        assertEquals("New List 2", title(1));
        assertEquals("xy, z",
                ((TextView) row(1).findViewById(R.id.single_saved_list_snippet)).getText().toString());

        // Deleting New List 1 frees that name, so the next save reuses it instead of New List 3,
        // and its row goes to the end.
        row(0).findViewById(R.id.single_saved_list_delete).performClick();
        save("green");
        assertEquals("New List 1", title(1));

        // A line made only of separator characters is refused with the fail toast, and no row is
        // added.
        save(",;=");
        assertEquals(activity.getString(R.string.lists_saveFail), ShadowToast.getTextOfLatestToast());
        assertEquals(2, savedLists().getAdapter().getItemCount());

        // After a restart the rows keep their stored order.
        activity = startOnLists();
        assertEquals("New List 2", title(0));
        assertEquals("New List 1", title(1));
    }

    /**
     * Writes fifty one-item lists named L1 to L50 straight into preferences with a synchronous
     * commit, then restarts so the screen loads them, and returns the stored string for later
     * comparison.
     */
    private String storeFiftyListsAndRestart() {
        StringBuilder lists = new StringBuilder();
        for (int i = 1; i <= 50; i++) {
            lists.append(ListsFragment.serializeList(new ListsFragment.SavedList("L" + i, new String[]{"a"})));
        }
        preferences().edit().putString(activity.getString(R.string.prefKey_savedLists), lists.toString()).commit();
        activity = startOnLists();
        return lists.toString();
    }

    @Test
    public void saveRefusesAFiftyFirstList() {
        // With fifty stored, another save shows the fail toast and leaves both the stored string
        // and the row count unchanged.
        String lists = storeFiftyListsAndRestart();

        save("a");
        assertEquals(activity.getString(R.string.lists_saveFail), ShadowToast.getTextOfLatestToast());
        assertEquals(lists, stored());
        assertEquals(50, savedLists().getAdapter().getItemCount());
    }

    @Test
    public void clearEmptiesTheInput() {
        ((EditText) activity.findViewById(R.id.listInput)).setText("a\nb");
        // Clearing empties the field and also its stored copy under prefKey_lastList.
        activity.findViewById(R.id.clearListButton).performClick();
        assertEquals("", text(R.id.listInput));
        assertEquals("", preferences().getString(activity.getString(R.string.prefKey_lastList), null));
    }

    @Test
    public void savedRowLoadsRenamesAndDeletes() {
        save("red\nblue");
        save("cat");
        // Clearing first shows that tapping a row loads its items back as lines.
        activity.findViewById(R.id.clearListButton).performClick();

        row(0).performClick();
        assertEquals("red\nblue", text(R.id.listInput));

        // An empty name and a name that differs from an existing one only in case are each refused
        // with their own toast; Colours is accepted, and messages is one shorter because the
        // accepted rename has no toast checked.
        String[] names = {"", "new LIST 2", "Colours"};
        int[] messages = {R.string.lists_emptyNewName, R.string.lists_invalidNewName};
        for (int i = 0; i < names.length; i++) {
            row(0).findViewById(R.id.single_saved_list_edit).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.lists_dialog_new_name_input)).setText(names[i]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (i < messages.length) {
                assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals("Colours", title(0));
        // A rename keeps the row's position and its items.
        assertEquals("name=Colours,items=red,blue;name=New List 2,items=cat;", stored());

        // Deleting the second row removes only its entry from the stored string.
        row(1).findViewById(R.id.single_saved_list_delete).performClick();
        assertEquals("name=Colours,items=red,blue;", stored());
        assertEquals(1, savedLists().getAdapter().getItemCount());

        // deleteSavedList matches the name regardless of case and needs no items; here it returns
        // true, and removing the last list leaves an empty string.
        assertTrue(ListsFragment.deleteSavedList(new ListsFragment.SavedList("COLOURS", null), preferences(), activity));
        assertEquals("", stored());
    }

    @Test
    public void storedFormatLoadsBackWithItsItems() {
        // On serializing, separators are removed from items, so "d;o=g,s" becomes dogs, while an
        // empty item stays as an empty field between two commas.
        ListsFragment.SavedList list = new ListsFragment.SavedList("Pets", new String[]{"cat", "", "d;o=g,s"});
        String serialized = ListsFragment.serializeList(list);
        assertEquals("name=Pets,items=cat,,dogs;", serialized);
        // Two serialized lists are concatenated, the same stored form that loadSavedLists reads
        // back in order.
        preferences().edit().putString(activity.getString(R.string.prefKey_savedLists),
                serialized + ListsFragment.serializeList(new ListsFragment.SavedList("One", new String[]{"x"}))).commit();

        ArrayList<ListsFragment.SavedList> loaded = ListsFragment.loadSavedLists(preferences(), activity);
        assertEquals(2, loaded.size());
        assertEquals("Pets", loaded.get(0).name);
        assertEquals(Arrays.asList("cat", "", "dogs"), Arrays.asList(loaded.get(0).items));
        assertEquals(Arrays.asList("x"), Arrays.asList(loaded.get(1).items));
    }

    @Test
    public void actionModeSelectsSeveralListsAndGeneratesALineFromEach() {
        save("red\nblue");
        save("cat\ndog\nfox");

        // A long press starts the action mode with that row selected; after that, taps toggle rows
        // instead of loading them.
        row(0).performLongClick();
        assertEquals("1 list selected", actionModeTitle());
        row(1).performClick();
        assertEquals("2 lists selected", actionModeTitle());

        // With two lists selected, each generated line takes one item from every selected list, in
        // row order, joined by a space; three lines come out here.
        activity.findViewById(R.id.generateIcon).performClick();
        List<String> lines = picked();
        assertEquals(3, lines.size());
        for (String line : lines) {
            assertTrue(line, line.matches("(red|blue) (cat|dog|fox)"));
        }

        // Renaming a row during the action mode keeps it selected.
        row(1).findViewById(R.id.single_saved_list_edit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.lists_dialog_new_name_input)).setText("Pets");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(row(1).isSelected());
        row(1).performClick();
        assertEquals("1 list selected", actionModeTitle());
        // Closing the action mode deselects every row and restores the plain background.
        activity.findViewById(R.id.action_mode_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row(0).isSelected());
        assertEquals(0xFFFAFAFA, ((ColorDrawable) row(0).getBackground()).getColor());

        // Once the mode is closed, a tap loads the list again.
        activity.findViewById(R.id.clearListButton).performClick();
        row(0).performClick();
        assertEquals("red\nblue", text(R.id.listInput));
    }

    @Test
    public void aRowReusedWhileScrollingShowsAndTogglesItsOwnSelection() {
        // Scrolling past the first rows makes their views get reused for later positions; each
        // reused view must appear unselected even though row 0 is selected, and clicking each
        // visible row adds it, so the title counts them plus row 0.
        storeFiftyListsAndRestart();

        row(0).performLongClick();
        RecyclerView view = savedLists();
        int height = row(0).getHeight();
        // Fifty steps of one row height reach past the end of the fifty rows.
        for (int i = 0; i < 50; i++) {
            view.scrollBy(0, height);
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            assertFalse(view.getChildAt(i).isSelected());
            view.getChildAt(i).performClick();
        }
        assertEquals((view.getChildCount() + 1) + " lists selected", actionModeTitle());
    }
}
