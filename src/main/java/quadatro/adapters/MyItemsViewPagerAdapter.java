/*
 * Serves a fixed set of pages with their titles and remembers the page the pager makes primary, so
 * callers can reach it. fragments and titles grow together, so the same index gives a page and its
 * title.
 */
package quadatro.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import quadatro.fragments.IGIMyItemsListFragment;

import java.util.ArrayList;

/**
 * Pages of the current activity screen, in the order they are added, with their tab titles.
 */
public class MyItemsViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private IGIMyItemsListFragment currentFragment;

    public MyItemsViewPagerAdapter(FragmentManager fm) {
        // Only the page on screen is resumed; the others stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFrag(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * The page the pager shows now.
     */
    public IGIMyItemsListFragment getFragment() {
        // This is null until the pager first calls setPrimaryItem.
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every page must be an IGIMyItemsListFragment, or this cast throws ClassCastException.
        currentFragment = (IGIMyItemsListFragment) object;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
