/*
 * Lists the questions of one FAQ category and opens a QuestionAnswerViewFragment for the chosen
 * one. onCreateView reads the category from the arguments and restores the last position, question
 * and clicked flag from preferences. onViewCreated then fills the list and, depending on the
 * restored flag and on QuestionAnswerViewFragment.mRelatedClicked, either reopens the saved
 * answer, follows a related question passed under "question" or reports the topic. Selection state
 * lives in static fields, so the static storeQuestion can save it through mContext in onResume and
 * onPause.
 */
package com.lormevio.d3.android.common.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.serializable.QuestionAnswer;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppLogger;

import java.util.Hashtable;

public class QuestionViewFragment extends ListFragment
{
	private QuestionAnswer mQuestionAnswer;
	private QuestionAnswerViewFragment fragment;
	private FragmentTransaction fragementTransaction;
	private EllipsizedFontAwareTextView mTopicText;
	private TextUtils.TruncateAt mTruncate;
	private String topic_string;
	private View mView;
	private LayoutInflater mInflater;
	private String[] aQuestionArray;
	private Hashtable<String, String> eventproperties;
	private EllipsizedFontAwareTextView mNoQuestionsText;
	private static boolean backPressed = false;
	protected static String mSelectedQuestion;
	protected static int mPosition = 0;
	public static boolean mClicked = false;
	public static final String PREFS_NAME = "question_view_pref";
	/**
	 * Last created instance; lets the static storeQuestion reach an Activity.
	 */
	protected static QuestionViewFragment mContext;
	private static final String TAG = QuestionViewFragment.class.getSimpleName();
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		QuestionViewFragmentReporting.init(TAG, getActivity());
		mContext = this;
		mInflater = inflater;
		ApplicationHelper.setTextRegularCase(true);
		mView = inflater.inflate(R.layout.question_view, container, false);
		
		// The question layout is made visible only when not arriving from a related question.
		if (!QuestionAnswerViewFragment.mRelatedClicked)
			mView.findViewById(R.id.layout_question_view).setVisibility(View.VISIBLE);


		QuestionAnswerViewFragment.isVisible=false;

		mQuestionAnswer = (QuestionAnswer) getArguments().getSerializable("QuestionAnswer");
		topic_string = mQuestionAnswer.getCategory();

