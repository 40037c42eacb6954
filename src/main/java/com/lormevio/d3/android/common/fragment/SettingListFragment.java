/*
 * Runs the settings menu list and swaps the detail fragment for the tapped row into
 * R.id.activity_setting_view_holder. Login state picks both the menu strings and a parallel array
 * of fragments, so index N in one must match index N in the other. The selected index is held in
 * mPosition: it is read from shared preferences when the activity is created and written back on
 * pause. If the static back-pressed flag is set, the saved index is wiped instead. A tap on a
 * different row resets per-view state, rehighlights the rows and replaces the detail fragment
 * without adding it to the back stack.
 */
package com.lormevio.d3.android.common.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.SettingFragmentStateProvider;
import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppLogger;

public class SettingListFragment extends ListFragment
{
    /**
     * Shared preferences file that keeps the selected index under the key current_view.
     */
    public static final String PREFS_NAME = "store_settings_view";
    private static final String TAG = SettingListFragment.class.getSimpleName();
    /**
     * Static, so one flag is shared by every instance; storePosition reads it and then clears it.
     */
    private static boolean backPressed = false;
    protected Fragment fragment;
    protected FragmentTransaction fragmentTransaction;
    /**
     * Index of the selected row in the current menu; it is 0 by default and whenever the stored
     * index falls out of range.
     */
    protected int mPosition = 0;
    private LayoutInflater mInflater;
    private String[] mSettingsArray;
    /**
     * Used when logged in; its order must match the R.array.starz_array strings, one fragment per
     * row. The nine fragments are created once per list instance and reused whenever their row is
     * chosen again.
     */
    private Fragment[] mFragmentArray = new Fragment[]
            {
                    new AccountInformationViewFragment(), new DeviceManagerFragment(), new StarzTourViewFragment(), new FAQViewFragment(),
                    new SendFeedBackViewFragment(), new StarzSettingsViewFragment(), new TermsOfServicesViewFragment(), new PrivacyPolicyViewFragment(),
                    new MockLockerSettingsFragment()
            };
    /**
     * Logged-out counterpart with six fragments, which must line up with
     * R.array.starz_array_logout.
     */
    private Fragment[] mFragmentArray_logout = new Fragment[]
            {
                    new StarzTourViewFragment(), new FAQViewFragment(),
                    new StarzSettingsViewFragment(),
                    new TermsOfServicesViewFragment(), new PrivacyPolicyViewFragment(),
                    new MockLockerSettingsFragment()
            };

