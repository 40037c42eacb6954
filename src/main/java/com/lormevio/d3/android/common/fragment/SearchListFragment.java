/*
 * Shows SearchListAdapter rows in a list fragment and redraws them when the login status has
 * changed since the last check, or when a refresh is forced. The redraw is posted to the UI
 * thread, so tryRefreshDataForSashUpdate can be called from any thread.
 */
package com.lormevio.d3.android.common.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.activity.adapter.SearchListAdapter;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;

import java.io.Serializable;
import java.util.HashMap;

public class SearchListFragment extends ListFragment implements Serializable {
    private static final String TAG = SearchListFragment.class.getSimpleName();

    private static final long serialVersionUID = -7371687504067884711L;

    private SearchListAdapter mAdapter;
    private HashMap<String, String> eventproperties;
    /**
     * Login status seen at the last check; compared on each non-forced refresh.
     */
    private boolean isUserLoggedIn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cs_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Takes the baseline before the adapter exists, so the first onResume redraws only if the
        // status changed in between.
        isUserLoggedIn = getUserLoginStatus();

        mAdapter = new SearchListAdapter((BaseActionBarActivity) getActivity(), this);
        setListAdapter(mAdapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> aParent, View aView,
                    int position, long aRowId) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        tryRefreshDataForSashUpdate(false);
    }

    /**
     * A forced call always redraws. Otherwise, for example, a stored false with a current true
     * updates the stored value and redraws once, and the next call with true does nothing.
     */
    public void tryRefreshDataForSashUpdate(boolean isForceUpdate) {
        try {
            if (isForceUpdate) {
                if (mAdapter != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                // REFRESH DATA if login status have changed
                if (isUserLoggedIn != getUserLoginStatus()) {
                    isUserLoggedIn = getUserLoginStatus();
                    if (mAdapter != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when there is no activity or the application object is not an
     * ApplicationHelper.
     */
    private boolean getUserLoginStatus() {
        boolean isLogin = false;
        try {
            isLogin = ((ApplicationHelper) getActivity().getApplication()).isLogin();
        } catch (Exception e) {
        }
        return isLogin;
    }
}