		mView.findViewById(R.id.FAQ_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				getActivity().onBackPressed();

			}
		});		
		
		mNoQuestionsText = (EllipsizedFontAwareTextView) mView.findViewById(R.id.no_questions_list);
		// Stays visible unless onViewCreated finds at least one list item.
		mNoQuestionsText.setVisibility(View.VISIBLE);

		mTopicText = (EllipsizedFontAwareTextView) mView.findViewById(R.id.topic_text);
		mTopicText.setText(" | " + topic_string);
		mTopicText.setHorizontallyScrolling(true);
		mTopicText.setMaxLines(1);

		mTruncate = TextUtils.TruncateAt.END;
		mTopicText.setEllipsize(mTruncate);
		
		// Must run after mQuestionAnswer is set, because the restore's default value indexes its
		// question list.
		getStoredQuestion();
		
        return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> aParent, View aView, int position, long aRowId)	
		{
			String selectedQuestion = (String)getListView().getItemAtPosition(position);	
			
			mSelectedQuestion = selectedQuestion;
			mPosition = position;
			mClicked = true;
				   
			setFragment(mQuestionAnswer, mSelectedQuestion, position);
			
		
		}});	
		
		try
		{
		
			// An empty question list leaves mNoQuestionsText visible; any exception here is
			// printed and skips the rest of the try block.
			aQuestionArray = mQuestionAnswer.getQuestion().toArray(new String[mQuestionAnswer.getQuestion().size()]);
			                
			setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.faq_list_item, aQuestionArray)
			{				
				@Override
			    public View getView(int position, View convertView, ViewGroup parent)
			    {
					View row;
			        if (convertView == null)
			        {
			            row = mInflater.inflate(R.layout.faq_list_item, null);
			        } else
			        {
			            row = convertView;
			        }	
					
					EllipsizedFontAwareTextView txt_settings_item = (EllipsizedFontAwareTextView) row.findViewById(android.R.id.text1);
					txt_settings_item.setText(getItem(position));
			        
			        return row;
			    }
			});		
			
			if (getListView().getCount() > 0)
				mNoQuestionsText.setVisibility(View.GONE);		
			
			// Reopens the saved answer when a question was left open, either in memory or in the
			// restored preferences, and no related path is active.
			if(!QuestionAnswerViewFragment.mRelatedClicked && mClicked)
			{
				setFragment(mQuestionAnswer, mSelectedQuestion, mPosition);
				
			}	
			
			// Clicked question from related question
			if(QuestionAnswerViewFragment.mRelatedClicked)
			{
				String question=getArguments().getString("question");
				
				mClicked=true;
				// Finds this list's row for the passed question, ignoring case; with duplicates
				// the last match wins, and with none mPosition keeps its restored value.
				for (int j = 0; j < getListView().getAdapter().getCount(); j++) 
				{					
					String selectedQuestion = (String)getListView().getItemAtPosition(j);				
					if(selectedQuestion.equalsIgnoreCase(question))
						mPosition = j;
				}
				// The answer opens from whichever group holds the question, which may not be this
				// screen's category; j is then the index inside that group and is passed as
				// Topic_Position.
				for (int i = 0; i < FAQViewFragment.questionAnswerArrayList.size(); i++)
				{
					QuestionAnswer gQuestionAnswer = FAQViewFragment.questionAnswerArrayList.get(i);
				
					for (int j = 0; j < gQuestionAnswer.getQuestion().size(); j++)
					{
						String questions = gQuestionAnswer.getQuestion().get(j);
						
						if(questions.equalsIgnoreCase(question))
						{
							topic_string = gQuestionAnswer.getCategory();
							mSelectedQuestion = questions;
							storeQuestion();
							setFragment(gQuestionAnswer, questions, j);
						}
					}
				}
			}
			else
			QuestionViewFragmentReporting.getInstance().reportUpdated(topic_string);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		super.onViewCreated(view, savedInstanceState);

	}	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}	
		
	public static void setBackPressed(boolean b)
	{
		backPressed = b;
	}
	
	public static boolean getBackPressed()
	{
		return backPressed;
	}
	
	
	@Override
	public void onResume()
	{
		// Saving on resume records the current selection even before any pause.
		storeQuestion();
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		ApplicationHelper.setTextRegularCase(false);
		storeQuestion();
		super.onPause();
	}
	
	public static void storeQuestion()
	{
		try
		{
			SharedPreferences mPrefs = mContext.getActivity().getApplication().getSharedPreferences(PREFS_NAME, 0);

			SharedPreferences.Editor ed = mPrefs.edit();

			ed.putInt("question_position", mPosition);
			ed.putString("question_current_view", mSelectedQuestion);

			// On a related path the static mClicked is forced true, in memory as well as in
			// preferences.
			if (QuestionAnswerViewFragment.mRelatedClicked)
				mClicked = true;

			ed.putBoolean("question_clicked", mClicked);
			ed.commit();
		}
		catch (Exception e)
		{
			return;
		}

	}
	
	private void getStoredQuestion()
	{
		try
		{
			SharedPreferences mPrefs = getActivity().getApplication().getSharedPreferences(PREFS_NAME, 0);
			mPosition = mPrefs.getInt("question_position", 0);
			// The default calls get(mPosition) even when the key is stored. A position beyond this
			// category's list throws, and the catch clears mSelectedQuestion and mClicked.
			mSelectedQuestion = mPrefs.getString("question_current_view", mQuestionAnswer.getQuestion().get(mPosition));
			mClicked = mPrefs.getBoolean("question_clicked", false);
		}
		catch (Exception e)
		{
			mSelectedQuestion = null;
			mClicked = false;
			return;
		}
	}	
	
	/**
	 * Builds the answer screen with the Topic, Topic_Position and QuestionAnswer keys that
	 * QuestionAnswerViewFragment.onCreateView reads; position must be a valid index into both the
	 * group's question and answer lists.
	 */
	protected void setFragment(QuestionAnswer mQuestionAnswer, String selectedQuestion, int position)
	{
		fragment=new QuestionAnswerViewFragment();
		Bundle question=new Bundle();
		question.putString("Topic", topic_string);
		question.putInt("Topic_Position", position);
		question.putSerializable("QuestionAnswer", mQuestionAnswer);
		fragment.setArguments(question);

		if (fragment != null)
		{
			AppLogger.d(TAG, fragment.getClass().getSimpleName());
			if (!fragment.isVisible())
			{
				// Keeps this list fragment's instance across configuration changes.
				setRetainInstance(true);
				fragementTransaction = getFragmentManager().beginTransaction();
				fragementTransaction.replace(R.id.activity_setting_view_holder, fragment);
				// Added to the back stack under "QuestionAnswer", so Back pops the answer and
				// returns to this list.
				fragementTransaction.addToBackStack("QuestionAnswer");
							
				fragementTransaction.commit();
			}
		}

	}	
}
