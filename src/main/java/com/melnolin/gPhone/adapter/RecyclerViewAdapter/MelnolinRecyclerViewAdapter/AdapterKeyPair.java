/*
 * Plain holder pairing a RecyclerViewBaseAdapter with a String key; the constructor sets both
 * public fields, which stay mutable.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;

public class AdapterKeyPair {
    public RecyclerViewBaseAdapter adapter;
    public String key;

    public AdapterKeyPair(final RecyclerViewBaseAdapter adapter, final String key) {
        this.adapter = adapter;
        this.key = key;
    }
}
