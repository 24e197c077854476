/*
 * Shows saved lists in a RecyclerView, with one row per list giving its name and a comma-joined
 * snippet of its items, and handles the actions on each row. A tap on a row copies the list's
 * items into the input field, one per line. The edit and delete buttons rename or remove a list
 * through ListsFragment's static storage methods, then update the adapter's list to match. A long
 * press starts an action mode in which taps toggle rows into a shared selection, and its generate
 * action builds result lines from random picks. The selection state is held in the adapter so that
 * binding and every holder see the same selection.
 */
package me.pelvevio.johannes.randomizer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SavedListsAdapter  extends RecyclerView.Adapter {

    /**
     * The lists shown, indexed by adapter position. Delete removes from this object in place,
     * while a rename swaps in a newly loaded list.
     */
    private ArrayList<ListsFragment.SavedList> lists;
    private ListsFragment controller;
    /**
     * Receives a tapped list's items. When null, a tap outside selection mode does nothing.
     */
    private PreferenceTextInputEditText inputField;
    private RecyclerView recyclerView;
    /**
     * Set only while an action mode is running, and reset to null when it is destroyed.
     */
    private ActionMode actionMode;
    private boolean selectionMode;
    /**
     * Created anew each time action mode starts, so it is null until the first long press. It is
     * only read under a selectionMode check or while actionMode is set.
     */
    private ArrayList<ListsFragment.SavedList> selectedLists;

    /**
     * The lists are kept by reference, so a delete also removes the entry from the caller's list
     * until a rename replaces it.
     */
    public SavedListsAdapter(ArrayList<ListsFragment.SavedList> lists, ListsFragment controller, PreferenceTextInputEditText inputField, RecyclerView recyclerView) {
        this.lists = lists;
        this.controller = controller;
        this.inputField = inputField;
        this.recyclerView = recyclerView;
    }

    /**
     * Shows the number of selected lists in the action mode title. The plural string has a *x*
     * placeholder that gets the count, so 3 selected lists put "3" in place of *x*.
     */
    private void updateActionModeTitle() {
        if (actionMode != null) {
            String newTitle;
            if (selectedLists.size() == 1) {
                newTitle = controller.getString(R.string.lists_actionMode_listSelected);
            } else {
                newTitle = controller.getString(R.string.lists_actionMode_listsSelected)
                        .replace("*x*", Integer.toString(selectedLists.size()));
            }
            actionMode.setTitle(newTitle);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * One row of the list. The root layout, edit and delete views share one onClick that switches
     * on the clicked view's id, and only the root layout handles long presses.
     */
    protected class SavedListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView titleView;
        TextView snippetView;
        ImageView editButton;
        ImageView deleteButton;
        RelativeLayout rootLayout;

        public SavedListViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.single_saved_list_relative_layout);
            rootLayout.setOnClickListener(this);
            rootLayout.setOnLongClickListener(this);

            titleView = itemView.findViewById(R.id.single_saved_list_title);
            snippetView = itemView.findViewById(R.id.single_saved_list_snippet);

            editButton = itemView.findViewById(R.id.single_saved_list_edit);
            editButton.setOnClickListener(this);
            deleteButton = itemView.findViewById(R.id.single_saved_list_delete);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            int id = v.getId();

            switch (id) {

                case R.id.single_saved_list_delete:

                    // Disabled while the delete runs so that a second tap cannot remove another
                    // row at the same position. It is re-enabled on failure, or when the row is
                    // bound again.
                    deleteButton.setEnabled(false);

                    int index = getAdapterPosition();

                    // Storage is changed first; the in-memory list and the RecyclerView change
                    // only when it reports success.
                    if (ListsFragment.deleteSavedList(lists.get(index), PreferenceManager.getDefaultSharedPreferences(controller.getContext()),
                            controller.getContext())) {
                        // The removed object is kept because the selection holds these same
                        // objects and can be matched against it.
                        ListsFragment.SavedList removed = lists.remove(index);
                        SavedListsAdapter.this.notifyItemRemoved(index);
                        controller.updateListVisibility();
                        // A deleted list leaves the selection too, ending selection mode once empty.
                        if (selectionMode && selectedLists.remove(removed)) {
                            updateActionModeTitle();
                            if (selectedLists.size() <= 0)
                                actionMode.finish();
                        }
                    } else {
                        Toast.makeText(controller.getContext(), R.string.lists_deleteFail,
                                Toast.LENGTH_SHORT).show();

                        deleteButton.setEnabled(true);

                    }
                    break;

                case R.id.single_saved_list_edit:

                    // Re-enabled once the dialog shows, so this only blocks taps while the dialog
                    // is being built.
                    editButton.setEnabled(false);

                    final View editTextLayout = LayoutInflater.from(controller.getContext())
                            .inflate(R.layout.dialog_edittext, null);

                    final EditText nameInput = editTextLayout.findViewById(R.id.lists_dialog_new_name_input);

                    AlertDialog dialog = new AlertDialog.Builder(controller.getContext())
                            .setTitle(lists.get(getAdapterPosition()).name)
                            .setCancelable(false)
                            .setMessage(R.string.lists_editListTitleMessage)
                            .setPositiveButton(R.string.lists_save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Commas, semicolons and equals signs are stripped before any
                                    // check, so a name made only of them becomes empty and gets
                                    // the empty-name message.
                                    String newName = nameInput.getText().toString()
                                            .replaceAll(",", "").replaceAll(";", "")
                                            .replaceAll("=", "");

                                    boolean nameIsValid = true;

                                    // Uniqueness is checked case-insensitively against every list,
                                    // including the one being renamed, so a rename that only
                                    // changes letter case counts as invalid.
                                    if (newName == null || newName.isEmpty()) {
                                        nameIsValid = false;
                                    } else {
                                        //Named has to be unique
                                        for (ListsFragment.SavedList list : lists)
                                            if (list.name.equalsIgnoreCase(newName))
                                                nameIsValid = false;
                                    }

                                    if (nameIsValid) {

                                        // The position is read again when Save is pressed, not
                                        // when the dialog opened.
                                        ListsFragment.SavedList oldList = lists.get(getAdapterPosition());
                                        ListsFragment.SavedList newList = new ListsFragment.SavedList(newName, oldList.items);

                                        // Storage is updated first and the whole list is then
                                        // reloaded from preferences, so the rows show exactly what
                                        // was stored.
                                        ListsFragment.replaceSavedList(oldList, newList,
                                                PreferenceManager.getDefaultSharedPreferences(controller.getContext()),
                                                controller.getContext());

                                        // The old reference is kept so that indexOf on the old
                                        // objects gives positions in the reloaded list.
                                        ArrayList<ListsFragment.SavedList> oldLists = lists;
                                        lists = ListsFragment.loadSavedLists(PreferenceManager.getDefaultSharedPreferences(controller.getContext()),
                                                controller.getContext());
                                        // The selection moves to the reloaded lists, which keep their order.
                                        for (int k = 0; selectionMode && k < selectedLists.size(); k++)
                                            selectedLists.set(k, lists.get(oldLists.indexOf(selectedLists.get(k))));

                                        // refresh all rows with the reloaded lists
                                        SavedListsAdapter.this.notifyDataSetChanged();
                                        editButton.setEnabled(true);
                                    } else {
                                        int errorMessageId;

                                        // An empty name gets its own message; any other rejected
                                        // name collided with an existing one.
                                        if (newName == null || newName.isEmpty()) {
                                            errorMessageId = R.string.lists_emptyNewName;
                                        } else {
                                            errorMessageId = R.string.lists_invalidNewName;
                                        }

                                        Toast.makeText(controller.getContext(), errorMessageId, Toast.LENGTH_LONG).show();
                                        editButton.setEnabled(true);
                                    }

                                }
                            })
                            .setNegativeButton(R.string.lists_cancel, null)
                            .setView(editTextLayout)
                            .create();
                    // Both buttons are re-enabled as soon as the dialog is visible. The cancel
                    // button has no listener of its own.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            deleteButton.setEnabled(true);
                            editButton.setEnabled(true);
                        }
                    });
                    dialog.show();

                    break;


                case R.id.single_saved_list_relative_layout:

                    // In selection mode a tap toggles the row's membership and colour; outside it,
                    // the tap fills the input field.
                    if (selectionMode) {

                        // itemView is the holder's item view
                        itemView.setSelected(!itemView.isSelected());

                        int color;
                        if (itemView.isSelected()) {
                            selectedLists.add(lists.get(getAdapterPosition()));
                            color = itemView.getResources().getColor(R.color.colorSelectedList);
                        } else {
                            selectedLists.remove(lists.get(getAdapterPosition()));
                            // This is the unselected row colour. The action-mode teardown below
                            // and binding use the same value and must stay in step with it.
                            color = Color.parseColor("#FAFAFA");
                        }
                        v.setBackgroundColor(color);

                        updateActionModeTitle();

                        // Deselecting the last row ends action mode, and onDestroyActionMode then
                        // resets selectionMode and the visible rows.
                        if (selectedLists.size() <= 0)
                            actionMode.finish();

                        return;

                    } else if (inputField != null) {
                        ListsFragment.SavedList list = lists.get(getAdapterPosition());
                        String listString = "";

                        // Items are joined with newlines and no trailing one, so items a, b and c
                        // give three lines.
                        for (int i = 0; i < list.items.length; i++) {

                            listString += list.items[i];
                            if (i != list.items.length - 1)
                                listString += '\n';

                        }

                        inputField.setText(listString);
                        break;
                    }

            }
        }

        @Override
        public boolean onLongClick(final View v) {

            // Returning false leaves the long press unconsumed, so a second action mode is not
            // started while one is running.
            if (selectionMode)
                return false;

            // The cast requires the hosting activity to be a MainActivity.
            final MainActivity activity = (MainActivity) controller.getActivity();

            actionMode = activity.startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Selection state is reset each time action mode starts, and the long-pressed
                    // row becomes the first selected list.
                    selectionMode = true;
                    selectedLists = new ArrayList<>();
                    activity.getMenuInflater().inflate(R.menu.menu_multiple_lists, menu);

                    SavedListViewHolder.this.itemView.setSelected(true);
                    selectedLists.add(lists.get(getAdapterPosition()));
                    v.setBackgroundColor(SavedListViewHolder.this.itemView.getResources().getColor(R.color.colorSelectedList));

                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                    if (item.getItemId() == R.id.generateIcon) {

                        ArrayList<String> resultStrings = new ArrayList<>();

                        // longestLength ends as the item count of the longest selected list, so
                        // there is one result line per item of that list. Each line holds one
                        // random pick from every selected list, in selection order, separated by
                        // spaces. For example, lists of 2 and 3 items give 3 lines such as
                        // "red cat".
                        int longestLength = Integer.MIN_VALUE;
                        for (ListsFragment.SavedList list : selectedLists)
                            if (longestLength < list.items.length)
                                longestLength = list.items.length;

                        for (int j = 0; j < longestLength; j++) {

                            StringBuilder currentResultBuilder = new StringBuilder();

                            for (int l = 0; l < selectedLists.size(); l++) {
                                currentResultBuilder.append(controller.pickRandom(selectedLists.get(l).items));

                                if (l != selectedLists.size() - 1)
                                    currentResultBuilder.append(" ");
                            }

                            resultStrings.add(currentResultBuilder.toString());

                        }

                        controller.showResult(resultStrings);

                    }

                    // Returns true for any item and never finishes the mode, so the selection
                    // remains after a generate and can be used again.
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // The menu does not change after creation, so false tells the framework that
                    // nothing was updated.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    selectionMode = false;
                    // Only rows attached to the RecyclerView are reset here. Rows bound later get
                    // their normal colour in onBindViewHolder, because selectionMode is already
                    // false.
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        recyclerView.getChildAt(i).setSelected(false);
                        recyclerView.getChildAt(i)
                                .findViewById(R.id.single_saved_list_relative_layout)
                                .setBackgroundColor(Color.parseColor("#FAFAFA"));
                    }

                    // Cleared so that updateActionModeTitle no longer touches a finished mode.
                    actionMode = null;
                }
            });

            // startSupportActionMode assigns actionMode only when it returns, so the first title
            // is set here rather than in onCreateActionMode, where the field is still null.
            updateActionModeTitle();

            return true;

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_saved_list, null);
        return new SavedListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates SavedListViewHolder.
        SavedListViewHolder holder = (SavedListViewHolder) viewHolder;

        ListsFragment.SavedList savedList = lists.get(i);

        holder.titleView.setText(savedList.name);

        String snippet = "";

        // The snippet joins items with a comma and a space and has no trailing separator, so an
        // empty items array gives an empty snippet.
        for (int j = 0; j < savedList.items.length; j++) {
            String currentItem = savedList.items[j];
            snippet += currentItem;
            if (j < savedList.items.length - 1)
                snippet += ", ";
        }

        holder.snippetView.setText(snippet);

        // A recycled holder may come from a row whose delete left its button disabled, so both
        // buttons are enabled on every bind.
        holder.deleteButton.setEnabled(true);
        holder.editButton.setEnabled(true);

        // A reused holder may still show another list's selection, so binding sets this list's own.
        holder.itemView.setSelected(selectionMode && selectedLists.contains(savedList));
        holder.rootLayout.setBackgroundColor(holder.itemView.isSelected()
                ? holder.itemView.getResources().getColor(R.color.colorSelectedList) : Color.parseColor("#FAFAFA"));

    }

    /**
     * Returns the current list. A rename later replaces it, so a reference returned earlier can go
     * stale.
     */
    public ArrayList<ListsFragment.SavedList> getLists() {
        return lists;
    }

}
