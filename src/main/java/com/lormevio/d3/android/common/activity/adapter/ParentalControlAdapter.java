/*
 * Shows each parental control rating in upper case beside a checkbox that reflects whether that
 * content is enabled.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.response.ParentalControl;

import java.util.List;

public class ParentalControlAdapter extends ArrayAdapter<ParentalControl> {
	private static final String TAG = ParentalControlAdapter.class.getSimpleName();
	public ParentalControlAdapter(Context ctx, int resource, List<ParentalControl> objects) {
		super(ctx, resource, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.parental_movies_list, parent, false);
		
		ParentalControl parentalControl = getItem(position);
		
		EllipsizedFontAwareTextView textItem = (EllipsizedFontAwareTextView) mView.findViewById(R.id.textItem);
		textItem.makeUpperCase(true);
		textItem.setText(parentalControl.getRating());
		
		// getView attaches no listener, so ticking the box does not change the ParentalControl
		// item.
		CheckBox cb = (CheckBox) mView.findViewById(R.id.onOff);
		cb.setChecked(parentalControl.isContentEnabled());
		return mView;
	}
}
