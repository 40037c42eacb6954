/*
 * Shows the play contents for one contributor whose numeric id comes from the host activity's
 * intent, sorted with episodes first and then by their sort titles. onActivityCreated reads the id
 * and the login status, onStart creates a fresh adapter and submits the request, and the nested
 * handler sorts a non-empty reply before handing it to the adapter. tryRefreshDataForSashUpdate,
 * called from onResume with false, redraws the rows either always or only when the login status
 * has changed. The comparator is a static nested class, so it can be used without a fragment
 * instance.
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
import com.lormevio.d3.android.common.activity.ContributorCollectionActivity;
import com.lormevio.d3.android.common.activity.adapter.ContributorCollectionListAdapter;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.listener.ContributorCollectionListener;
import com.alroto.android.service.response.MoviesResponse;
import com.alroto.android.util.AppLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContributorCollectionListFragment extends ListFragment 
{
	/**
	 * Public, and also used by the static handler when it logs replies.
	 */
	public static final String TAG = ContributorCollectionListFragment.class.getSimpleName();
	private ContributorCollectionListAdapter mAdapter;
	private int contributorId;
	/**
	 * Last login status seen; tryRefreshDataForSashUpdate compares it with the current status.
	 */
	private boolean isUserLoggedIn = false; 
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.cs_list, container, false);
		
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getIntExtra falls back to 0 when the extra is missing, so the request is then submitted
		// for id 0.
		contributorId = getActivity().getIntent().getIntExtra(ContributorCollectionActivity.EXTRAS.CAST_ID.name(), 0);
		isUserLoggedIn = getUserLoginStatus();

	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() 
	{
		super.onStart();
		// A fresh adapter on each start drops any earlier rows until this start's reply arrives.
		mAdapter = new ContributorCollectionListAdapter((BaseActionBarActivity)getActivity());
		setListAdapter(mAdapter);
		new ContributorCollectionListener(new ContributorCollectionHandler(this)).submitContributorCollectionRequest(contributorId);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		// Does nothing beyond the superclass call.
		super.onDestroy();
	}
	
	public void onResume() {
		super.onResume();
		// False, so the list redraws only when the login status changed while the fragment was not
		// resumed.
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
					// notifyDataSetChanged is called directly on the calling thread, so this
					// method has to be called from the UI thread; any exception thrown here is
					// swallowed by the catch below.
					mAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				//else it depends on the personalized sash status. if not changed that no need to update the listview.
				//Also change the "isLoggedIn" status
				if (isUserLoggedIn != getUserLoginStatus()) {
					// Example: stored true, now false; the status is stored as false and the list
					// redraws, while a repeat call with no change does nothing.
					isUserLoggedIn = getUserLoginStatus();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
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
		// Falls back to false on any exception, for example when there is no attached activity or
		// the application is not an ApplicationHelper.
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
	//******************************HANDLER******************************************************
	//***************************************************************************************
	private static class ContributorCollectionHandler extends WeakReferenceHandler<ContributorCollectionListFragment>
	{
		public ContributorCollectionHandler(ContributorCollectionListFragment reference)
		{
			super(reference);
		}

		@Override
		protected void handleMessage(ContributorCollectionListFragment reference, Message msg)
		{
			switch (msg.what)
			{
				case ServiceConstants.CONTRIBUTOR_COLLECTION_COMPLETE: // contributor collection completed
					AppLogger.log(TAG, "CONTRIBUTOR_COLLECTION_COMPLETED", Log.INFO);
					if(msg.obj!=null && (msg.obj instanceof MoviesResponse))
					{
						MoviesResponse moviesResponse = (MoviesResponse)msg.obj;
						PlayContentArray pca = moviesResponse.getPlayContentArray();
						
						if(pca!=null)
						{
							List<PlayContent> playContents = pca.getPlayContents();
							
							if(playContents!=null && !playContents.isEmpty())
							{
								// Sorts the list returned by getPlayContents in place, with
								// ContributorCollectionComparator, before the adapter receives it.
								Collections.sort(playContents, new ContributorCollectionComparator());
								reference.mAdapter.setItems(playContents); 
							}
						}
					}
				break;
				
				case ServiceConstants.CONTRIBUTOR_COLLECTION_ERROR: // contributor collection error
					// Errors are only logged, and the list keeps its current rows.
					AppLogger.e(TAG, "CONTRIBUTOR_COLLECTION_ERROR: ", msg.obj);
				break;
			}
		}
	}
	//*-----------------------------------------------------------------------------------*//
	//***************************************************************************************
	//******************************INNER CLASS**************************************************
	//***************************************************************************************
	static class ContributorCollectionComparator implements Comparator<PlayContent>
	{

		@Override
		public int compare(PlayContent lhs, PlayContent rhs)
		{
			// Stays 0 when either element is null, so a null element compares as equal to every
			// other element.
			int returnValue = 0;
			
			if(lhs!=null && rhs!=null)
			{	
				// episodes go first
				if(lhs.getContentTypeEnum() != rhs.getContentTypeEnum())
				{
					// When the two types differ, an EPISODE always sorts before the other type,
					// for example EPISODE against any other type gives -1 and the reverse order
					// gives 1. Two different types that are both not EPISODE fall through to the
					// title comparison below.
					if (lhs.getContentTypeEnum() == PlayContent.ContentType.EPISODE
							&& rhs.getContentTypeEnum() != PlayContent.ContentType.EPISODE)
						return -1;
					else if (rhs.getContentTypeEnum() == PlayContent.ContentType.EPISODE && lhs.getContentTypeEnum() != PlayContent.ContentType.EPISODE)
						return 1;
				}

				// Titles sort ascending. Example: "Alpha" comes
				// before "Beta".
				returnValue = lhs.getTitleSort().compareTo(rhs.getTitleSort());
			}
			
			// Negative, zero or positive, as given by the episode check or by the title
			// comparison.
			return returnValue;
		}
		
	}
}//end of ContributorCollectionListFragment
