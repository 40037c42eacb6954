/*
 * Card view for one piece of bonus content. It inflates its own layout, shows a thumbnail and
 * title for the PlayContent given to setDetails, and reports taps on the play icon or thumbnail to
 * an ExtrasViewListener. The constructors do the layout setup once and size the free sash as a
 * square from the thumbnail height. setDetails can be called again to rebind, and must run before
 * any tap, since onClick reads the stored content.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.model.PlayContent;

public class ExtrasView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Optional; while it is null, taps do nothing.
	 */
	private ExtrasViewListener listener;
	private static final String TAG = ExtrasView.class.getName();
	
	private PlayContent mPlayContent;
	private ImageButton btn_play;
	private ImageView extras_thumbnail;
	private ImageView freeSash;
	
	public ExtrasView(Context context) {
		super(context);
		
		initializeLayout(context);
	}

	public ExtrasView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initializeLayout(context);
	}


	private void initializeLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.extrasviewlayout, this);
		
		btn_play = (ImageButton)findViewById(R.id.imgExtrasPlayIcon);
		btn_play.setOnClickListener(this);
		
		extras_thumbnail = (ImageView)findViewById(R.id.imgExtrasThumbnail);
		extras_thumbnail.setOnClickListener(this);
		
		freeSash = (ImageView)findViewById(R.id.freeSash);
		resizeFreeSash();
	}
	
	public void setListener(ExtrasViewListener eListener) {
		listener = eListener;
	}
	
	public void setDetails(PlayContent aPlayContent) {
		this.mPlayContent = aPlayContent;
		showExtrasInformation();
	}
	
	private void showExtrasInformation() {
		// Display movie extras thumbnail image
		ImageView imgExtrasThumbnail = (ImageView)this.findViewById(R.id.imgExtrasThumbnail);
		Context mContext = this.getContext();
		if(imgExtrasThumbnail != null){
			// The placeholder goes in first so that an earlier content's thumbnail does not stay
			// visible while Picasso loads or when the device is offline.
			imgExtrasThumbnail.setImageResource(R.drawable.black_box);

			String extrasThumbnailURL = ImageHelper.getMoviesDetailBonus(mPlayContent.getContentId());
			// Offline, no image load is attempted, and the cast below requires the view's context
			// to be a BaseActionBarActivity.
			if (D3Utils.isConnectedToInternet(mContext))
				Picasso.with(mContext).load(extrasThumbnailURL).into(imgExtrasThumbnail);
			else {
				ReportingUtil.leaveBreadcrumb(TAG, "showExtrasInformation - ConnectionLost");
				((BaseActionBarActivity) mContext).tryShowConnectionLostMessage();
			}
		}
		
		// Display movie extras title
		TextView txtExtrasTitle = (TextView)this.findViewById(R.id.txtExtrasTitle);
		if(txtExtrasTitle != null){
			// Content of type PREVIEW gets the fixed label "Preview" instead of its own title.
			txtExtrasTitle.setText((mPlayContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW) ? "Preview" : mPlayContent.getTitle());
			
			if (Providers.isMovieplex())
				txtExtrasTitle.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}
	
	/**
	 * Size the free sash as a square based on the thumbnail height
	 */
	private void resizeFreeSash(){
		// Sash height and width are two thirds of the thumbnail height
        int requiredHeight = (int) (extras_thumbnail.getLayoutParams().height / 1.5f);
        // Example: a thumbnail layout height of 150 px gives 150 / 1.5f = 100, so the sash becomes
        // 100 x 100 px. This reads the height declared in the layout, not a measured size. The
        // cast needs the sash's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) freeSash.getLayoutParams();
        layoutParams.height = requiredHeight;
        layoutParams.width = requiredHeight;
       
        // Setting the params again makes the view request a new layout at the changed size.
        freeSash.setLayoutParams(layoutParams);
	}
	
	public void onClick(View v) {
		// The play button and the thumbnail both land here; content with id 0 is not forwarded.
		if (listener != null && mPlayContent.getContentId()!=0) {
			listener.onExtrasPlayClicked(mPlayContent);
		}
		
	}
	
	public void showFreeSash(boolean state){
		freeSash.setVisibility(state ? View.VISIBLE : View.GONE);
	}
	
	public interface ExtrasViewListener {
		void onExtrasPlayClicked(PlayContent aPlayContent);
	}
}
