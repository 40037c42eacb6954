/*
 * Manual test screen: buttons start service requests or log diagnostics, and the results come back
 * through a message handler that logs them. onCreate tags five buttons with int constants and
 * makes the activity their click listener. onClick reads the tag to pick a branch, parsing a
 * content id from the matching text field where one is needed. The playlist and content-details
 * branches hand a new MsgHandler to a listener object. The handler switches on the
 * ServiceConstants code in msg.what and passes user and content-details payloads from msg.obj back
 * to the activity's print methods, while the other branches only build URLs or read version values
 * for the log.
 */
package com.alroto.android.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.model.PlaybackUserContentHistory;
import com.alroto.android.model.PlaybackUserContentQueue;
import com.alroto.android.model.dto.RequestDTO;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.RequestFactory;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.listener.ContentDetailsListener;
import com.alroto.android.service.listener.PlaylistListener;
import com.alroto.android.service.response.ContentDetailsResponse;
import com.alroto.android.service.response.UserResponse;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.SecurityUtil;

import java.util.List;

public class TestHarnessActivity extends Activity implements View.OnClickListener{
	/**
	 * Built from the runtime class name and used as the prefix of every log line, including those
	 * written by MsgHandler through its activity reference.
	 */
	private final String TAG = getClass().getSimpleName();
	//test ui buttons
	private static final int FEATURED_BTN = 101;
	private static final int ORIGINALS_BTN = 102;
	private static final int MOVIES_BTN = 103;
	/**
	 * Tag values that onCreate attaches to the test buttons and that onClick switches on to choose
	 * what to run.
	 */
	private static final int ADD_TO_PLAYLIST = 104;
	private static final int REMOVE_FROM_PLAYLIST = 105;
	private static final int GET_USER_BTN = 106;
	private static final int GET_CONTENT_DETAIS = 107;
	private static final int GET_RESUME_POINTS = 108;
	
