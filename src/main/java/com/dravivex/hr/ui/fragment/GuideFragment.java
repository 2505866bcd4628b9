/*
 * One page of the onboarding guide. getInstance stores the page index, and onCreateView shows
 * guide_1 to guide_3 for indexes 0 to 2 and hands the image and two home buttons to separate
 * listener classes.
 */
package com.dravivex.hr.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;

public class GuideFragment extends BaseFragment {

    ImageView imageView;

    int position;

    /**
     * The index is a plain field, not a Bundle argument, so it lasts only as long as this
     * instance.
     */
    public static GuideFragment getInstance(int position) {
        GuideFragment guideFragment = new GuideFragment();
        guideFragment.position = position;
        return guideFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's layout_ attributes from XML are not
        // applied against the pager's container.
        View view = inflater.inflate(R.layout.fragment_start, null);
        imageView = (ImageView) view.findViewById(R.id.iv);
        view.findViewById(R.id.btn_go_home).setOnClickListener(
                new GuideGoHomeClickListener(this));

        view.findViewById(R.id.btn_first_go_home).setOnClickListener(
                new GuideFirstGoHomeClickListener(this));

        imageView.setOnClickListener(new GuideImageClickListener(this));

        // An index outside 0 to 2 leaves whatever image the layout itself provides.
        if (position == 0) {
            imageView.setImageResource(R.drawable.guide_1);
        } else if (position == 1) {
            imageView.setImageResource(R.drawable.guide_2);
        } else if (position == 2) {
            imageView.setImageResource(R.drawable.guide_3);
        }

        return view;
    }
}
