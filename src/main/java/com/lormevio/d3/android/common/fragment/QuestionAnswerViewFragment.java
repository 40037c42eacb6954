/*
 * Shows one FAQ question with its HTML answer and a list of related questions, and hands a tapped
 * related question to an FAQViewFragment. onCreateView reads the topic, position and question
 * group from the arguments and fills the header, question and answer views. It builds the related
 * list by matching each related entry's id against the shared
 * FAQViewFragment.questionAnswerArrayList, and onActivityCreated then wires the list clicks. State
 * is shared through static fields that QuestionViewFragment also reads, chiefly mRelatedClicked.
 * The static store methods save that state to SharedPreferences through the last created instance,
 * held in mContext.
 */
package com.lormevio.d3.android.common.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.serializable.QuestionAnswer;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.FontFactory;
import com.lormevio.d3.android.common.util.ObjectSerializer;
import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;
import java.util.Hashtable;

public class QuestionAnswerViewFragment extends ListFragment
{
	protected String question;
	protected String id;
	private QuestionAnswerViewFragment fragment;
	private FragmentTransaction fragementTransaction;
	Hashtable<String, String> eventproperties;
	private EllipsizedFontAwareTextView mQuestionText;
	private EllipsizedFontAwareTextView mTopicHeaderText;
	private TextUtils.TruncateAt mTruncate;
	private View mView;
	private ScrollView mScroll;
	private TextView mAnswerText;
	private String[] mRelatedQuestionsArray;
	private ArrayList<String> relatedQuestionArray;
	private View mRelatedQuestionsView;
	private String qa;
	private static boolean backPressed;
	/**
	 * Static, so these values outlive any one instance; storeRelatedQuestion writes them and
	 * getStoredRelatedQuestion overwrites them from preferences.
	 */
	protected static QuestionAnswer mQuestionAnswer;
	protected static String mSelectedQuestion;
	protected static int mPosition;
	public static boolean mClicked = false;
	public static boolean isVisible;
	/**
	 * True while the user is on a path started by tapping a related question: set by the list
	 * click below, cleared by the header click, saved under question_clicked and read by
	 * QuestionViewFragment to pick its branch.
	 */
	public static boolean mRelatedClicked;
	/**
	 * Last created instance, needed because the static store methods have no instance of their
	 * own; it supplies the Activity for SharedPreferences.
	 */
	private static QuestionAnswerViewFragment mContext;
	private FAQViewFragment fragments;
	public static final String PREFS_NAME = "question_answer_view_pref";
	public static final String REL_PREFS_NAME = "related_question_answer_view_pref";
	private LayoutInflater mInflater;
	private static final String TAG = QuestionAnswerViewFragment.class.getSimpleName();
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		mContext = this;
		mInflater = inflater;
		
		isVisible=true;
		
		QnAViewFragmentReporting.init(TAG, getActivity());
		
		// Turned back off in onPause, so the setting only spans this fragment's life between
		// creation and pause.
		ApplicationHelper.setTextRegularCase(true);

		mView = inflater.inflate(R.layout.questionanswer_view, container, false);

		Bundle questionanswer = getArguments();
		String topic_string = questionanswer.getString("Topic");
		// Topic_Position indexes both the question and the answer lists of the group, so the two
		// lists must line up; QuestionViewFragment.setFragment supplies all three keys.
		int topic_position = questionanswer.getInt("Topic_Position");
		
		QuestionAnswer question_answer = (QuestionAnswer) questionanswer.getSerializable("QuestionAnswer");

		mScroll = (ScrollView) mView.findViewById(R.id.child_scroll);
		mTopicHeaderText = (EllipsizedFontAwareTextView) mView.findViewById(R.id.topic_h_text);
		mTopicHeaderText.setText(topic_string + " ");
		mTopicHeaderText.setHorizontallyScrolling(true);
		mTruncate = TextUtils.TruncateAt.END;
		mTopicHeaderText.setEllipsize(mTruncate);
		