	private Button moviesBtn;
	private Button originalsBtn;
	private Button featuredBtn;
	private Button getUserBtn;
	private Button addPlayListBtn;
	private Button removePlayListBtn;
	private Button getContentDetailsBtn;
	private EditText addPlayListText;
	private EditText removePlayListText;
	private EditText getContentDetailsText;
	private Button getUserResumePoints;
	//end test buttons
	private PlayContent mPlayContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_harness);
		// Each button gets both a tag and this activity as its listener; onClick unboxes the tag,
		// so a button given this listener without an Integer tag would throw there.
		getContentDetailsBtn = (Button)findViewById(R.id.content_details_btn);
		getContentDetailsBtn.setTag(GET_CONTENT_DETAIS);
		getContentDetailsBtn.setOnClickListener(this);
		getUserResumePoints =  (Button)findViewById(R.id.get_user_resume_points);
		getUserResumePoints.setTag(GET_RESUME_POINTS);
		getUserResumePoints.setOnClickListener(this);
		getContentDetailsText = (EditText)findViewById(R.id.content_details_txt);
		addPlayListBtn = (Button)findViewById(R.id.add_playlist_btn);
		addPlayListBtn.setTag(ADD_TO_PLAYLIST);
		addPlayListBtn.setOnClickListener(this);
		addPlayListText = (EditText)findViewById(R.id.add_playlist_txt);
		removePlayListBtn = (Button)findViewById(R.id.remove_playlist_btn);
		removePlayListBtn.setTag(REMOVE_FROM_PLAYLIST);
		removePlayListBtn.setOnClickListener(this);
		removePlayListText = (EditText)findViewById(R.id.remove_playlist_txt);
		getUserBtn = (Button)findViewById(R.id.get_user_btn);
		getUserBtn.setTag(GET_USER_BTN);
		getUserBtn.setOnClickListener(this);
		
	}
	/**
	 * Logs the title of each PlayContent in the response's array; reached from MsgHandler when a
	 * content-details request completes.
	 */
	private void printContentDetailsResponse(ContentDetailsResponse response){
		PlayContentArray pca = response.getPlayContentArray();
		List<PlayContent> playContents =pca.getPlayContents();
		for(PlayContent content:playContents){
			AppLogger.println(TAG+" "+content.getTitle());
		}
		
	}
	/**
	 * Receives results for the requests started in onClick; its handleMessage gets the activity as
	 * a separate argument and uses its private TAG and print methods.
	 */
	private static class MsgHandler extends WeakReferenceHandler<TestHarnessActivity>{

		public MsgHandler(TestHarnessActivity reference) {
			super(reference);
		}
		@Override
        protected void handleMessage(TestHarnessActivity reference,Message msg) {
		     // message codes are the service result codes named in each log line
		     switch (msg.what) {
		     	case ServiceConstants.FEATURES_COMPLETED:
		     		AppLogger.println(reference.TAG + " ServiceConstants.FEATURES_COMPLETE");
		     		
		     		break;
		     	case ServiceConstants.FEATURES_ERROR:
		     		AppLogger.println(reference.TAG + " ServiceConstants.FEATURES_ERROR");
		     		
		     		break;
		     	case ServiceConstants.ORIGINALS_COMPLETED:
		     		AppLogger.println(reference.TAG + " ServiceConstants.ORIGINALS_COMPLETE");
		     		
		     		break;
		     	case ServiceConstants.ORIGINALS_ERROR:
		     		AppLogger.println(reference.TAG + " ServiceConstants.ORIGINALS_ERROR");
		     		
		     		break;
		     	case ServiceConstants.MOVIES_COMPLETED:
		     		AppLogger.println(reference.TAG + " ServiceConstants.MOVIES_COMPLETE");
		     		
		     		break;
		     	case ServiceConstants.MOVIES_ERROR:
		     		AppLogger.println(reference.TAG + " ServiceConstants.MOVIES_ERROR");
		     		
		     		break;
		     	case ServiceConstants.USER_COMPLETED:
		     		AppLogger.println(reference.TAG + " ServiceConstants.USER_COMPLETED");
		     		// On success msg.obj carries a UserResponse; the cast assumes the sender put
		     		// that type there.
		     		UserResponse response = (UserResponse)msg.obj;
		     		reference.printUserResponse(response);
		     		break;
		     	case ServiceConstants.USER_ERROR:
		     		// On this error msg.obj is cast to Exception and its message logged, so the
		     		// sender must supply an Exception for this code.
		     		Exception e =(Exception)msg.obj;
		     		AppLogger.println(reference.TAG + " ServiceConstants.USER_ERROR "+e.getMessage());
		     	
		     		break;
		     	case ServiceConstants.CONTENT_DETAILS_COMPLETED:
		     		AppLogger.println(reference.TAG + " ServiceConstants.CONTENT_DETAILS_COMPLETED");
		     		ContentDetailsResponse contentDetailsResponse = (ContentDetailsResponse)msg.obj;
		     		reference.printContentDetailsResponse(contentDetailsResponse);
		     		break;
		     	case ServiceConstants.CONTENT_DETAILS_ERROR:
		     		AppLogger.println(reference.TAG + " ServiceConstants.CONTENT_DETAILS_ERROR");
		     		
		     		break;
		     	case ServiceConstants.ADD_TO_PLAYLIST_COMPLETE:
		     		AppLogger.println(reference.TAG + " ServiceConstants.ADD_TO_PLAYLIST_COMPLETE");
		     		
		     		break;
		     	case ServiceConstants.ADD_TO_PLAYLIST_ERROR:
		     		AppLogger.println(reference.TAG + " ServiceConstants.ADD_TO_PLAYLIST_ERROR");
		     			     		
		     		break;
		     	case ServiceConstants.DELETE_FROM_PLAYLIST_COMPLETE:
		     		AppLogger.println(reference.TAG + " ServiceConstants.DELETE_FROM_PLAYLIST_COMPLETE");
		     			     		
		     		break;
		     	case ServiceConstants.DELETE_FROM_PLAYLIST_ERROR:
		     		AppLogger.println(reference.TAG + " ServiceConstants.DELETE_FROM_PLAYLIST_ERROR");
		     			     		
		     		break;
		     }
		}
		
	}
	/**
	 * Logs every queued item and then every history item of the user response, each through its
	 * toString.
	 */
	private void printUserResponse(UserResponse response){
		List<PlaybackUserContentQueue> playbackUserContentQueue = response.getPlaybackUserContentQueue();
		for (PlaybackUserContentQueue queue:playbackUserContentQueue){
			AppLogger.println(TAG+ " queue is: "+queue.toString());
		}
		List<PlaybackUserContentHistory> historyItems = response.getPlaybackUserContentHistory();
		for(PlaybackUserContentHistory his:historyItems){
			AppLogger.println(TAG+ " historyItem is: "+his.toString());
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	public void onClick(View v) {
		
		// The tag set in onCreate picks the branch; the featured, originals and movies codes fall
		// through to a single break and do nothing.
		int tag = (Integer)v.getTag();
		RequestDTO requestDTO;
		int contentId;
		switch(tag){
			case FEATURED_BTN:
			case ORIGINALS_BTN:
			case MOVIES_BTN:
				break;
			case ADD_TO_PLAYLIST:
				// The add field must hold a decimal integer, or Integer.parseInt throws
				// NumberFormatException; an empty field counts as invalid.
				contentId = Integer.parseInt(addPlayListText.getText().toString());
				requestDTO = RequestFactory.getPlayListRequest(this, contentId, ServiceConstants.ADD_ITEM);
				// PlaylistListener is given the RequestBase.ADD_TO_PLAYLIST code, the parsed id
				// and a new MsgHandler for the result; the requestDTO built just above feeds only
				// the log line that follows.
				new PlaylistListener().submitPlaylistRequest(new MsgHandler(this), this, RequestBase.ADD_TO_PLAYLIST, contentId);
				AppLogger.println(TAG+" ADD playlist url is; "+requestDTO.getUrl()+" token is: "+requestDTO.getToken()+" put code is: "+requestDTO.getRequestType());
				break;
			case REMOVE_FROM_PLAYLIST:
				contentId = Integer.parseInt(removePlayListText.getText().toString());
				// Same steps as the add branch with DELETE_ITEM and
				// RequestBase.DELETE_FROM_PLAYLIST, except that the URL is logged before the
				// request is submitted.
				requestDTO = RequestFactory.getPlayListRequest(this, contentId, ServiceConstants.DELETE_ITEM);
				AppLogger.println(TAG+" REMOVE playlist url is; "+requestDTO.getUrl()+" token is: "+requestDTO.getToken()+" remove code is: "+requestDTO.getRequestType());
				new PlaylistListener().submitPlaylistRequest(new MsgHandler(this), this, RequestBase.DELETE_FROM_PLAYLIST, contentId);
				break;
			case GET_USER_BTN:
				requestDTO = RequestFactory.getUserModelRequest(this);
				AppLogger.println(TAG+" GET USER url is: "+requestDTO.getUrl());
				// One genre array is reused: the first URL is built and read for "Drama" before
				// its only element is overwritten with "All Genres" for the second.
				String [] content={"Drama"};
				String testurl = RequestFactory.getMoviesByGenreRequest(content,null,PlayContent.TitlesSortOrder.STARTDATE.name()).getUrl();
				AppLogger.println(TAG+" "+"drama TESTURL is "+" "+testurl);
				content[0] = "All Genres";
				String test2 = RequestFactory.getMoviesByGenreRequest(content,null,PlayContent.TitlesSortOrder.STARTDATE.name()).getUrl();
				AppLogger.println(TAG+" "+"All genres TESTURL is;"+" "+test2);
				break;
			case GET_CONTENT_DETAIS:
					int id = Integer.parseInt(getContentDetailsText.getText().toString());
					// The details field must parse as an int; the listener is built around a new
					// MsgHandler that later logs the titles of the returned content.
					new ContentDetailsListener(new MsgHandler(this)).submitContentDetailsRequest(id);
				break;
			case GET_RESUME_POINTS:
				// Collects app, platform and API version values; this branch only logs what it
				// reads.
				String appVersion = "2.5.2";
				int sdkVersion = Build.VERSION.SDK_INT;
				float relVersion = SecurityUtil.getAPIVersion();
				// The text TextUtils reads from the app's string resource is passed on to
				// ResourceManager.getResourceString.
				String suggestedVersion = ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(), R.string.suggestedversion));
				String requiredVersion = ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(), R.string.requiredversion));
				AppLogger.println(TAG+"appVerison is:" + " "+appVersion);
				AppLogger.println(TAG+"sdkVerison is:" + " "+sdkVersion);
				AppLogger.println(TAG+"suggestedVerison is:" + " "+suggestedVersion);
				AppLogger.println(TAG+"requiredVerison is:" + " "+requiredVersion);
				
				AppLogger.println(TAG+"Build.VERSION.RELEASE is: "+ Float.toString(relVersion));
				// API level 14 is Ice Cream Sandwich; only that exact level takes the first
				// branch, and every other level goes to the else branch.
				if(sdkVersion == 14){
					AppLogger.println(TAG+" ICS");
					
				}else{
					AppLogger.println(TAG+" GREATER THAN ICS");
				}
				break;
			default:
				// Reached for any tag value without a case of its own.
				AppLogger.println(TAG+"nope");
				break;		
		}
		
	}
	
}
