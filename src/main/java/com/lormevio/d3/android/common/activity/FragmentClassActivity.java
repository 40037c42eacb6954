/*
 * Hosts any one fragment class named in the launching intent, so screens need no activity of their
 * own. startActivity and startActivityForResult put the Fragment class under "class" and a
 * container id under "id". onCreate builds a FrameLayout with that id and either creates the
 * fragment or, after recreation, finds the one the fragment manager restored. Back handling reads
 * static flags on the settings and help fragments, then either resets the clicked flags or marks
 * every fragment as back-pressed and finishes. The activity also stores settings fragment state as
 * key-value pairs in a lazily created table.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.lormevio.d3.android.common.fragment.FAQViewFragment;
import com.lormevio.d3.android.common.fragment.QuestionAnswerViewFragment;
import com.lormevio.d3.android.common.fragment.QuestionViewFragment;
import com.lormevio.d3.android.common.fragment.SendFeedBackViewFragment;
import com.lormevio.d3.android.common.fragment.SettingListFragment;
import com.lormevio.d3.android.common.fragment.StarzSettingsViewFragment;
import com.lormevio.d3.android.common.fragment.TermsOfServicesViewFragment;
import com.lormevio.d3.android.common.util.SettingFragmentStateProvider;
import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppLogger;

import java.util.Hashtable;

/**
 * This class is for loading any fragment without writing activity for each.
 * It supports back key as well as action bar up arrow.
 */

public class FragmentClassActivity extends BaseActionBarActivity implements SettingFragmentStateProvider {
    /**
     * Stays null when the id extra is not positive or when createFragment fails.
     */
    private Fragment fragment;
    /**
     * Null until the first setEntry and again after clearAll.
     */
    private Hashtable<String, String> settingFragmentStates;

    @Override
    protected void setupComponents() {

    }

    /**
     * clazzId must be positive, or onCreate shows no content at all; the class travels as a
     * Serializable extra.
     */
    public static void startActivity(Context context, Class<? extends Fragment> clazz, int clazzId) {
        Intent in = new Intent(context, FragmentClassActivity.class);
        in.putExtra("class", clazz);
        in.putExtra("id", clazzId);
        context.startActivity(in);
    }

