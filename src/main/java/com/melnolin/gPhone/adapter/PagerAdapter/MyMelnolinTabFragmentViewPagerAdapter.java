/*
 * Supplies tab pages to a ViewPager through FragmentStatePagerAdapter, with the titles array
 * fixing the page count and labels. The offline and guest flags decide which fragment type fills
 * the non-zero slots, and the three fragment fields hold the current instance of each type between
 * calls. getItemPosition reports offline and profile pages as gone, so after a data-set change the
 * pager calls getItem again and the page can switch type, while page 0 keeps its default position.
 */
package com.melnolin.gPhone.adapter.PagerAdapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.melnolin.gPhone.fragment.MyMelnolinFragment;
import com.melnolin.gPhone.fragment.OfflineFragment;
import com.melnolin.gPhone.fragment.PersonalProfileFragment;

/**
 * Pager whose page 0 is always the cached MyMelnolinFragment; any other position gets either an
 * OfflineFragment or a PersonalProfileFragment, depending on the offline and guest flags.
 */
public class MyMelnolinTabFragmentViewPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = MyMelnolinTabFragmentViewPagerAdapter.class.getSimpleName();

    private MyMelnolinFragment myMelnolinFragment;
    private PersonalProfileFragment personalProfileFragment;
    private OfflineFragment offlineFragment;

    private FragmentManager fragmentManager;

    private String[] titles;

    /**
     * This bundle is handed unchanged to each new PersonalProfileFragment as its arguments.
     */
    private Bundle arguments;

    private boolean offlineFlag = false;
    private boolean guestFlag = false;


    @Override
    public Fragment getItem(int position) {
        Log.e(TAG, "getItem: " + position);

        if (position == 0) {
            if (myMelnolinFragment == null) {
                myMelnolinFragment = new MyMelnolinFragment();
            }
            return myMelnolinFragment;
        }

        // Set when this call removed the other page type from the fragment manager; only then is
        // the replacement also passed to the transaction as an added fragment.
        boolean clearOldFragment;

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Offline or guest mode: an attached profile page is removed and the field is cleared, so
        // the next online request builds a new one.
        if (isOffline() || isGuest()) {
            if (personalProfileFragment != null && personalProfileFragment.isAdded()) {
                transaction.remove(personalProfileFragment);
                transaction.commit();
                personalProfileFragment = null;
                clearOldFragment = true;
            } else {
                clearOldFragment = false;
            }

            // An offline page that is already attached is reused as is; otherwise a new one is
            // made, and in guest mode its arguments carry ARG_CHANGE_STATUS set to 2.
            if (offlineFragment == null || !offlineFragment.isAdded()) {
                offlineFragment = new OfflineFragment();
                if (isGuest()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ARG_CHANGE_STATUS", 2);
                    offlineFragment.setArguments(bundle);
                }
                if (clearOldFragment) {
                    transaction.add(offlineFragment, "offline");
                    transaction.commit();
                }
            } else {
                return offlineFragment;
            }
            return offlineFragment;
        } else {
            // The online path mirrors the offline one: an attached offline page is removed and
            // forgotten, then an attached profile page is reused or a new one is built with the
            // stored arguments.
            if (offlineFragment != null && offlineFragment.isAdded()) {
                transaction.remove(offlineFragment);
                transaction.commit();
                offlineFragment = null;
                clearOldFragment = true;
            } else {
                clearOldFragment = false;
            }

            if (personalProfileFragment != null && personalProfileFragment.isAdded()) {
                return personalProfileFragment;
            } else {
                personalProfileFragment = new PersonalProfileFragment();
                personalProfileFragment.setArguments(arguments);
                if (clearOldFragment) {
                    transaction.add(personalProfileFragment, "personalProfileFragment");
                    transaction.commit();
                }
            }

            return personalProfileFragment;
        }


    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager these pages no longer exist at their position, so
        // notifyDataSetChanged makes it destroy them and call getItem again.
        if (object instanceof PersonalProfileFragment) return POSITION_NONE;
        if (object instanceof OfflineFragment) return POSITION_NONE;
        return super.getItemPosition(object);
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is returned, so the pager has nothing to restore these pages from and
        // obtains them through getItem.
        return null;
    }

    public boolean isGuest() {
        return guestFlag;
    }

    public boolean isOffline() {
        return offlineFlag;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    protected MyMelnolinTabFragmentViewPagerAdapter(FragmentManager fragmentManager, String[] titles, Bundle arguments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.titles = titles;
        this.arguments = arguments;
    }

}
