/*
 * Binds blocked users to list rows that show an avatar, a nickname and an unblock button. Rows are
 * recycled through ViewHolder tags, so views and the bold font are looked up only when a row is
 * first inflated. Unblock clicks go to one shared listener in BlockUserFragment, which finds the
 * user from the position stored on the button.
 */
package com.talvirex.speakz.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.BlockUserFragment;
import com.talvirex.speakz.model.Article;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.utils.DateUtils;
import com.talvirex.speakz.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BlockedUserAdapter extends ArrayAdapter<Article> {
	Context context;
	ArrayList<Article> blockedUsers;
	AppConfig session;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;

	public BlockedUserAdapter(Context context, ArrayList<Article> blockedUsers) {
		super(context, R.layout.block_user_list_row, blockedUsers);
		this.context = context;
		this.blockedUsers = blockedUsers;
		session = AppConfig.getInstance();

		// Loading, empty-URI and failed images all show the same placeholder. Images are cached in
		// memory and on disk, and EXIF orientation is ignored.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loading_bg).showImageForEmptyUri(R.drawable.ic_loading_bg)
				.showImageOnFail(R.drawable.ic_loading_bg).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Article blockedUser = blockedUsers.get(position);

		ViewHolder holder = null;

		// A new row is inflated only when the list has none to reuse; the holder kept on its tag
		// saves later findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.block_user_list_row, parent, false);

			holder.nameView = (TextView) convertView.findViewById(R.id.txtBlockUserName);
			holder.unblockButton = (Button) convertView.findViewById(R.id.btnUnblock);
			holder.profileImage = (CircleImageView) convertView.findViewById(R.id.imgProfile);

			Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrewBold.ttf");
			holder.nameView.setTypeface(boldTypeface);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Bundled avatar drawable chosen from the user's stored avatar value
		int avatarResource = DateUtils.getAvatarResource(DateUtils.getAvatarIndex(context, blockedUser.getAvatarName()), context);
		imageLoader.displayImage("drawable://" + avatarResource, holder.profileImage, displayOptions);

		holder.nameView.setText(blockedUser.getNickname());

		// Every row gets the same static listener; the row's position goes with the button, where
		// the listener reads it.
		holder.unblockButton.setTag(R.id.tagPos, position);
		holder.unblockButton.setOnClickListener(BlockUserFragment.blockClickListener);

		return convertView;
	}

	/**
	 * Views of one row, stored as the row's tag.
	 */
	static class ViewHolder {
		TextView nameView;
		Button unblockButton;
		CircleImageView profileImage;
	}

}
