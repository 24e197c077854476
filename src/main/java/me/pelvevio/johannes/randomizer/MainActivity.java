/*
 * Hosts the Numbers and Lists screens in one container and switches between them by hiding one
 * fragment and showing the other, so both stay attached and keep their views. onCreate applies
 * preference defaults before inflating, then either reuses the fragments the fragment manager
 * restored by tag or adds both with Lists hidden. It then selects the tab that matches the visible
 * screen before attaching the tab listener. The options menu sends copy-all to whichever screen is
 * visible and the appearance toggle always to ListsFragment.
 */
package me.pelvevio.johannes.randomizer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import me.pelvevio.johannes.randomizer.consent.ConsentHelper;

/**
 * Holds the Numbers and Lists screens, one shown at a time through the tabs, and asks for ad
 * consent at start.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Both are set in onCreate and used directly by the tab listener and the menu handler, which
     * assume they are never null afterwards.
     */
    private NumbersFragment numbersFragment;
    private ListsFragment listsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens read the preferences as soon as their views exist
        SettingsDefaults.applyDefaults(this);
        setContentView(R.layout.activity_main);

        // After a restart of the activity the fragment manager has brought the screens back
        FragmentManager fragmentManager = getSupportFragmentManager();
        // These tags match the ones used when adding below, so a recreated activity finds its
        // restored fragments instead of adding a second pair to the container.
        numbersFragment = (NumbersFragment) fragmentManager.findFragmentByTag("numbers");
        listsFragment = (ListsFragment) fragmentManager.findFragmentByTag("lists");
        // Only the numbers tag is checked because both fragments are always added together in one
        // transaction.
        if (numbersFragment == null) {
            numbersFragment = new NumbersFragment();
            listsFragment = new ListsFragment();
            // commitNow, unlike commit, finishes the transaction here, so isHidden already holds
            // the right value when the tab is chosen below.
            fragmentManager.beginTransaction()
                    .add(R.id.mainContainer, numbersFragment, "numbers")
                    .add(R.id.mainContainer, listsFragment, "lists")
                    .hide(listsFragment)
                    .commitNow();
        }

        TabLayout tabs = findViewById(R.id.mainTabs);
        // The tab is selected before the listener is added, so this only syncs the tab and runs no
        // transaction; a fresh start has Lists hidden and selects tab 0.
        tabs.getTabAt(listsFragment.isHidden() ? 0 : 1).select();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is Lists; any other position counts as Numbers.
                boolean lists = tab.getPosition() == 1;
                getSupportFragmentManager().beginTransaction()
                        .hide(lists ? numbersFragment : listsFragment)
                        .show(lists ? listsFragment : numbersFragment)
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        new ConsentHelper(this).requestConsent(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.copyAllResults) {
            // Whether Lists is hidden decides which screen is visible, the same test used to pick
            // the tab at start.
            if (listsFragment.isHidden()) {
                numbersFragment.copyAllResults();
            } else {
                listsFragment.copyAllResults();
            }
            return true;
        } else if (item.getItemId() == R.id.toggleAppearance) {
            // This reaches the Lists screen even while Numbers is the visible one.
            listsFragment.toggleAppearance();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
