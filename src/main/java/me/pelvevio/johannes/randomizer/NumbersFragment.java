package me.pelvevio.johannes.randomizer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

/**
 * Screen that draws up to 10 random integers between a minimum and a maximum, both inclusive.
 */
public class NumbersFragment extends Fragment {
    private TextView largeDisplay;
    private TextView smallDisplay;

    /**
     * Inclusive on both ends: min 3 and max 5 gives 3, 4 or 5. The range is counted as a long, so
     * it may be wider than an int, as from 0 to Integer.MAX_VALUE.
     */
    private int randomInRange(int min, int max) {
        Random random = new Random();
        return (int) (min + (long) (random.nextDouble() * ((long) max - min + 1)));
    }

    public void copyAllResults() {
        if (largeDisplay.getText() == null || largeDisplay.getText().toString().isEmpty()) {
            return;
        }
        StringBuilder all = new StringBuilder();
        all.append(largeDisplay.getText());
        if (smallDisplay.getText() != null && !smallDisplay.getText().toString().isEmpty()) {
            all.append(", ");
            all.append(smallDisplay.getText());
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.numbers_clipboard_description_all), all.toString());
        clipboard.setPrimaryClip(clip);
        Toast toast = Toast.makeText(getActivity(), R.string.numbers_all_results_copied_to_clipboard, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_numbers, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Get the switch from the layout
        PreferenceSwitch repeatSwitch = view.findViewById(R.id.repeatNumbersSwitch);
        repeatSwitch.setKey(getString(R.string.prefKey_repeatNumbers));

        // Get the textfields
        PreferenceTextInputEditText minInput = view.findViewById(R.id.minInput);
        minInput.setKey(getString(R.string.prefKey_lastMinNumber));

        PreferenceTextInputEditText maxInput = view.findViewById(R.id.maxInput);
        maxInput.setKey(getString(R.string.prefKey_lastMaxNumber));

        final TextInputLayout minInputLayout = view.findViewById(R.id.minInputLayout);
        final TextInputLayout maxInputLayout = view.findViewById(R.id.maxInputLayout);
        largeDisplay = view.findViewById(R.id.largeRandomNumberDisplay);
        largeDisplay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (largeDisplay.getText() == null || largeDisplay.getText().toString().isEmpty()) {
                    // Do not do anything if the large display is empty
                    return true;
                }
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.numbers_clipboard_description_large), largeDisplay.getText());
                clipboard.setPrimaryClip(clip);
                Toast toast = Toast.makeText(getActivity(), R.string.numbers_large_result_copied_to_clipboard, Toast.LENGTH_SHORT);
                toast.show();
                return true;
            }
        });
        smallDisplay = view.findViewById(R.id.smallRandomNumberDisplay);
        smallDisplay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (smallDisplay.getText() == null || smallDisplay.getText().toString().isEmpty()) {
                    return true;
                }
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.numbers_clipboard_description_small), smallDisplay.getText());
                clipboard.setPrimaryClip(clip);
                Toast toast = Toast.makeText(getActivity(), R.string.numbers_small_results_copied_to_clipboard, Toast.LENGTH_SHORT);
                toast.show();
                return true;
            }
        });

        // Get the button from the layout
        FloatingActionButton fab = view.findViewById(R.id.generateRandomNumber);
        // Set the button onclick handler
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This button has been pressed
                // Generate a random number
                // Validate input
                // Check the min number
                int min = 0;
                int max = 0;
                try {
                    min = Integer.parseInt(minInput.getText().toString());
                    minInputLayout.setError(null);
                } catch (Exception e) {
                    // Any parse failure other than an empty field, including non-digits, shows the
                    // too-large message.
                    if (minInput.getText().toString().isEmpty()) {
                        minInputLayout.setError(getString(R.string.error_enterMin));
                    } else {
                        minInputLayout.setError(getString(R.string.error_numberTooLarge));
                    }
                    return;
                }
                // Check the max number
                try {
                    max = Integer.parseInt(maxInput.getText().toString());
                    // If the max input box still contains an error, reset it
                    maxInputLayout.setError(null);
                } catch (Exception e) {
                    if (maxInput.getText().toString().isEmpty()) {
                        maxInputLayout.setError(getString(R.string.error_enterMax));
                    } else {
                        maxInputLayout.setError(getString(R.string.error_numberTooLarge));
                    }
                    return;
                }
                // Both numbers should be good by now
                // Check whether max is smaller than min, if it is exit
                if (max < min) {
                    // Max is smaller so exit
                    maxInputLayout.setError(getString(R.string.error_maxLtMin));
                    return;
                } else {
                    maxInputLayout.setError(null);
                }

                ArrayList<Integer> resultNumbers = new ArrayList<>();

                // Generate at most 10 numbers
                long numbersToGet = (long) max - min;
                if (numbersToGet == 0) {
                    numbersToGet++;
                }
                int amountOfNumbersToGet = (numbersToGet >= 10) ? 10 : (int) numbersToGet;
                // Distinct draws always finish: at most max - min numbers are taken from max - min
                // + 1 possible values.
                for (int i=0; i<amountOfNumbersToGet; i++) {
                    // When the user does not want repeated numbers
                    if (!repeatSwitch.isChecked()) {
                        int newNum;
                        do {
                            // If the number is not in resultNumbers, the number is good to use, if it is, the while loop starts again from scratch
                            newNum = randomInRange(min, max);
                        } while(resultNumbers.contains(newNum));
                        // Add the number to the resultNumbers list
                        resultNumbers.add(newNum);
                    } else {
                        // Add the number to the resultNumbers list
                        resultNumbers.add(randomInRange(min, max));
                    }
                }
                // Create the number list
                largeDisplay.setText(Integer.toString(resultNumbers.get(0)));
                String smallDisplayVal = "";
                // Only the first number is shown when just one is drawn. Any others go to the
                // small display joined by ", ".
                if (numbersToGet > 1) {
                    smallDisplayVal = "";
                    for (int i=1; i<resultNumbers.size(); i++) {
                        smallDisplayVal += resultNumbers.get(i);
                        if (i != resultNumbers.size() - 1) {
                            smallDisplayVal += ", ";
                        }
                    }
                }
                smallDisplay.setText(smallDisplayVal);
            }
        });

        // Draws once on startup from the min and max the fields kept from last time.
        fab.callOnClick();
    }
}
