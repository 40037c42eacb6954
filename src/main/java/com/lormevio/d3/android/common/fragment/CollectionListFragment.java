/*
 * Shows a list of play contents for the collection named in the host activity's intent, and
 * redraws the rows when the login status changes. onActivityCreated reads the name and the current
 * login status. onStart creates a fresh adapter and submits a request whose reply arrives as a
 * Message at the nested handler, which gives a non-empty result to the adapter. onResume, and any
 * outside caller, asks tryRefreshDataForSashUpdate to redraw the list, either always or only when
 * the login status differs from the stored one.
 */
package com.lormevio.d3.android.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.activity.CollectionsActivity;
import com.lormevio.d3.android.common.activity.adapter.CollectionListAdapter;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.listener.ContributorCollectionListener;
import com.alroto.android.service.response.MoviesResponse;
import com.alroto.android.util.AppLogger;

import java.util.List;

public class CollectionListFragment extends ListFragment {
	private static final String TAG = CollectionListFragment.class.getSimpleName();

	private CollectionListAdapter mAdapter;
	private String categoryName;
	/**
	 * Last login status this fragment has seen; tryRefreshDataForSashUpdate compares it with the
	 * current status to decide whether to redraw.
	 */
	private boolean isUserLoggedIn = false; 

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cs_list, container, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getStringExtra returns null when the intent has no extra under this key, and that null
		// is then sent as the request's collection name.
		categoryName = getActivity().getIntent().getStringExtra(CollectionsActivity.EXTRAS.COLLECTION_NAME.name());
		isUserLoggedIn = getUserLoginStatus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// A new, empty adapter is made on every start, so the rows stay empty until this start's
		// request replies.
		mAdapter = new CollectionListAdapter((BaseActionBarActivity) getActivity());
		setListAdapter(mAdapter);
		// The reply is delivered to ContributorCollectionHandler below as a Message whose what
		// field selects success or error.
		new ContributorCollectionListener(new ContributorCollectionHandler(this)).submitContributorCollectionRequest(categoryName);
	}
	
	public void onResume() {
		super.onResume();
		// Passing false means the list is redrawn only when the login status has changed while the
		// fragment was away.
		tryRefreshDataForSashUpdate(false);
	}
	
	public void tryRefreshDataForSashUpdate(boolean isForceUpdate)
	{
		try
		{
			if(isForceUpdate)
			{
				// if force update is true, always update the listview
				if (mAdapter != null) {
					// The redraw is posted through runOnUiThread, so a caller on another thread
					// can use this method; with no activity attached, getActivity() returns null
					// and the resulting exception is swallowed by the catch below.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
			else
			{
				//else it depends on the personalized sash status. if not changed that no need to update the listview.
				//Also change the "isLoggedIn" status
				if (isUserLoggedIn != getUserLoginStatus()) {
					// Example: stored false, now true; the status is stored as true and the list
					// redraws once, and a second call sees equal values and does nothing.
					isUserLoggedIn = getUserLoginStatus();
					if (mAdapter != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}
		catch(Exception e)
		{
			// nothing can do here 
		}
	}
	
	//*-----------------------------------------------------------------------------------*//
	//***************************************************************************************
	//******************************PRIVATE METHOD:**************************************
	//***************************************************************************************
	private boolean getUserLoginStatus() {
		// Any exception, such as no attached activity or an application that is not an
		// ApplicationHelper, leaves the result false.
		boolean isLogin = false;
		try {
			isLogin = ((ApplicationHelper) getActivity().getApplication())
					.isLogin();
		} catch (Exception e) {

		}
		return isLogin;
	}//end of getUserLoginStatus()

	//*-----------------------------------------------------------------------------------*//
	//***************************************************************************************
	//******************************HANDLER**************************************************
	//***************************************************************************************
	private static class ContributorCollectionHandler extends
			WeakReferenceHandler<CollectionListFragment> {
		public ContributorCollectionHandler(CollectionListFragment reference) {
			super(reference);
		}

		@Override
		protected void handleMessage(CollectionListFragment reference, Message msg) {
			switch (msg.what) {
			case ServiceConstants.CONTRIBUTOR_COLLECTION_COMPLETE: // contributor collection completed
				AppLogger.log(TAG, "CONTRIBUTOR_COLLECTION_COMPLETED", Log.INFO);
				// The adapter's items are replaced only by a MoviesResponse with a non-null array
				// and a non-empty list; a missing or empty result leaves the current rows as they
				// are.
				if (msg.obj != null && (msg.obj instanceof MoviesResponse)) {
					MoviesResponse moviesResponse = (MoviesResponse) msg.obj;
					PlayContentArray pca = moviesResponse.getPlayContentArray();
					if (pca != null) {
						List<PlayContent> playContents = pca.getPlayContents();
						if (playContents != null && !playContents.isEmpty()) {
							reference.mAdapter.setItems(playContents);
						}
					}
				}
				break;
			case ServiceConstants.CONTRIBUTOR_COLLECTION_ERROR: // contributor collection error
				// On error the reply object is only logged, and the list keeps whatever it already
				// shows.
				AppLogger.e(TAG, "CONTRIBUTOR_COLLECTION_ERROR: ", msg.obj);
				break;
			}
		}
	}
}//end of CollectionListFragment
