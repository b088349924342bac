/*
 * Feeds a ListView from the shared program list. Each row shows a program's title, synopsis and
 * start time as HH:mm, and a program flagged as selected gets a red time and the selected
 * indicator. Rows are recycled through an EpgViewHolder kept as the view tag.
 */
package com.dalravan.jone.home;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravan.jone.R;
import com.dalravan.jone.epg.EpgProgram;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class EpgAdapter extends BaseAdapter {

	private Activity activity = null;
	/**
	 * Held by reference, so getCount and getView read whatever the list holds at the time of the
	 * call.
	 */
	private ArrayList<EpgProgram> programs = null;
	
	public EpgAdapter(Activity context, ArrayList<EpgProgram> data) {
		activity = context;
		programs = data;
	}

	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not mapped to objects or ids, so callers must index the program list
		// themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
	
		EpgProgram program = programs.get(position);
		
		String title = program.getTitle();
		String synopsis = program.getSynopsis();
		
		// The start time is shown in the device's default time zone, on a 24-hour clock.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(program.getStartTime());

		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
		
		
		// Fonts are loaded from assets and applied only when a row is inflated, since a recycled
		// row keeps its typefaces. Inflating with a null parent drops the layout parameters of the
		// layout's root.
		if( view == null ) {
			view = activity.getLayoutInflater().inflate(R.layout.item_epg_listview, null);
			Typeface tfBold = Typeface.createFromAsset(activity.getApplication().getAssets(), "fonts/OPENSANS-BOLD.TTF");
			Typeface tfRegular = Typeface.createFromAsset(activity.getApplication().getAssets(), "fonts/OPENSANS-REGULAR.TTF");

			EpgViewHolder viewHolder = new EpgViewHolder();
			
			viewHolder.titleView = (TextView) view.findViewById(R.id.title);
			viewHolder.titleView.setTypeface(tfBold);
			viewHolder.thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
			viewHolder.timeView = (TextView) view.findViewById(R.id.diffusion_time);
			viewHolder.timeView.setTypeface(tfBold);
			viewHolder.synopticView = (TextView) view.findViewById(R.id.synoptic);
			viewHolder.synopticView.setTypeface(tfRegular);
			viewHolder.synopticView.setText(synopsis);
			viewHolder.titleView.setText(title);
			viewHolder.timeView.setText(fmt.format(cal.getTime()));
			
			view.setTag(viewHolder);
		}
		else {
			EpgViewHolder viewHolder = (EpgViewHolder) view.getTag();
			viewHolder.titleView.setText(title);
			viewHolder.synopticView.setText(synopsis);
			viewHolder.timeView.setText(fmt.format(cal.getTime()));
		}
		
		ImageView imageIndicator = (ImageView) view.findViewById(R.id.indicator_show);

		// Both branches set the color and the image, because a recycled row still shows the
		// previous program's state.
		if( program.isSelected() ) {
			EpgViewHolder viewHolder = (EpgViewHolder) view.getTag();
			viewHolder.timeView.setTextColor(activity.getResources().getColor(R.color.colorRedJONE));
			imageIndicator.setImageResource(R.drawable.indicator_selected_epg);
		}
		else {
			EpgViewHolder viewHolder = (EpgViewHolder) view.getTag();
			viewHolder.timeView.setTextColor(activity.getResources().getColor(R.color.colorBlackJONE));
			imageIndicator.setImageResource(R.drawable.indicator_epg);
		}

		return view;
	}
}