    public static void startActivityForResult(Activity activity, Class<? extends Fragment> clazz, int clazzId, int requestCode) {
        Intent in = new Intent(activity, FragmentClassActivity.class);
        in.putExtra("class", clazz);
        in.putExtra("id", clazzId);
        activity.startActivityForResult(in, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        @SuppressWarnings("unchecked")
        Class<? extends Fragment> clazz = (Class<? extends Fragment>) in.getSerializableExtra("class");
        // A missing id reads as 0, which skips the whole setup below.
        int clazzId = in.getIntExtra("id", 0);
        if (clazzId > 0) {
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setId(clazzId);
            this.setContentView(frameLayout);
            // After recreation the fragment manager has already restored the fragment into the
            // container with this id, so it is looked up rather than created again.
            if (savedInstanceState == null) {
                fragment = createFragment(clazzId, clazz);
            } else {
                fragment = getSupportFragmentManager().findFragmentById(clazzId);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return onCreateOptionsMenu(menu, R.menu.settings_action_bar_menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the home and logout cases report the item as handled.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.logout:
                // The base class handles logout first, then this screen is closed as well.
                super.onOptionsItemSelected(item);
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * newInstance needs a public no-argument constructor; any failure is logged and null is
     * returned. executePendingTransactions makes the fragment attached before onCreate returns.
     */
    private Fragment createFragment(int clazzId, Class<? extends Fragment> clazz) {
        Fragment fragment = null;
        try {
            fragment = clazz.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(clazzId, fragment);
            ft.commit();
            fm.executePendingTransactions();
        } catch (Exception ex) {
            AppLogger.e("FragmentClassActivity", ex.getLocalizedMessage(), ex);
            fragment = null;
        }
        return fragment;
    }

    /**
     * Uses the state of FAQViewFragment, QuestionViewFragment and StarzSettingsViewFragment:
     * calls setClickedChildFragments if the user has been inside any of them,
     * otherwise calls setBackChildFragments and finishes.
     */
    @Override
    public void onBackPressed() {
        AppLogger.d(TAG, "onBackPressed");
        if (FAQViewFragment.mClicked || QuestionViewFragment.mClicked || StarzSettingsViewFragment.mClicked) {
            setClickedChildFragments();
        } else {
            // The hosted fragment is asked first, so a handler that returns true keeps the screen open.
            if (fragment instanceof BackKeyHandler && ((BackKeyHandler) fragment).handleBackKey())
                return;
            // Mark the settings fragments as back-pressed
            setBackChildFragments();
            // Pop all fragments off the back stack
            FragmentManager fm = getSupportFragmentManager();
            // popBackStack is asynchronous, so the count does not fall during the loop and one pop
            // is queued per entry.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
            // Both finish and the base back handling run, so the activity closes even if the base
            // call only pops.
            finish();
            super.onBackPressed();
            return;
        }
        // Runs after the clicked branch. A handler that returns true stops the
        // default back handling.
        if (fragment instanceof BackKeyHandler) {
            if (((BackKeyHandler) fragment).handleBackKey())
                return;
        }
        super.onBackPressed();
    }

    /**
     * Resets the clicked flags of the question and FAQ fragments and stores their state.
     */
    private void setClickedChildFragments() {
        // setState runs first so a visible question-answer fragment has its related flag cleared
        // before the flags below are checked.
        setState();
        // The question-answer flag is tested before the FAQ flag, so when both are set only the
        // question flags are reset and stored.
        if (QuestionAnswerViewFragment.mClicked) {
            QuestionAnswerViewFragment.mClicked = false;
            QuestionAnswerViewFragment.storeQuestionAnswer();
            QuestionViewFragment.mClicked = false;
            QuestionViewFragment.storeQuestion();
            // Negating a flag that is known to be true just sets it to false.
            if (QuestionAnswerViewFragment.mRelatedClicked)
                QuestionAnswerViewFragment.mRelatedClicked = !QuestionAnswerViewFragment.mRelatedClicked;
        } else if (FAQViewFragment.mClicked) {
            FAQViewFragment.mClicked = false;
            FAQViewFragment.storeFAQ();
        }
    }

    /**
     * Sets the pressedBack flag to 'true' on the settings fragments.
     */
    private void setBackChildFragments() {
        // Clears the question-answer visibility state before every fragment is marked as
        // back-pressed.
        setState();
        SendFeedBackViewFragment.setBackPressed(true);
        SettingListFragment.setBackPressed(true);
        TermsOfServicesViewFragment.setBackPressed(true);
        FAQViewFragment.setBackPressed(true);
        QuestionViewFragment.setBackPressed(true);
        QuestionAnswerViewFragment.setBackPressed(true);
    }

    /**
     * If QuestionAnswerViewFragment is visible, clears its mRelatedClicked flag (together with
     * the QuestionViewFragment clicked flag) and marks it as no longer visible.
     */
    private void setState() {
        // Nothing changes unless the question-answer fragment reports itself visible; its
        // visibility flag is always cleared in that case.
        if (QuestionAnswerViewFragment.isVisible) {
            if (QuestionAnswerViewFragment.mRelatedClicked) {
                QuestionAnswerViewFragment.mRelatedClicked = !QuestionAnswerViewFragment.mRelatedClicked;
                QuestionViewFragment.mClicked = false;
            }
            QuestionAnswerViewFragment.isVisible = false;
        }
    }

    @Override
    protected void afterUpgradeCheck() {
        // do nothing
    }

    @Override
    public void setEntry(String key, String value) {
        // Pairs with a null key or value are ignored, since Hashtable rejects nulls.
        if (key != null && value != null) {
            if (settingFragmentStates == null)
                settingFragmentStates = new Hashtable<>();
            // A repeated key overwrites the earlier value.
            settingFragmentStates.put(key, value);
        }
    }

    @Override
    public String removeEntry(String key) {
        // Returns null when the key is null, absent, or no table exists yet.
        String clearedEntry = null;
        if (key != null && settingFragmentStates != null)
            clearedEntry = settingFragmentStates.remove(key);
        return clearedEntry;
    }

    @Override
    public void clearAll() {
        // Drops the whole table; the next setEntry creates a new one.
        settingFragmentStates = null;
    }

    /**
     * Lets the hosted fragment consume a back press by returning true.
     */
    public interface BackKeyHandler {
        boolean handleBackKey();
    }
}
