/*
 * A list fragment that, on every start, downloads an XML FAQ document on a background task and
 * turns it into one QuestionAnswer per category element. It shows the category names as rows, and
 * a tap opens a QuestionViewFragment for that entry in the shared holder container. Most selection
 * state is static, so it is shared with the question and answer fragments and outlives an
 * instance: mClicked and mSelectedTopicPosition are saved to preferences on pause and read back on
 * resume. After each load a previous selection is reopened, and the related-question flow opens
 * the question passed in arguments or the copy saved in temporary preferences.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lormevio.d3.android.common.activity.FragmentClassActivity;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.MessageBox;
import com.lormevio.d3.android.common.dialog.CustomBorderDialog;
import com.lormevio.d3.android.common.serializable.QuestionAnswer;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.ObjectSerializer;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.parser.D3SAXParseListener;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.alroto.android.util.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class FAQViewFragment extends ListFragment implements FragmentClassActivity.BackKeyHandler {

	/**
	 * The entry the parser is building: each category attribute starts a new one, and question,
	 * answer and related_question elements fill it in. The row click handler uses a local of the
	 * same name instead.
	 */
	public QuestionAnswer mQuestionAnswer;
	/**
	 * Holds "attributeValue|lastQuestionText" strings for the category being parsed.
	 */
	public ArrayList<String> relatedQuestionList;
	/**
	 * Static, so it outlives this instance. Each finished load replaces it with the list the parser
	 * built, one entry per closed category element. List row positions index into it, so rows and entries
	 * line up only while each category element has exactly one attribute.
	 */
	public static ArrayList<QuestionAnswer> questionAnswerArrayList;
	/**
	 * Created fresh on each background run, filled as category elements close, then published to
	 * questionAnswerArrayList in onPostExecute.
	 */
	private ArrayList<QuestionAnswer> loadedQuestionAnswerList;
	public ArrayList<String> questionAnswerIDList;
	/**
	 * Created in onStart and cleared at the start of each run; the parser appends one name per
	 * category attribute, and these become the row labels.
	 */
	private ArrayList<String> questionAnswerCategoryList;
	private ArrayList<String> questionAnswerQuestionList;
	private ArrayList<String> questionAnswerAnswerList;
	protected QuestionAnswer mSelectedQuestionAnswer;
	private Fragment fragment;
	private FragmentTransaction fragementTransaction;
	private String[] aCategory;
	
	/**
	 * True once a category has been opened. It is persisted as "faq_clicked", and together with
	 * mSelectedTopicPosition it makes a finished load reopen that category.
	 */
	public static boolean mClicked = false;
	protected static String mSelectedQuestion;
	protected static String mSelectedTopic;
	/**
	 * Set through setBackChildFragments when back is pressed with nothing opened.
	 */
	private static boolean backPressed = false;

	private LayoutInflater mInflater;
	protected CustomBorderDialog mDialog;
	private View mView;
	/**
	 * The latest instance, set in onCreateView; the static storeFAQ and storeQuestion reach the
	 * activity through it.
	 */
	public static FAQViewFragment mContext;
	/**
	 * Row index of the last opened category, saved as "faq_current_view_position".
	 */
	protected static int mSelectedTopicPosition;
	public ArrayList<Boolean> hasRelatedQuestionList;
	public ProgressDialog loadingDialog;
	private Hashtable<String, String> eventproperties;
	private CustomBorderDialog.Builder customBuilder;
	private String message;

	/**
	 * Holds the selected position and the clicked flag.
	 */
	public static final String PREFS_NAME = "faq_view_pref";
	/**
	 * Holds the serialized QuestionAnswer and question text of the last related-question click.
	 */
	public static final String TEMP_PREFS_NAME = "temp_faq_view_pref";

    private static final String TAG = FAQViewFragment.class.getSimpleName();

	public D3SAXParser.Attribute attribute;
	private Properties properties;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Sets the default error text before onStart launches the task, so a failure that happens
		// before an HTTP status is read still has a message.
		message = TextUtils.getString(getActivity(), R.string.server_error_message);
		
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> aParent, View aView, int position, long aRowId) {
					// Stored so storeFAQ can persist it and a later load can reopen the same row.
					mSelectedTopicPosition = position;
					QuestionAnswer mQuestionAnswer = questionAnswerArrayList.get(position);
					mClicked = true;
					mSelectedQuestionAnswer = mQuestionAnswer;
					setFragment(mSelectedQuestionAnswer);

				}
			});
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before getInstance(), which throws IllegalAccessError if init was never called.
		FAQViewFragmentReporting.init(TAG, getActivity());
		ApplicationHelper.setTextRegularCase(true);
		mContext = this;
		mInflater = inflater;

		mView = inflater.inflate(R.layout.faq_view, container, false);

		// In the related-question flow the list layout stays at its inflated visibility, and no
		// view is reported.
		if (!QuestionAnswerViewFragment.mRelatedClicked) {
			mView.findViewById(R.id.layout_faq_view).setVisibility(View.VISIBLE);
		}
		QuestionAnswerViewFragment.isVisible = false;

		if (!QuestionAnswerViewFragment.mRelatedClicked)
			FAQViewFragmentReporting.getInstance().reportViewed();

		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start gets a new list, and each start launches a new load.
		questionAnswerCategoryList = new ArrayList<String>();
		mQuestionAnswerAsyncTask = new QuestionAnswerAsyncTask();
		mQuestionAnswerAsyncTask.execute();
	}

	public static void setBackPressed(boolean b) {
		backPressed = b;
	}

	public static boolean getBackPressed() {
		return backPressed;
	}

	@Override
	public boolean handleBackKey() {
		// With nothing opened here or in QuestionViewFragment, flags the back press on all three
		// fragments; otherwise it resets the child flags.
		if (!mClicked && !QuestionViewFragment.mClicked) {
			setBackChildFragments();
		} else {
			setClickedChildFragments();
		}

		return false;
	}

	private void setClickedChildFragments() {
		// Resets only when the answer view was opened. This fragment's own mClicked is left as it
		// is.
		if (QuestionAnswerViewFragment.mClicked) {
			QuestionAnswerViewFragment.mClicked = false;
			QuestionAnswerViewFragment.storeQuestionAnswer();
			QuestionViewFragment.mClicked = false;
			QuestionViewFragment.storeQuestion();
			if(QuestionAnswerViewFragment.mRelatedClicked){
				QuestionAnswerViewFragment.mRelatedClicked = false;
			}
		}
	}

	private void setBackChildFragments() {
		setBackPressed(true);
		QuestionViewFragment.setBackPressed(true);
		QuestionAnswerViewFragment.setBackPressed(true);
	}

	protected class QuestionAnswerAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Cleared only by onCancelled; onPause reads it to decide whether to cancel. Cancelling a
		 * task that has already finished returns false and has no effect.
		 */
		private volatile boolean running = true;

		protected QuestionAnswerAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			// Creates the progress dialog only if this instance has none yet.
			showLoading();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The properties are needed only when the resource manager is disabled, to read
			// "faq.url".
			loadProperties();
			// A fresh list, so entries from an earlier load cannot carry over.
			loadedQuestionAnswerList = new ArrayList<QuestionAnswer>();
			if (questionAnswerCategoryList != null) {
				questionAnswerCategoryList.clear();
			}

			QuestionViewParser mQuestionViewParser = new QuestionViewParser();

			String sourceUrl;

			if(ResourceManager.IS_RESOURCE_MANAGER_ENABLED){
				AppLogger.d(TAG, "Activity is "+ getActivity());
				sourceUrl = ResourceManager.getResourceString(getActivity(), TextUtils.getString(getActivity(), R.string.faq_url));
			}else{
				sourceUrl = properties.getProperty("faq.url");
			}

			AppLogger.d("URL", sourceUrl);
			BufferedReader in = null;
			URLConnection yc = null;
			try {

				URL url = new URL(sourceUrl);

				yc = url.openConnection();

				if (yc instanceof HttpURLConnection) {
					HttpURLConnection httpConnection = (HttpURLConnection) yc;

					// Reading the status sends the request. Its message replaces the default, so a
					// later failure, such as getInputStream throwing on an error status, shows
					// text for that status.
					int code = httpConnection.getResponseCode();
					message = D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.getMessageForErrorCode(code);
					AppLogger.d("URL", message);

				}

				in = new BufferedReader(new InputStreamReader(yc.getInputStream()));

				D3SAXParser parser = new D3SAXParser();

				// Parser callbacks run here on the background thread and fill this fragment's
				// fields.
				parser.parse(in, mQuestionViewParser);

			} catch (Exception e) {
				// Posts the dialog to the UI thread. onPostExecute still runs and shows whatever
				// categories were parsed before the failure.
				showServerErrorDialog(message);
			} finally {
				// Runs on success and failure alike, closing the reader and then disconnecting.
				IOUtils.closeQuietly(in);
				if (yc instanceof HttpURLConnection) {
					((HttpURLConnection) yc).disconnect();
				}
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			running = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {

			// On failure the error dialog may already have dismissed this.
			loadingDialog.dismiss();
			// Row positions index this list from now on.
			questionAnswerArrayList = loadedQuestionAnswerList;
			aCategory = questionAnswerCategoryList.toArray(new String[questionAnswerCategoryList.size()]);
			setListAdapter(new ArrayAdapter<String>(mContext.getActivity(), R.layout.faq_list_item, aCategory) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View row;

					// Reuses a recycled row when the list supplies one.
					if (null == convertView) {
						row = mInflater.inflate(R.layout.faq_list_item, null);
					} else {
						row = convertView;
					}
					EllipsizedFontAwareTextView txt_settings_item = (EllipsizedFontAwareTextView) row.findViewById(android.R.id.text1);
					txt_settings_item.setText(getItem(position));

					return row;
				}
			});
			if (!QuestionAnswerViewFragment.mRelatedClicked) {
				// Reopens the saved selection. For example, a stored position of 2 with clicked
				// true opens entry 2 again; if the new list is shorter, the index exception is
				// caught and printed.
				if (mClicked) {
					try {

						mSelectedQuestionAnswer = questionAnswerArrayList.get(mSelectedTopicPosition);
						setFragment(mSelectedQuestionAnswer);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Expects a "category" QuestionAnswer and a "question" string in the arguments. They
			// are saved first so the fallback below can reuse them, and any exception, such as
			// missing arguments, falls back to the saved copy.
			if (QuestionAnswerViewFragment.mRelatedClicked) {
				try {
					Bundle bundle = getArguments();
					QuestionAnswer mQuestionAnswer = (QuestionAnswer) bundle.getSerializable("category");
					String question = bundle.getString("question");
					storeQuestion(mQuestionAnswer, question);
					mClicked = true;
					mSelectedQuestionAnswer = mQuestionAnswer;
					setFragment(mSelectedQuestionAnswer, question);
				} catch (Exception e) {
					// Fall back to the question stored by the last related-question click
					SharedPreferences prefs = getActivity().getSharedPreferences(TEMP_PREFS_NAME, 0);
					try {
						// The default is a serialized empty QuestionAnswer, so deserialize has
						// input even when nothing was stored.
						QuestionAnswer sQuestionAnswer = (QuestionAnswer) ObjectSerializer.deserialize(prefs.getString("questionanswer", ObjectSerializer.serialize(new QuestionAnswer())));
						String question = prefs.getString("question", "");
						storeQuestion(sQuestionAnswer, question);
						mClicked = true;

						mSelectedQuestionAnswer = sQuestionAnswer;
						e.printStackTrace();
						setFragment(mSelectedQuestionAnswer, question);
					} catch (Exception e1) {
						AppLogger.e(TAG, "Failed to open stored related question: " + e1);
					}

				}

			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onPause() {
		ApplicationHelper.setTextRegularCase(false);
		storeFAQ();
		// Stops an unfinished load when the fragment leaves the screen.
		if (mQuestionAnswerAsyncTask.running) {
			mQuestionAnswerAsyncTask.cancel(true);
		}
    	
		super.onPause();
	}

	@Override
	public void onResume() {
		getStoredFAQ();
		super.onResume();
	}

	/**
	 * Static and built on mContext. Any exception, such as a detached fragment, is swallowed and
	 * nothing is written. commit writes synchronously.
	 */
	public static void storeFAQ() {
		try {
			SharedPreferences mPrefs = mContext.getActivity().getApplication().getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putInt("faq_current_view_position", mSelectedTopicPosition);
			ed.putBoolean("faq_clicked", mClicked);
			ed.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Defaults to position 0 and not clicked when nothing was saved.
	 */
	private void getStoredFAQ() {
		SharedPreferences mPrefs = getActivity().getApplication().getSharedPreferences(PREFS_NAME, 0);
		mSelectedTopicPosition = mPrefs.getInt("faq_current_view_position", 0);
		mClicked = mPrefs.getBoolean("faq_clicked", false);
	}
	
	/**
	 * Events come in document order: a category start, then its questions, answers and related
	 * questions, then the category close, which appends the finished entry.
	 */
	public class QuestionViewParser implements D3SAXParseListener {

		@Override
		public void elementFound(String root, String element, ArrayList<D3SAXParser.Attribute> attributeList, String text) {
			if (("category").equalsIgnoreCase(element)) {
				for (Iterator<D3SAXParser.Attribute> iterator = attributeList.iterator(); iterator.hasNext();) {
					mQuestionAnswer = new QuestionAnswer();
					// New list objects for each category, so this category's appends do not go
					// into the previous entry's lists.
					questionAnswerQuestionList = new ArrayList<String>();
					questionAnswerAnswerList = new ArrayList<String>();
					questionAnswerIDList = new ArrayList<String>();
					relatedQuestionList = new ArrayList<String>();
					attribute = (D3SAXParser.Attribute) iterator.next();
					mQuestionAnswer.setCategory(attribute.value);
					questionAnswerCategoryList.add(mQuestionAnswer.getCategory());
				}
			} else if (("question").equalsIgnoreCase(element)) {
				
				// Each question's text is added before its attribute values. The ID list and the
				// question list stay in step only when each question has exactly one attribute,
				// e.g. two questions with one id each give IDs [a, b] and questions [q1, q2].
				questionAnswerQuestionList.add(text);
				for (Iterator<D3SAXParser.Attribute> iterator = attributeList.iterator(); iterator.hasNext();) {
					attribute = (D3SAXParser.Attribute) iterator.next();
					questionAnswerIDList.add(attribute.value);
					mQuestionAnswer.setID(questionAnswerIDList);
				}
				mQuestionAnswer.setQuestion(questionAnswerQuestionList);
			}

			else if (("answer").equalsIgnoreCase(element)) {
				questionAnswerAnswerList.add(text);
				mQuestionAnswer.setAnswer(questionAnswerAnswerList);
			} else if (("related_question").equalsIgnoreCase(element)) {
				for (Iterator<D3SAXParser.Attribute> iterator = attributeList.iterator(); iterator.hasNext();) {
					attribute = (D3SAXParser.Attribute) iterator.next();
					relatedQuestionList.add(attribute.value + "|" + questionAnswerQuestionList.get(questionAnswerQuestionList.size() - 1));
					mQuestionAnswer.setRelated(relatedQuestionList);
				}
			}
		}

		@Override
		public void elementClosed(String root, String element) {

			if (("category").equalsIgnoreCase(element)) {

				// Appended only on close, so a category that is still open never reaches the list.
				loadedQuestionAnswerList.add(mQuestionAnswer);
			}

		}

	}
	/**
	 * Opens a QuestionViewFragment with the entry under "QuestionAnswer", replacing the holder
	 * container and pushing onto the "Main" back stack. setRetainInstance keeps this fragment
	 * instance across configuration changes.
	 */
	private void setFragment(QuestionAnswer mSelectedQuestionAnswer) {
		fragment = new QuestionViewFragment();
		Bundle topic = new Bundle();
		topic.putSerializable("QuestionAnswer", mSelectedQuestionAnswer);
		fragment.setArguments(topic);

		if (fragment != null) {
			AppLogger.d(TAG, fragment.getClass().getSimpleName());
			if (!fragment.isVisible()) {
				FAQViewFragment.this.setRetainInstance(true);
				fragementTransaction = getFragmentManager().beginTransaction();
				fragementTransaction.replace(R.id.activity_setting_view_holder, fragment);
				fragementTransaction.addToBackStack("Main");
				fragementTransaction.commit();
			}
		}
	}
	/**
	 * Same as the single-argument form, but also passes the question text under "question" so a
	 * specific question is shown.
	 */
	private void setFragment(QuestionAnswer mSelectedQuestionAnswer, String question) {
		fragment = new QuestionViewFragment();
		Bundle topic = new Bundle();
		topic.putString("question", question);
		topic.putSerializable("QuestionAnswer", mSelectedQuestionAnswer);
		fragment.setArguments(topic);

		if (fragment != null) {
			AppLogger.d(TAG, fragment.getClass().getSimpleName());
			if (!fragment.isVisible()) {
				FAQViewFragment.this.setRetainInstance(true);
				fragementTransaction = getFragmentManager().beginTransaction();
				fragementTransaction.replace(R.id.activity_setting_view_holder, fragment);
				fragementTransaction.addToBackStack("Main");
				fragementTransaction.commit();
			}
		}
	}
	
	/**
	 * Returns quietly when the fragment is detached. On the UI thread it dismisses any visible
	 * progress dialog before showing the error box.
	 */
	private void showServerErrorDialog(final String message) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!activity.isFinishing()) {
					if (FAQViewFragment.this.loadingDialog != null && FAQViewFragment.this.loadingDialog.isShowing()) {
						FAQViewFragment.this.loadingDialog.dismiss();
					}
					MessageBox messageBox = new MessageBox(activity);
					messageBox.show(TextUtils.getString(activity,R.string.server_error), message, TextUtils.getString(activity, R.string.btn_close), null, null);
				}
			}
		});
	}

	private void showLoading() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A finishing activity gets no dialog.
				if (!FAQViewFragment.this.getActivity().isFinishing() && FAQViewFragment.this.loadingDialog == null) {
					FAQViewFragment.this.loadingDialog = ProgressDialog.show(FAQViewFragment.this.getActivity(), "", "Loading...", true);
				}
			}
		});
	}
	
	/**
	 * Failures are only logged, so properties keep whatever value they held before.
	 */
	private void loadProperties() {

		InputStream rawResource = null;
		try {
			rawResource = getResources().openRawResource(R.raw.store);
			properties = new Properties();
			properties.load(rawResource);
		} catch (Resources.NotFoundException e) {
			AppLogger.e(TAG, "Did not find raw resource: " + e);
		} catch (IOException e) {
			AppLogger.e(TAG, "Failed to open microlog property file");
		} finally {
			IOUtils.closeQuietly(rawResource);
		}
	}
	/**
	 * The most recently launched load, which onPause may cancel.
	 */
	QuestionAnswerAsyncTask mQuestionAnswerAsyncTask;
	
	/**
	 * Saves the related question to temporary preferences for the fallback in onPostExecute.
	 * Exceptions are swallowed.
	 */
	public void storeQuestion(QuestionAnswer mQuestionAnswer, String question) {
		try {
			SharedPreferences mPrefs = mContext.getActivity().getApplication().getSharedPreferences(TEMP_PREFS_NAME, 0);
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putString("questionanswer", ObjectSerializer.serialize(mQuestionAnswer));
			ed.putString("question", question);
			ed.commit();
		} catch (Exception e) {
		}
	}
}