    public SettingListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept so the adapter's getView can inflate rows later.
        mInflater = inflater;
        return inflater.inflate(R.layout.s_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        AppLogger.e(TAG, "Using Resource " + getString(R.string.resource_value));

        ApplicationHelper.setTextRegularCase(true);
        // The stored index must be loaded before setupList so the adapter highlights the right
        // row, and the range check below needs the mSettingsArray that setupList fills.
        getStoredPosition();
        setupList();
        // A saved index that is past the end of the current menu, such as one saved while logged
        // in and read after logging out, falls back to row 0.
        if (mPosition >= mSettingsArray.length)
        {
            mPosition = 0;
        }
        /**
         * Attach a click listener to the list, so we have an openning act in response
         * to people clicking items.
         */
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
            {
                // show the fragment associated with this menu entry..

                if (mPosition != position)
                {
                    // Reset any values that is stored in preference file and/or local
                    Fragment currentFragment = getContentView(mPosition);
                    if (currentFragment != null)
                    {
                        if (currentFragment instanceof SendFeedBackViewFragment)
                        {

                            ((SendFeedBackViewFragment) currentFragment).resetSelectedFeedbackState();
                        }

                    }

                    // Reset all state values of the current fragment.
                    SettingFragmentStateProvider fragmentStateProvider = (SettingFragmentStateProvider) getActivity();
                    if (fragmentStateProvider != null)
                    {
                        fragmentStateProvider.clearAll();
                    }

                    fragment = getContentView(position);
                    //reset Question Answer State when out Related
                    if (fragment instanceof FAQViewFragment)
                    {
                        QuestionAnswerViewFragment.mRelatedClicked = false;
                    }

                    //reset the flag and preferences for FAQs and Question/Answer Expanded view when switching views.
                    FAQViewFragment.mClicked = false;
                    FAQViewFragment.storeFAQ();
                    QuestionAnswerViewFragment.mClicked = false;
                    QuestionAnswerViewFragment.storeQuestionAnswer();
                    QuestionViewFragment.mClicked = false;
                    QuestionViewFragment.storeQuestion();

                    // Updated before setFragment so onPause persists the newly chosen index.
                    mPosition = position; // save this position for onPause()
                    highlightRow(parent, position);

                    setFragment(position);
                }

            }

            // Works on on-screen child views, where child index = adapter position minus the first
            // visible position; for example, first visible 3 and tapped 5 gives child 2. It clears
            // every other visible row, then paints the tapped row in the brand color.
            private void highlightRow(AdapterView<?> parent, int position)
            {
                int footerCount = getListView().getFooterViewsCount();
                for (int i = 0; i < parent.getCount() - footerCount; i++)
                {
                    if (i != position - parent.getFirstVisiblePosition())
                    {
                        View view = parent.getChildAt(i);
                        // getChildAt returns null for indexes with no child on screen, so those
                        // are skipped.
                        if (view != null)
                        {  // another row. Unhighlight it
                            view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            view.findViewById(android.R.id.text1).setSelected(false);
                        }
                    }
                }
                // highlight the selected list item
                View selectedRow = parent.getChildAt(position - parent.getFirstVisiblePosition());
                selectedRow.setBackgroundColor(getResources().getColor(R.color.brandColorFF));
                selectedRow.findViewById(android.R.id.text1).setSelected(true);
            }
        });


        // Only show the stored fragment on a fresh start (not a
        // redisplay after an orientation change or something...)
        if (savedInstanceState == null)
        {
            setFragment(mPosition);
        }
    }

    /**
     * Picks the menu strings by login state, then sets an adapter whose rows highlight themselves
     * by comparing their position with mPosition.
     */
    public void setupList()
    {

        if (((ApplicationHelper) getActivity().getApplication()).isLogin())
        {
            mSettingsArray = getResources().getStringArray(R.array.starz_array);
        }
        else
        {
            mSettingsArray = getResources().getStringArray(R.array.starz_array_logout);
        }

        getListView().setSelector(R.drawable.list_selector);

        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.s_list_item, mSettingsArray)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View row;

                // do we already have a row view?
                if (convertView == null)
                {  // create a row
                    // Inflated with the inflater saved in onCreateView; recycled rows take the
                    // else branch instead.
                    row = mInflater.inflate(R.layout.s_list_item, null);
                    //highlighting the row
                    highlightRow(position, row);
                }
                else
                {  // otherwise, we have a row. Need to make sure it is highlighted correctly.
                    // A recycled row can still carry another row's highlight, so highlightRow runs
                    // on both paths.
                    row = convertView;

                    //highlighting the row
                    highlightRow(position, row);
                }

                // Get the Settings_item_TextView and set with the Titles from related Array of Strings
                EllipsizedFontAwareTextView txt_settings_item = (EllipsizedFontAwareTextView) row.findViewById(android.R.id.text1);
                txt_settings_item.makeRegularCase(true);
                txt_settings_item.setText(getItem(position));

                return row;
            }

            // Only touches the one row passed in: the row is cleared whenever the list has any
            // other index, then highlighted only if position equals mPosition. For example, with
            // mPosition 2, row 2 ends highlighted and every other row ends transparent.
            private void highlightRow(int position, View row)
            {
                int footerCount = getListView().getFooterViewsCount();
                for (int i = 0; i < getCount() - footerCount; i++)
                {
                    if (i != position)
                    {
                        row.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        row.findViewById(android.R.id.text1).setSelected(false);
                    }
                }
                if (position == mPosition)
                {
                    // see if the row is selected. If so, highlight it.
                    row.setBackgroundColor(getResources().getColor(R.color.brandColorFF));
                    row.findViewById(android.R.id.text1).setSelected(true);
                }
            }
        });
    }

    @Override
    public void onPause()
    {
        // Turns off the regular-case flag set in onActivityCreated, then saves the index.
        ApplicationHelper.setTextRegularCase(false);
        storePosition();
        super.onPause();
    }

    /**
     * Static, so other code can set it without an instance; the next storePosition then wipes the
     * saved index instead of saving it.
     */
    public static void setBackPressed(boolean pressed)
    {
        backPressed = pressed;

    }

    public static boolean getBackPressed()
    {
        return backPressed;
    }

    private void storePosition()
    {

        SharedPreferences mPrefs = getActivity().getApplication().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mPrefs.edit();
        // After a back press the preferences are cleared, so the next open starts at row 0 (the
        // default in getStoredPosition), and the flag is reset so that only this one pause is
        // affected.
        if (getBackPressed())
        {
            editor.clear();
            setBackPressed(false);
        }
        else
        {
            editor.putInt("current_view", mPosition);
        }
        // commit writes synchronously, so the index is stored before onPause returns.
        editor.commit();

    }

    private void getStoredPosition()
    {
        // Mode 0 is MODE_PRIVATE; a missing key yields row 0.
        mPosition = getActivity().getApplication().getSharedPreferences(PREFS_NAME, 0).getInt("current_view", 0);

    }

    /**
     * Returns the fragment at this index in the array for the current login state; the index must
     * be inside that array, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    protected Fragment getContentView(int position)
    {
        Fragment mFragment = null;

        if (((ApplicationHelper) getActivity().getApplication()).isLogin())
        {
            mFragment = mFragmentArray[position];
        }
        else
        {
            mFragment = mFragmentArray_logout[position];
        }

        if (mFragment == null)
        {
            mFragment = null;
        }
        return mFragment;
    }

    private void setFragment(int position)
    {
        fragment = getContentView(position);
        if (fragment != null)
        {
            AppLogger.d(TAG, fragment.getClass().getSimpleName());

            // A fragment that is already visible is left in place, so showing the current view
            // again does not replace it with itself.
            if (!fragment.isVisible())
            {
                fragmentTransaction = getFragmentManager().beginTransaction();

                fragmentTransaction.replace(R.id.activity_setting_view_holder, fragment);

                // Kept off the back stack, so Back does not step through earlier settings views.
                fragmentTransaction.disallowAddToBackStack();
                fragmentTransaction.commit();

            }
        }
    }
}
