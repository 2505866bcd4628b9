/*
 * Shows one of three guide screens, chosen by position 0, 1 or 2, each with its own image. On the
 * first two pages a separate go-home button is shown. On the last page that button is hidden, and
 * both the image and the other go-home button open MainActivity and finish the host activity. For
 * any position outside 0 to 2 no image is set and none of the clicks do anything.
 */
package com.garbedor.hr365.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;

public class GuideFragment extends BaseFragment {

	ImageView imageView;
	View firstGoHomeButton;
	private int position;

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
		// The view is inflated with a null parent, so the container's layout parameters are not
		// applied to the root view.
		View view = inflater.inflate(R.layout.fragment_start, null);
		imageView = (ImageView) view.findViewById(R.id.iv);
		view.findViewById(R.id.btn_go_home).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This button acts only on the last page. On the other pages the first
						// go-home button takes its role.
						if (position == 2) {
							startActivity(MainActivity.class);
							getActivity().finish();
						}
					}
				});

		firstGoHomeButton = view.findViewById(R.id.btn_first_go_home);
		firstGoHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == 0 || position == 1) {
					startActivity(MainActivity.class);
					getActivity().finish();
				}
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == 2) {
					startActivity(MainActivity.class);
					getActivity().finish();
				}
			}
		});

		if (position == 0) {
			imageView.setImageResource(R.drawable.guide_1);
			firstGoHomeButton.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			firstGoHomeButton.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.guide_2);
		} else if (position == 2) {
			firstGoHomeButton.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.guide_3);
		}
		return view;
	}
}
