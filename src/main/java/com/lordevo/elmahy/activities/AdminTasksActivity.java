package com.lordevo.elmahy.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.fragments.TransportationManagerFragment;
import com.lordevo.elmahy.fragments.UserJobsFragment;

/**
 * The admin's screen: the shell's tabs switch between all users' tasks and the transportation
 * list, each shown as a fragment that logs out through this activity.
 */
public class AdminTasksActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_tasks);

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_users_tasks)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_transportation)));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first tab was selected when it was added, before the listener was set, so its
        // fragment is shown here.
        showFragment(0);
    }

    /**
     * Fragments restored after a recreation are attached too, so they get the listener here
     * rather than where they are made.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof UserJobsFragment) {
            ((UserJobsFragment) fragment).setLogoutListener(this);
        } else if (fragment instanceof TransportationManagerFragment) {
            ((TransportationManagerFragment) fragment).setLogoutListener(this);
        }
    }

    private void showFragment(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new UserJobsFragment();
        } else {
            fragment = new TransportationManagerFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_admin_container, fragment)
                .commit();
    }
}
