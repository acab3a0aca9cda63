/*
 * Shows each drawable listed in a TypedArray as one image row, in the array's order. getCount,
 * getItem and getView all read from that array, so it must not be recycled while the adapter is in
 * use.
 */
package com.talvirex.speakz.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talvirex.speakz.R;

public class ProfilePictureAdapter extends BaseAdapter {
	Context context;
	TypedArray imageIds;

	public ProfilePictureAdapter(Context context, TypedArray imageIds) {
		this.context = context;
		this.imageIds = imageIds;
	}

	@Override
	public int getCount() {
		return this.imageIds.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource id at the position, or -1 when that entry holds no resource;
		// getView casts it back to Integer.
		return this.imageIds.getResourceId(position, -1);
	}

	@Override
	public long getItemId(int position) {
		// Every item shares id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.profile_picture_view, parent, false);

			holder = new ViewHolder();

			holder.pictureView = (ImageView) convertView.findViewById(R.id.imgProfilePicSelect);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.pictureView.setImageResource((Integer) getItem(position));

		return convertView;
	}

	static class ViewHolder {
		ImageView pictureView;
	}

}
