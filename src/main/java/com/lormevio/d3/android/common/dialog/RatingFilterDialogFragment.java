package com.lormevio.d3.android.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lormevio.d3.android.common.fragment.MoviesFragment;
import com.lormevio.d3.android.common.reporting.MoviesReporting;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice list of RATINGS. OK sends the checked ratings, expanded with comparable ratings, to
 * the MoviesFragment target. Cancel restores the last confirmed choice.
 */
public class RatingFilterDialogFragment extends DialogFragment {

	private ListView filterList;
	private static boolean IS_FILTER_SELECTED;
	private String [] selectedRatings;
	private static final String TAG = RatingFilterDialogFragment.class.getSimpleName();
	/**
	 * Order matters: filtersChecked stores positions into this array, so reordering or inserting
	 * entries changes which ratings a saved selection means.
	 */
	public  static final String[] RATINGS = {"G", "PG", "PG-13", "R", "NC-17", "NR"};
	private ListAdapter	filterAdapter;
	/**
	 * Static, so the confirmed selection outlives each fragment instance. With an ArrayAdapter the
	 * item ids are list positions, for example {0, 1, 2} for G, PG and PG-13. Null means the list
	 * was never shown or the state was reset.
	 */
	private static long[] filtersChecked;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment target = getTargetFragment();
		//Workaround for overcoming unknown issue,where getTargetFragment() is returning null.
		Fragment mf;
		// onSaveInstanceState clears the target, so after recreation it is recovered from the
		// fragment tagged "movies". If none is found, results are not delivered.
		if(target == null) {
			mf = getFragmentManager().findFragmentByTag("movies");
			if (mf != null) {
				setTargetFragment(mf, 0);
			}
		}
		setStyle(STYLE_NORMAL, R.style.Dialog);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.filter_list_dialog, container, false);
		filterList = (ListView) view.findViewById(R.id.filterList);
		//Setting an adapter for the list.
		ApplicationHelper appHelper = (ApplicationHelper) getActivity().getApplication();
		filterList.setAdapter(new ArrayAdapter(appHelper, R.layout.fontaware_list_item_multiple_choice, RATINGS));
		// Assigning multichoice mode.
		filterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Reapply the last confirmed selection. Otherwise check every rating and record that as
		// the starting state.
		if(filtersChecked != null ) {
			for(int i = 0 ; i < filtersChecked.length ; i++) {
				filterList.setItemChecked((int) filtersChecked[i], true);
			}
		} else {
			/* Mark all ratings as checked as filter state was reset or for first time only */
			for(int i = 0 ; i < filterList.getCount() ; i++) {
				filterList.setItemChecked(i, true);
			}
			filtersChecked = filterList.getCheckItemIds();
		}

		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckedTextView checkedview = (CheckedTextView) view.findViewById(android.R.id.text1);
				if(checkedview.isChecked()) {
					String movieRating = checkedview.getText().toString();
					MoviesReporting.getInstance().reportRating(movieRating);
				}
			}
		});
		//Setting the Ok button and send the selected ratings in list to the calling module.
		Button ok = (Button) view.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Only OK writes the static selection; cancel restores from it, so unconfirmed
				// taps are discarded.
				filtersChecked = filterList.getCheckItemIds();
				selectedRatings = getSelectedItems(filterList.getCheckItemIds());
				RatingFilterDialogFragment.this.dismiss();
				/* Not all ratings are checked, so a filter is active */
				if (filtersChecked.length != filterList.getCount()) {
					IS_FILTER_SELECTED = true;

				} else {
					/* All ratings are checked */
					IS_FILTER_SELECTED = false;

				}

				AppLogger.i(TAG, "Fetching data for Rating change");
				Fragment frag = getTargetFragment();
				if(frag != null && frag instanceof MoviesFragment) {
					MoviesFragment moviesFragment = (MoviesFragment) frag;
					moviesFragment.fromDialogFragment(IS_FILTER_SELECTED, selectedRatings);
				}
			}
		});

		/* Reset selected ratings to their last selected state when cancel button is clicked.*/
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clear the list first so any tap not confirmed with OK is undone, then reapply
				// the saved positions.
				filterList.clearChoices();
				/* get check flags for rating from last selection */
				if(filtersChecked != null) {
					for (int i = 0; i < filtersChecked.length; i++) {
						filterList.setItemChecked((int) filtersChecked[i], true);
					}
					if (filtersChecked.length != filterList.getCount()) {
						IS_FILTER_SELECTED = true;
					} else {
						IS_FILTER_SELECTED = false;
					}
					Fragment frag = getTargetFragment();
					if (frag != null && frag instanceof MoviesFragment) {
						MoviesFragment moviesFragment = (MoviesFragment) frag;
						// Cancel uses the overload without ratings and only repeats the filter
						// flag for the restored state.
						moviesFragment.fromDialogFragment(IS_FILTER_SELECTED);
					}
				}
				RatingFilterDialogFragment.this.dismiss();
			}
		});

		/* Remove title bar */
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {

			// This is applied in onStart, once the dialog window exists, so the fixed size from
			// resources replaces the theme's default window size.
			int width = getResources().getDimensionPixelSize(R.dimen.ratings_filter_width);
			int height = getResources().getDimensionPixelSize(R.dimen.ratings_filter_height);
			dialog.getWindow().setLayout(width, height);

		}
	}

	/**
	 * This method changes position to name for the filters.
	 * @param selections positions of the checked ratings
	 * @return the selected rating names, including their comparable ratings
	 */
	private String[] getSelectedItems(long[] selections) {
		String[] selectedRatingsArray;
		ArrayList<String> ratings = new ArrayList<>();
		String movieRating;
		List<String> comparableRatings;
		for (int i =0;i<selections.length;i++) {
			 // The hyphen is stripped, so "PG-13" becomes "PG13" and "NC-17" becomes "NC17". That
			 // stripped form is what is looked up and what gets sent.
			 movieRating = ((RATINGS[(int) selections[i]]).replace("-", ""));
			 ratings.add(movieRating);

			/* Also add the comparable ratings for the selected rating. */
			comparableRatings = RatingsUtil.getComparableRatings(movieRating);
			if(comparableRatings != null) {
				ratings.addAll(comparableRatings);
			}
		}
		selectedRatingsArray  = ratings.toArray(new String[ratings.size()]);
		return selectedRatingsArray;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The target is dropped before state is saved. onCreate then finds it again by the
		// "movies" tag.
		setTargetFragment(null, -1);
		super.onSaveInstanceState(outState);
	}
}