		mTopicHeaderText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Leaving a related-question path clears both flags, so QuestionViewFragment,
				// which checks them, no longer takes its related branch.
				if(mRelatedClicked==true)
					   {
					        mRelatedClicked=false;
					        QuestionViewFragment.mClicked=false;
					   }
				getActivity().onBackPressed();
			}
	    });	

		// Only questions opened directly, not from a related link, are reported as inspected.
		if(mRelatedClicked==false)
			QnAViewFragmentReporting.getInstance().reportQuestionInspected(question_answer, topic_position);
	
		mQuestionText=(EllipsizedFontAwareTextView) mView.findViewById(R.id.question_text);
		mQuestionText.setText(Html.fromHtml(question_answer.getQuestion().get(topic_position)));
		
	    mAnswerText = (TextView) mView.findViewById(R.id.answer_text);
	    
	    // Answers containing "devices/" have every occurrence reduced to "devices" and are
	    // trimmed, e.g. "see devices/list" becomes "see deviceslist"; replaceAll reads the pattern
	    // as a regex, but it has no special characters. Other answers are shown unchanged.
	    if(question_answer.getAnswer().get(topic_position).indexOf("devices/")!=-1)
	    {

	    	qa = question_answer.getAnswer().get(topic_position).replaceAll("devices/", "devices");
	    	mAnswerText.setText(Html.fromHtml(qa.toString().trim()));
	    	mAnswerText.setTypeface(FontFactory.getDefaultFont(getActivity(), "light"));
	    }
		else
	    {
	    	mAnswerText.setText(Html.fromHtml(question_answer.getAnswer().get(topic_position)));
	    	mAnswerText.setTypeface(FontFactory.getDefaultFont(getActivity(), "light"));
	    }
	    
	    // Runs after setText, so links are added to the final text; Linkify.ALL covers web, email,
	    // phone and map addresses.
	    Linkify.addLinks(mAnswerText, Linkify.ALL);

		mRelatedQuestionsView = mView.findViewById(R.id.related_questions_header_text);

		// A null related list and an empty one both hide the header; only a non-empty one shows
		// it.
		if (question_answer.getRelated() != null)
		{
			relatedQuestionArray = new ArrayList<String>();

			mRelatedQuestionsArray = new String[question_answer.getRelated().size()];
			question_answer.getRelated().toArray(mRelatedQuestionsArray);

			if (mRelatedQuestionsArray.length > 0)
			{
				mRelatedQuestionsView.setVisibility(View.VISIBLE);

				for (int i = 0; i < mRelatedQuestionsArray.length; i++)
				{
					String[] temp = mRelatedQuestionsArray[i].split("\\|");

					id = temp[0];
					question = temp[1];

					for (int x = 0; x < FAQViewFragment.questionAnswerArrayList.size(); x++)
					{
						QuestionAnswer mRelatedQuestionAnswer = FAQViewFragment.questionAnswerArrayList.get(x);

						for (int y = 0; y < mRelatedQuestionAnswer.getID().size(); y++)
						{

							// A match needs the group's id at index y to equal the entry's id and
							// the entry's question text to equal the question shown here, both
							// ignoring case; the group's question at that same index y is what
							// gets listed.
							if (mRelatedQuestionAnswer.getID().get(y).equalsIgnoreCase(id) && question.equalsIgnoreCase(question_answer.getQuestion().get(topic_position)))
							{
								// The static field ends up holding the last matching group, but
								// getStoredRelatedQuestion below replaces it from preferences.
								mQuestionAnswer = mRelatedQuestionAnswer;

								// prevent duplicate questions
								if (!relatedQuestionArray.contains(mRelatedQuestionAnswer.getQuestion().get(y).trim()))
								{
									relatedQuestionArray.add(mRelatedQuestionAnswer.getQuestion().get(y).trim());
								}
							}
						}
					}
				}

				String[] mRelatedQuestionsStringArray = new String[relatedQuestionArray.size()];
				relatedQuestionArray.toArray(mRelatedQuestionsStringArray);

				setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.related_question_list_item, mRelatedQuestionsStringArray)
				{
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						View row;

						if (convertView == null)
						{
							// New rows come from faq_related_list_item, not from the layout given
							// to the constructor; every row must contain android.R.id.text1.
							row = mInflater.inflate(R.layout.faq_related_list_item, null);
						}
						else
						{
							row = convertView;
						}

						TextView txt_settings_item = (TextView) row.findViewById(android.R.id.text1);
						txt_settings_item.setText(getItem(position));
						txt_settings_item.setTypeface(FontFactory.getDefaultFont(getActivity(), "regular"));

						return row;
					}
				});
				
				// Runs after the list is built, so the restored mQuestionAnswer, mPosition,
				// mSelectedQuestion and mRelatedClicked overwrite what the loop above set.
				getStoredRelatedQuestion();
				
				if (mRelatedClicked) 
				{
				}
			}
			else
			{
				mRelatedQuestionsView.setVisibility(View.GONE);
			}
		}
		else
		{
			mRelatedQuestionsView.setVisibility(View.GONE);
		}
		
		return mView;
	}
	
	public static void setBackPressed(boolean b)
	{
		backPressed=b;
	}
	
	public static boolean getBackPressed()
	{
		return backPressed;
	}
	
	@Override
	public void onResume()
	{
		mClicked = true;
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		ApplicationHelper.setTextRegularCase(false);
		// Saves the static state while the Activity is still attached, since the store reaches
		// preferences through mContext.getActivity().
		storeRelatedQuestion();
		super.onPause();
	}
	
	/**
	 * Writes the four static values to the related-question preferences; the serialized group lets
	 * the restore rebuild the object. Any exception, such as a null mContext or a detached
	 * Activity, is swallowed before commit, so nothing is written.
	 */
	public static void storeRelatedQuestion()
	{
		try
		{
			SharedPreferences mPrefs = mContext.getActivity().getApplication().getSharedPreferences(REL_PREFS_NAME, 0);

			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putString("question_related", ObjectSerializer.serialize(mQuestionAnswer));
			ed.putInt("question_position", mPosition);
			ed.putString("question_current_view", mSelectedQuestion);
			ed.putBoolean("question_clicked", mRelatedClicked);

			// commit writes synchronously, so the values are stored before onPause continues.
			ed.commit();
		}
		catch (Exception e)
		{
			return;
		}
	}	
	
	private void getStoredRelatedQuestion()
	{
		try
		{
			SharedPreferences mPrefs = getActivity().getApplication().getSharedPreferences(REL_PREFS_NAME, 0);
			// With nothing stored, the default is a serialized empty QuestionAnswer; Java builds
			// this default argument on every call, even when a value exists.
			mQuestionAnswer = (QuestionAnswer) ObjectSerializer.deserialize(mPrefs.getString("question_related", ObjectSerializer.serialize(new QuestionAnswer())));
			mPosition = mPrefs.getInt("question_position", 0);
			// This default also indexes the restored group at mPosition on every call; if that
			// throws, the catch leaves mSelectedQuestion and mRelatedClicked as they were, while
			// mQuestionAnswer and mPosition keep their new values.
			mSelectedQuestion = mPrefs.getString("question_current_view", mQuestionAnswer.getQuestion().get(mPosition));
			mRelatedClicked = mPrefs.getBoolean("question_clicked", false);
		}
		catch (Exception e)
		{
			return;
		}
	}	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Relies on onCreateView having run first to set mRelatedQuestionsView; the list is shown
		// exactly when the related header is.
		if (mRelatedQuestionsView.getVisibility() == View.VISIBLE)
		{
			getListView().setVisibility(View.VISIBLE);
		}
		else
		{
			getListView().setVisibility(View.GONE);
		}

		getListView().setSelector(R.drawable.list_selector);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> aParent, View aView, int position, long aRowId)
			{
				try
				{
					// The row text is matched rather than the position, so the lookup searches
					// every group of the shared list.
					String selectedQuestion = ((TextView) aView.findViewById(android.R.id.text1)).getText().toString();

					for (int i = 0; i < FAQViewFragment.questionAnswerArrayList.size(); i++)
					{
						// This local shadows the static mQuestionAnswer, which this handler leaves
						// unchanged.
						QuestionAnswer mQuestionAnswer = FAQViewFragment.questionAnswerArrayList.get(i);

						for (int j = 0; j < mQuestionAnswer.getQuestion().size(); j++)
						{
							String question = mQuestionAnswer.getQuestion().get(j);

							// The loops continue after a match, so the same text in several groups
							// runs the store and the fragment swap once per match.
							if (question.equalsIgnoreCase(selectedQuestion) )
							{
								mRelatedClicked = true;
								mSelectedQuestion = selectedQuestion;
								// position is the row index in the related list, not the
								// question's index within its group.
								mPosition = position;
								
								storeQuestionAnswer();
								setFragment(mQuestionAnswer, selectedQuestion);
								
							}
						}
					}
				}
				catch (Exception e)
				{
					return;
				}
			}
		});
		
		new Handler().postDelayed(new Runnable() {
            
            public void run() {
            	// scroll back to the top once the layout has settled
            	mScroll.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 200);

		super.onActivityCreated(savedInstanceState);
	}	
	
	/**
	 * Replaces the settings container with an FAQViewFragment carrying the chosen group under
	 * "category" and the question text under "question".
	 */
	protected void setFragment(QuestionAnswer mQuestionAnswer, String question)
	{
		fragments=new FAQViewFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("category", mQuestionAnswer);
		bundle.putString("question", question);
		fragments.setArguments(bundle);

		if (fragments != null)
		{
			AppLogger.d(TAG, fragments.getClass().getSimpleName());
			if (!fragments.isVisible())
			{
				fragementTransaction = getFragmentManager().beginTransaction();
				fragementTransaction.replace(R.id.activity_setting_view_holder, fragments);
				
				// This transaction gets no back-stack entry, so popping the stack cannot undo this
				// replacement.
				fragementTransaction.disallowAddToBackStack();
				
				fragementTransaction.commit();
			}
		}
	}	
	
	/**
	 * Saves only mClicked, in a preferences file separate from the related-question one; failures
	 * such as a null mContext or a detached Activity are dropped.
	 */
	public static void storeQuestionAnswer()
	{
		try
		{
			SharedPreferences mPrefs = mContext.getActivity().getApplication().getSharedPreferences(PREFS_NAME, 0);

			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putBoolean("question_answer_clicked", mClicked);

			ed.commit();
		}
		catch (Exception e)
		{
			return;
		}
	}		
}
