/*
 * Feeds a ViewPager2 from a list of fragments: createFragment returns the list entry at the
 * requested position, and getItemCount reports the list size, so the two read the same list.
 */
package com.melnolin.gPhone.adapter.PagerAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class MelnolinFragmentStateAdapter extends FragmentStateAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    protected MelnolinFragmentStateAdapter(Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return (fragments.get(position));
    }

    @Override
    public int getItemCount() {
        return (fragments.size());
    }
}
