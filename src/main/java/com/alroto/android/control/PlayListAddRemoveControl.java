/*
 * Clickable add/remove playlist toggle: a horizontal layout wraps one inflated header holding an
 * icon and a label. setState stores the state and redraws through layoutView, so every state
 * change shows at once. A click passes the current state to the registered listener. It then flips
 * single-item states between add and remove, and series states between their own pair.
 */
package com.alroto.android.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.d3.android.program.R;

public class PlayListAddRemoveControl extends BaseControl implements View.OnClickListener {

	private View header;
	private TextView playlistText;
	private ImageView playlistBtn;
	private int state;

	private OnPlayListAddRemoveListener onPlayListAddRemoveListener;
	
	public static final int STATE_REMOVE_FROM_PLAYLIST = 0;
	public static final int STATE_ADD_TO_PLAYLIST = 1;
	public static final int STATE_ADD_SERIES_TO_PLAYLIST = 2;
	public static final int STATE_REMOVE_SERIES_FROM_PLAYLIST = 3;
	
	private Context ctx;

	public PlayListAddRemoveControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		// initialize must come before setState, because layoutView writes to the icon and label
		// views that initialize finds.
		initialize();
		if (attrs != null) {
			TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.PlayListAddRemoveControl, 0, 0);
			// Without the XML attribute the state is STATE_DEFAULT (100), which matches no case in
			// layoutView, so the header keeps the icon and text from its layout file; the first
			// click then moves to STATE_ADD_TO_PLAYLIST.
			int playstate = a.getInt(R.styleable.PlayListAddRemoveControl_playAddRemmovestate, STATE_DEFAULT);
			setState(playstate);
			a.recycle();
		}	
	}
	
	private void initialize() {
		setOrientation(HORIZONTAL);
		setLayoutInflater(LayoutInflater.from(ctx));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Inflated with no parent, so the header takes the match-parent, wrap-content params
		// passed to addView below.
		header = getLayoutInflater().inflate(R.layout.playlist_add_remove, null);
		header.setClickable(true);
		header.setOnClickListener(this);
		playlistBtn = (ImageView)header.findViewById(R.id.playlist_btn);
		playlistText = (TextView)header.findViewById(R.id.playlist_text);
		addView(header, params);
	}
	
	protected void addToggleListener() {
		
	}
	
	protected void refresh() {
	}

	@Override
	protected void layoutView() {
		// The series remove state reuses the single-item remove text; only the add side has a
		// separate series string.
		switch(getState()) {
		case STATE_REMOVE_FROM_PLAYLIST:
			playlistBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.pl_remove));
			playlistText.setText(ctx.getResources().getString(R.string.remove_from_playlist));
			break;
		case STATE_ADD_SERIES_TO_PLAYLIST:
			playlistBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.pl_add));
			playlistText.setText(ctx.getResources().getString(R.string.add_series_to_playlist));
			break;	
		case STATE_REMOVE_SERIES_FROM_PLAYLIST:
			playlistBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.pl_remove));
			playlistText.setText(ctx.getResources().getString(R.string.remove_from_playlist));
			break;	
		case STATE_ADD_TO_PLAYLIST:
			playlistBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.pl_add));
			playlistText.setText(ctx.getResources().getString(R.string.add_to_playlist));
			break;
		}
	}

	@Override
	public void setDataProvider(Object dataProvider) {
	}

	@Override
	public Object getDataProvider() {
		return null;
	}
	
	@Override
	public void setState(int state) {
		this.state = state;
		layoutView();
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void onClick(View v) {
		toggleSelectedState();
	}

	public OnPlayListAddRemoveListener getOnPlayListAddRemoveListener() {
		return onPlayListAddRemoveListener;
	}

	public void setOnPlayListAddRemoveListener(OnPlayListAddRemoveListener onPlayListAddRemoveListener) {
		this.onPlayListAddRemoveListener = onPlayListAddRemoveListener;
	}

	public static interface OnPlayListAddRemoveListener{
	    void onPlayListAddRemoveClicked(int state);
	}
	
	public void toggleSelectedState() {
		if (getOnPlayListAddRemoveListener() != null) {
			// The listener sees the state before the toggle: from STATE_ADD_TO_PLAYLIST (1) it
			// receives 1, and the control then shows STATE_REMOVE_FROM_PLAYLIST (0).
			getOnPlayListAddRemoveListener().onPlayListAddRemoveClicked(getState());
		}

		switch(getState()) {
		case STATE_REMOVE_FROM_PLAYLIST:
			setState(STATE_ADD_TO_PLAYLIST);
			break;
		case STATE_ADD_TO_PLAYLIST:
			setState(STATE_REMOVE_FROM_PLAYLIST);
			break;
		case STATE_ADD_SERIES_TO_PLAYLIST:
			setState(STATE_REMOVE_SERIES_FROM_PLAYLIST);
			break;
		case STATE_REMOVE_SERIES_FROM_PLAYLIST:
			setState(STATE_ADD_SERIES_TO_PLAYLIST);
			break;
		default:
			setState(STATE_ADD_TO_PLAYLIST);
			break;
		}
	}
}
