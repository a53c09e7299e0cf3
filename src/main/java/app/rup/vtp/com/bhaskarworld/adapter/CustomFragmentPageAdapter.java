/*
 * Supplies a FragmentPagerAdapter with eight news tabs. getCount fixes the number of pages,
 * getItem builds a new list fragment for a position, and getPageTitle returns the tab label for
 * the same position. The two switches are matched by index, so adding or reordering a tab means
 * changing FRAGMENT_COUNT, getItem and getPageTitle together.
 */
package app.rup.vtp.com.bhaskarworld.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import app.rup.vtp.com.bhaskarworld.fragment.DistrictFragment;
import app.rup.vtp.com.bhaskarworld.fragment.EntertainmentFragment;
import app.rup.vtp.com.bhaskarworld.fragment.LatestFragment;
import app.rup.vtp.com.bhaskarworld.fragment.PoliticsFragment;
import app.rup.vtp.com.bhaskarworld.fragment.SportsFragment;
import app.rup.vtp.com.bhaskarworld.fragment.TechnologyFragment;
import app.rup.vtp.com.bhaskarworld.fragment.TopFragment;

public class CustomFragmentPageAdapter extends FragmentPagerAdapter {



    private static final String TAG = CustomFragmentPageAdapter.class.getSimpleName();
    /**
     * Must match the number of cases in both switches; a higher value makes getItem and
     * getPageTitle return null for the extra positions.
     */
    private static final int FRAGMENT_COUNT = 8;




    public CustomFragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment is already stored for the position; an
     * existing one is reattached instead of being rebuilt.
     */
    @Override
    public Fragment getItem(int position) {
        ListFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new TopFragment();



                break;
            case 1:
                fragment = new LatestFragment();
                break;
            case 2:
                fragment = new DistrictFragment();


                break;
            case 3:
                fragment = new PoliticsFragment();


                break;
            case 4:
                fragment = new EntertainmentFragment();



                break;
            case 5:
                fragment = new SportsFragment();



                break;
            case 6:
                fragment = new TechnologyFragment();



                break;
            case 7:
                fragment = new TechnologyFragment();



                break;

        }

        return fragment;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 7 fall through the switch and yield a null title.
        String title = null;
        switch (position) {
            case 0:
                title = "Top News";
                break;
            case 1:
                title = "Latest News";
                break;
            case 2:
                title = "District";
                break;
            case 3:
                title = "Politics";
                break;
            case 4:
                title = "Entertainment";
                break;
            case 5:
                title = "Sports";
                break;
            case 6:
                title = "Technology";
                break;
            case 7:
                title = "Video";
                break;

        }
        return title;
    }
}
