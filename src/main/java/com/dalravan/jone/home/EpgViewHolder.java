/*
 * Caches the row views of an EPG list entry; EpgAdapter stores it as the view tag.
 */
package com.dalravan.jone.home;

import android.widget.ImageView;
import android.widget.TextView;

class EpgViewHolder {

	public ImageView thumbnailView = null;
	
	public TextView titleView = null;
	public TextView synopticView = null;
	public TextView timeView = null;
	
}
