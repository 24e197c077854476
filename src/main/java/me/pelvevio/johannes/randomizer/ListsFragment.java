package me.pelvevio.johannes.randomizer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/**
 * Screen that picks random items from a newline-separated list and stores named lists in one
 * preference string.
 */
public class ListsFragment extends Fragment {
    private PreferenceTextInputEditText inputField;
    private PreferenceSwitch repeatSwitch;
    private PreferenceSwitch showAllSwitch;
    private TextInputLayout inputLayout;
    private TextView largeDisplay;
    private TextView smallDisplay;
    private SavedListsAdapter adapter;
    private Button saveButton;
    private RecyclerView savedListsView;
    private ArrayList<String> currentResult;

    // Returns a random String from the given String array
    public String pickRandom(String[] wordArr) {
        // A new Random is made per call. The array must be non-empty because nextInt(0) throws.
        return wordArr[new Random().nextInt(wordArr.length)];
    }


    /**
     * Appends the list to the stored string and returns true only if the commit succeeded. Any
     * exception is reported as false.
     */
    private boolean saveList(SavedList list, boolean deleteOld) {
        boolean saved = false;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            ArrayList<SavedList> oldListList = loadSavedLists(preferences, getActivity());
            // loadSavedLists never returns null, so this limit check always runs.
            if (oldListList != null && oldListList.size() >= 50) {
                // Do not let the user save more than 50 lists
                return false;
            }
            String nonEncodedName;
            // Generated names come back null once all 50 default names are taken. The replace
            // below then throws, and the catch turns that into false.
            if (list.name == null || list.name.isEmpty()) {
                // No name given, generate a default one
                nonEncodedName = ListsFragment.this.generateDefaultName();
            } else {
                nonEncodedName = list.name;
                // Check for name collisions
                if (oldListList != null) {
                    for (SavedList l : oldListList) {
                        // This collision check is case-sensitive, while generateDefaultName and
                        // deleteSavedList compare ignoring case.
                        if (l.name.equals(nonEncodedName)) {
                            return false;
                        }
                    }
                }
            }
            // ',', ';' and '=' are the separators of the stored format, so they cannot appear
            // inside a name.
            nonEncodedName = nonEncodedName.replace(",", "").replace(";", "").replace("=", "");
            // The stored string is read before the optional delete below, and that string is what
            // gets written back.
            String lists = preferences.getString(getString(R.string.prefKey_savedLists), "");
            lists += serializeList(new SavedList(nonEncodedName, list.items));
            if (deleteOld) {
                if (!deleteSavedList(list, preferences, getActivity())) {
                    return false;
                }
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getString(R.string.prefKey_savedLists), lists);
            saved = editor.commit();

        } catch (Exception e) {
            return false;
        }
        return saved;
    }

    // Return true if everything is good
    private boolean validateInput() {
        // Validate input
        if (inputField.getText().toString().isEmpty() || inputField.getText().toString().split("\n").length == 0) {
            inputLayout.setError(getString(R.string.error_enterList));
            return false;
        } else {

            // EditText is not empty, reset error
            inputLayout.setError(null);
        }
        return true;
    }

    /**
     * Returns the first free name among "<default> 1" to "<default> 50", compared ignoring case,
     * or null if all 50 are taken.
     */
    private String generateDefaultName() {
        //Look for "New List" names, then count up until naming collisions stop, then supply this number to the end of the default name
        ArrayList<SavedList> lists;
        if ((lists = loadSavedLists(
                PreferenceManager.getDefaultSharedPreferences(getActivity()), getActivity())
        ) == null) {
            // No saved lists, so the first default name is free
            return (getString(R.string.lists_defaultListName) + " 1").replace(",", "").replace(";", "").replace("=", "");
        }
        String name = "";
        boolean success = false;
        // 50 matches the saveList limit, so a free number exists whenever saving is still allowed.
        for (int i=1; i<=50; i++) {
            // Try default name plus a number
            name = getString(R.string.lists_defaultListName) + " " + i;
            success = true;
            for (SavedList l : lists) {
                if (l.name.equalsIgnoreCase(name)) {
                    // Name already exists, start over
                    success = false;
                    break;
                }
            }
            if (success) {
                break;
            }
        }
        if (!success) {
            // No possible name was found so return a null, error
            return null;
        }
        name = name.replace(",", "").replace(";", "").replace("=", "");
        return name;
    }

    // Load the user's saved lists from preferences
    public static ArrayList<SavedList> loadSavedLists(SharedPreferences preferences, Context context) {
        ArrayList<SavedList> lists = new ArrayList<>();
        String listsStr = preferences.getString(context.getString(R.string.prefKey_savedLists), null);
        if (listsStr != null && !listsStr.isEmpty()) {
            String[] serializedLists = listsStr.split(";");
            for (String listStr : serializedLists) {
                // Limit 2 keeps every item in arr[1], because the items themselves are
                // comma-separated.
                String[] arr = listStr.split(",", 2);
                // An entry like "name=" splits to ["name"] and is skipped, so a list with an empty
                // name is dropped on load.
                if (arr[0].split("=").length > 1) {
                    String name = arr[0].split("=")[1];
                    String[] items = arr[1].split("=")[1].split(",");
                    lists.add(new SavedList(name, items));
                }
            }
            return lists;
        } else {
            return new ArrayList<>();
        }
    }

    // Removes every saved list whose name matches list.name (ignoring case)
    public static boolean deleteSavedList(SavedList list, SharedPreferences preferences, Context context) {
        StringBuilder lists = new StringBuilder();
        ArrayList<SavedList> listList;
        if ((listList = loadSavedLists(preferences, context)) == null) {
            return false;
        }
        for (SavedList l : listList) {
            if (!l.name.equalsIgnoreCase(list.name)) {
                String listStr = serializeList(l);
                lists.append(listStr);
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getString(R.string.prefKey_savedLists), lists.toString());

        return editor.commit();
    }

    /**
     * Plain text replacement: oldList must serialize exactly as it is stored, and every matching
     * occurrence is replaced. Returns false when nothing has been stored yet.
     */
    public static boolean replaceSavedList(SavedList oldList, SavedList newList, SharedPreferences preferences, Context context) {
        String lists = preferences.getString(context.getString(R.string.prefKey_savedLists), null);
        if (lists == null) {
            return false;
        }
        // Just straight up find the old list's values and replace them with the new list's
        String newListStr = serializeList(newList);
        String oldListStr = serializeList(oldList);
        lists = lists.replace(oldListStr, newListStr);
        return preferences.edit().putString(context.getString(R.string.prefKey_savedLists), lists).commit();
    }

    // Serialize lists into text
    public static String serializeList(SavedList list) {
        String li = "items=";
        for (int i=0; i<list.items.length; i++) {
            // Remove all commas and semicolons and equals signs before adding every single item
            li += list.items[i].replaceAll(",", "").replaceAll(";", "").replaceAll("=", "");
            if (i < list.items.length - 1) {
                // It is not the end yet, so add another split
                li += ",";
            }
        }
        String na = "name=" + list.name;
        return na + "," + li + ";";
    }

    /**
     * Preference value 0 selects the small inline style; any other value selects the large
     * Display2 style.
     */
    private void applyTextAppearance() {
        int appearance;
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(getString(R.string.prefKey_smallDisplayAppearance), 0) == 0) {
            appearance = R.style.TextAppearance_AppCompat_Small;
        } else {
            appearance = R.style.TextAppearance_AppCompat_Display2;
        }
        // setTextAppearance(int) without a Context only exists from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // noinspection deprecation
            smallDisplay.setTextAppearance(getContext(), appearance);
        } else {
            smallDisplay.setTextAppearance(appearance);
        }
    }

    public static class SavedList {
        String name;
        String[] items;
        public SavedList(String name, String[] items) {
            this.name = name;
            this.items = items;
        }
    }

    public void updateListVisibility() {
        if (adapter.getLists().size() == 0) {
            savedListsView.setVisibility(View.GONE);
        } else {
            savedListsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the large and small results joined by ", ", e.g. "4" and "7, 2" give "4, 7, 2".
     */
    public void copyAllResults() {
        if (largeDisplay.getText() == null || largeDisplay.getText().toString().isEmpty()) {
            // Nothing to copy
            return;
        }
        StringBuilder all = new StringBuilder();
        all.append(largeDisplay.getText());
        if (smallDisplay.getText() != null && !smallDisplay.getText().toString().isEmpty()) {
            // There are more than one result and they should be copied
            all.append(", ");
            all.append(smallDisplay.getText());
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.lists_clipboard_description_all), all.toString());
        clipboard.setPrimaryClip(clip);
        Toast toast = Toast.makeText(getActivity(), R.string.lists_all_results_copied_to_clipboard, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters of the root come only from the layout
        // file.
        return inflater.inflate(R.layout.fragment_lists, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the switch from the layout
        repeatSwitch = view.findViewById(R.id.repeatListItemsSwitch);
        repeatSwitch.setKey(getString(R.string.prefKey_repeatWords));

        // Get another switch
        showAllSwitch = view.findViewById(R.id.showAllResultsSwitch);
        showAllSwitch.setKey(getString(R.string.prefKey_showAllResults));

        // Get the TextInputLayout that contains the textfield
        inputLayout = view.findViewById(R.id.listInputLayout);

        // Get the textfield
        inputField = view.findViewById(R.id.listInput);
        inputField.setKey(getString(R.string.prefKey_lastList));

        // Get both "big displays" and add a click listeners for them later
        largeDisplay = view.findViewById(R.id.largeRandomItemDisplay);
        // Returning true consumes the long click even when there is nothing to copy.
        largeDisplay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (largeDisplay.getText() == null || largeDisplay.getText().toString().isEmpty()) {
                    // Do not do anything if they want to copy nothing
                    return true;
                }
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.lists_clipboard_description_large), largeDisplay.getText());
                clipboard.setPrimaryClip(clip);
                Toast toast = Toast.makeText(getActivity(), R.string.lists_large_result_copied_to_clipboard, Toast.LENGTH_SHORT);
                toast.show();
                return true;
            }
        });

        smallDisplay = view.findViewById(R.id.smallRandomItemDisplay);
        smallDisplay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (smallDisplay.getText() == null || smallDisplay.getText().toString().isEmpty()) {
                    // Do not do anything if they want to copy nothing
                    return true;
                }
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.lists_clipboard_description_small), smallDisplay.getText());
                clipboard.setPrimaryClip(clip);
                Toast toast = Toast.makeText(getActivity(), R.string.lists_small_results_copied_to_clipboard, Toast.LENGTH_SHORT);
                toast.show();
                return true;
            }
        });

        // Get the RecyclerView that contains the saved lists
        savedListsView = view.findViewById(R.id.savedListsRecyclerView);

        // Get the button from the layout
        FloatingActionButton fab = view.findViewById(R.id.generateRandomItem);

        // Set the button onclick handler
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This button has been pressed
                if (!validateInput()) {
                    return;
                }

                String[] wordArr = inputField.getText().toString().split("\n");
                ArrayList<String> out = new ArrayList<>();

                // Without repeats, each distinct line appears exactly once in random order. Blank
                // lines in the middle of the text stay in as "" items.
                if (!repeatSwitch.isChecked()) {
                    // No repeated items
                    HashSet<String> withoutRepeats = new HashSet<>();
                    for (String word : wordArr) {
                        withoutRepeats.add(word);
                    }
                    // The retry loop always ends: out holds fewer than withoutRepeats.size()
                    // words, so an unused one can still be drawn.
                    for (int i=0; i<withoutRepeats.size(); i++) {
                        String newWord;
                        do {
                            // Try again if the word is already in the array
                            newWord = pickRandom(withoutRepeats.toArray(new String[withoutRepeats.size()]));
                        } while (out.contains(newWord));
                        out.add(newWord);
                    }

                } else {
                    // Repeats allowed: pick one random item per input line
                    for (int i=0; i<wordArr.length; i++) {
                        out.add(pickRandom(wordArr));
                    }
                }

                showResult(out);
            }
        });
        // Restores a result on startup from the text the field kept from last time.
        if (!inputField.getText().toString().isEmpty()) {
            // The input field contains text, so start straight away with a random item
            fab.callOnClick();
        } else {
            // If there is nothing to show in the displays, both of them should vanish
            largeDisplay.setVisibility(View.GONE);
            smallDisplay.setVisibility(View.GONE);
        }

        saveButton = view.findViewById(R.id.saveCurrentListButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validate user input
                if (!validateInput()) {
                    return;
                }
                // Separators are removed from items here as well, because they would split the
                // item when loaded.
                String[] items = inputField.getText().toString().split("\n");
                boolean allEmpty = true;
                for (int i=0; i<items.length; i++) {
                    items[i] = items[i].replaceAll(",", "").replaceAll(";", "").replaceAll("=", "");
                    if (items[i] != null && !items[i].isEmpty()) {
                        allEmpty = false;
                    }
                }
                Toast toast;
                if (allEmpty) {
                    toast = Toast.makeText(getActivity(), getString(R.string.lists_saveFail), Toast.LENGTH_SHORT);
                } else {
                    // The name is generated before saveList. If it is null, saveList generates it
                    // again, which also fails and returns false.
                    SavedList listToSave = new SavedList(generateDefaultName(), items);
                    String msg = getString(R.string.lists_saveSuccess);
                    if (!saveList(listToSave, false)) {
                        msg = getString(R.string.lists_saveFail);
                    } else {
                        // The adapter is only updated after the commit succeeded, so the view
                        // matches what is stored.
                        adapter.getLists().add(listToSave);
                        adapter.notifyItemInserted(adapter.getLists().size() - 1);
                        updateListVisibility();
                    }
                    toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });

        Button clearButton = view.findViewById(R.id.clearListButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputField.setText(null);
            }
        });

        // Get the saved lists
        savedListsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        savedListsView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SavedListsAdapter(
                loadSavedLists(
                        PreferenceManager.getDefaultSharedPreferences(getActivity()),
                        getActivity()
                ),
                this,
                inputField,
                savedListsView
        );
        savedListsView.setAdapter(adapter);

        // Hide the recycler altogether if there are no entries
        updateListVisibility();

        // Set listener for showAllSwitch so it changes UI immediately before user clicks insta-genereate button
        showAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSmallDisplay(b);
            }
        });

        updateSmallDisplay();
    }

    /**
     * result must hold at least one item. For example, ["a","b","c"] shows "a" large and "b, c"
     * small.
     */
    public void showResult(ArrayList<String> result) {
        currentResult = result;

        largeDisplay.setText(result.get(0));
        largeDisplay.setVisibility(View.VISIBLE);
        String r = "";
        if (result.size() > 1) {
            // There are items after the first item
            for (int i=1; i<result.size(); i++) {
                if (i == result.size() - 1) {
                    // This item is the last item
                    r += result.get(i);
                } else {
                    r += result.get(i) + ", ";
                }
            }
        }
        smallDisplay.setText(r);
        // With a single result the small display stays hidden, whatever the show-all setting is.
        if (r.isEmpty()) {
            smallDisplay.setVisibility(View.GONE);
        } else {
            updateSmallDisplay();
        }
    }

    /**
     * An optional first argument overrides the stored show-all setting, which defaults to true.
     */
    public void updateSmallDisplay(boolean... showAllResultsOverride) {
        if (((showAllResultsOverride.length > 0) ? showAllResultsOverride[0] : PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.prefKey_showAllResults), true)) && !smallDisplay.getText().toString().isEmpty()) {
            // Show all results
            smallDisplay.setVisibility(View.VISIBLE);
        } else {
            // Hide all results
            smallDisplay.setVisibility(View.GONE);
        }

        applyTextAppearance();

        int appearance = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(getString(R.string.prefKey_smallDisplayAppearance), 0);
        // Appearance 1 replaces the comma text with one result per line. currentResult keeps the
        // raw items so the text can be rebuilt.
        if (appearance == 1 && currentResult != null && currentResult.size() > 1) {
            // List appearance: one result per line
            StringBuilder bld = new StringBuilder();
            for (int i=1; i<currentResult.size(); i++) {
                bld.append(currentResult.get(i));
                if (i != currentResult.size() - 1) {
                    // Not the last item
                    bld.append("\n");
                }
            }
            // If there is more than one item in the small display, add a little margin for style

            if (currentResult.size() > 2) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (smallDisplay.getLayoutParams());
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    // setMarginStart needs API 17. At density 2.0, 7dp becomes 14px.
                    layoutParams.setMarginStart((int) (7 * getResources().getDisplayMetrics().density));
                } else {
                    layoutParams.leftMargin = (int) (7 * getResources().getDisplayMetrics().density);
                }
                smallDisplay.setLayoutParams(layoutParams);
            }

            smallDisplay.setText(bld);
        }
        // Resets the margin so that an earlier indent does not remain after switching to inline or
        // to fewer results.
        if (appearance == 0 || (currentResult != null && currentResult.size() <= 2)) {
            // Inline appearance or at most one extra result: no margin
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (smallDisplay.getLayoutParams());
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                layoutParams.setMarginStart(0);
            } else {
                layoutParams.leftMargin = 0;
            }
            smallDisplay.setLayoutParams(layoutParams);
        }
    }

    /**
     * Flips the appearance between 0 and 1. apply() updates the in-memory value at once, so
     * updateSmallDisplay already reads the new value.
     */
    public void toggleAppearance() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        int newAppearance = (preferences.getInt(getString(R.string.prefKey_smallDisplayAppearance), 0) == 0) ? 1 : 0;
        preferences.edit().putInt(getString(R.string.prefKey_smallDisplayAppearance), newAppearance).apply();
        updateSmallDisplay();
        // If there is no result yet, nothing needs to be redrawn
        if (newAppearance == 0 && currentResult != null) {
            // The user must have decided to go back to normal display
            showResult(currentResult);
        }
    }
}
