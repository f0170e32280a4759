package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.melnolin.gPhone.R;

/**
 * One page of a walkthrough. It shows the given layout and wires its buttonContainer, if present,
 * to the shared click listener.
 */
public class WalkThroughFragment extends Fragment {

    private int layoutRes;//容器Layout
    /**
     * Static, so every page shares it, and each newInstance call replaces it for all pages,
     * including ones created earlier that inflate later.
     */
    private static View.OnClickListener buttonClickListener;

    /**
     * Return a new instance of the fragment that is ready to be attached to an activity
     * @param layoutId - the resource layout that needs to be displayed
     * @return the ready fragment.
     */
    public static WalkThroughFragment newInstance (int layoutId,View.OnClickListener clickListener) {


        //建立這個fragment的實體
        WalkThroughFragment walkThroughFragment = new WalkThroughFragment();

        //設定這個實體化WalkThroughFragment的layoutRes(容器)為input的參數layoutId
        walkThroughFragment.setLayoutRes(layoutId);
        Bundle args = new Bundle();
        args.putInt("layout", layoutId);
        walkThroughFragment.setArguments(args);
        //點擊監聽器為靜態，所有實例共用
        buttonClickListener = clickListener;

        return walkThroughFragment;
    }

    /**
     * newInstance sets the layout through here and also stores it in arguments.
     */
    public void setLayoutRes(int layoutRes){
        this.layoutRes = layoutRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Getting the resource layout if it is defined
        if (getArguments() != null) {
            // Arguments from newInstance reach this. A missing "layout" key reads as 0.
            setLayoutRes(getArguments().getInt("layout"));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating the page layout
        ViewGroup rootView = (ViewGroup) inflater.inflate(layoutRes, container, false);

        RelativeLayout verifyButton = (RelativeLayout)rootView.findViewById(R.id.buttonContainer);

        // Layouts without buttonContainer get no click handling.
        if (verifyButton != null) {
            verifyButton.setOnClickListener(buttonClickListener);
        }

        return rootView;
    }

}
