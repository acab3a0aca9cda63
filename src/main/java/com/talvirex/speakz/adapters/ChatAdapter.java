/*
 * Shows a chat as an expandable list in which each message is a group and its only child is a date
 * line built from the message time. Messages the user sent use the right-side layout with a
 * delivery tick; all others use the left-side layout with the mate's name. The two row types let
 * the list recycle each layout only for its own type. For sent messages not yet delivered, a
 * spinning loader runs and ReadStatusAnimationListener swaps it for an error icon if delivery is
 * still missing when it stops. Image taps reach the shared-image callback through
 * ChatRowClickListener.
 */
package com.talvirex.speakz.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirex.speakz.R;
import com.talvirex.speakz.activities.ChatFragment;
import com.talvirex.speakz.model.AppConfig;
import com.talvirex.speakz.model.PageItem;
import com.talvirex.speakz.model.Product;
import com.talvirex.speakz.services.ChatProtocol;
import com.talvirex.speakz.utils.DateUtils;
import com.talvirex.speakz.utils.FacebookAuth;
import com.talvirex.speakz.widgets.ProfileRoundedPictureView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class ChatAdapter extends BaseExpandableListAdapter {
	Context context;
	private ArrayList<PageItem> messages;
	AppConfig session;
	Product mateDetails;
	/**
	 * Receives taps on shared images, through ChatRowClickListener.
	 */
	ChatFragment.OnSharedImageClickListener listener;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	/**
	 * Holder of the row last bound. ReadStatusAnimationListener is handed the holder object
	 * itself, so a later bind that reassigns this field does not change which row it updates.
	 */
	ChatViewHolder holder;

	/**
	 * Row type values returned by getGroupType. The list uses them as indexes, so they must stay
	 * within 0 to getGroupTypeCount() - 1.
	 */
	private final int viewTypeSent = 0;
	private final int viewTypeReceived = 1;

	public ChatAdapter(Context context, ArrayList<PageItem> messages, Product mateDetails, ChatFragment.OnSharedImageClickListener viewCallback) {
		this.context = context;
		this.messages = messages;
		session = AppConfig.getInstance();
		this.mateDetails = mateDetails;
		this.listener = viewCallback;

		// Same placeholder and caching as the other adapters. In addition, FacebookAuth's auth
		// headers are passed to the image downloader as its extra object for each request.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loading_bg).showImageForEmptyUri(R.drawable.ic_loading_bg)
				.showImageOnFail(R.drawable.ic_loading_bg).cacheInMemory(true).cacheOnDisk(true).extraForDownloader(FacebookAuth.getAuthHeaders())
				.considerExifParams(false).build();

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getGroupType(int groupPosition) {
		// A message counts as sent when its sender id equals the user's id as text, compared
		// ignoring case. Any other message counts as received, and a null sender id throws.
		return messages.get(groupPosition).getSenderId().equalsIgnoreCase("" + session.getUserId()) ? viewTypeSent : viewTypeReceived;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// Both groupType and holder are fields shared by all calls, and they are set again on
		// every bind.
		groupType = getGroupType(groupPosition);

		// The layout is picked from the row type. A recycled convertView already has the layout
		// for this type, because getGroupType and getGroupTypeCount let the list reuse rows per
		// type.
		if (convertView == null) {
			holder = new ChatViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			switch (groupType) {
			case viewTypeSent:
				convertView = inflater.inflate(R.layout.chat_list_row_right, null);
				holder.rightMessage = (EmojiconTextView) convertView.findViewById(R.id.txtMessage);
				Typeface rightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrewRegular.ttf");
				holder.rightMessage.setTypeface(rightTypeface);

				holder.rightName = (TextView) convertView.findViewById(R.id.txtName);
				holder.rightTime = (TextView) convertView.findViewById(R.id.txtTime);

				holder.sharedImage = (ImageView) convertView.findViewById(R.id.imgSharedImage);
				holder.readStatus = (ImageView) convertView.findViewById(R.id.imgReadStatus);
				break;

			case viewTypeReceived:
				convertView = inflater.inflate(R.layout.chat_list_row_left, null);
				holder.profileImage = (ProfileRoundedPictureView) convertView.findViewById(R.id.imgProfile);
				holder.leftMessage = (EmojiconTextView) convertView.findViewById(R.id.txtMessage);
				Typeface leftTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrewRegular.ttf");
				holder.leftMessage.setTypeface(leftTypeface);

				holder.leftName = (TextView) convertView.findViewById(R.id.txtName);
				holder.leftTime = (TextView) convertView.findViewById(R.id.txtTime);
				holder.sharedImage = (ImageView) convertView.findViewById(R.id.imgSharedImage);
				break;
			}
			holder.groupPosition = groupPosition;
			convertView.setTag(holder);
		}
		// The holder is read back from the tag in both cases, so the field holds the holder of the
		// view actually being bound.
		holder = (ChatViewHolder) convertView.getTag();

		PageItem message = messages.get(groupPosition);
		// Same test as getGroupType, so this branch matches the layout inflated for the row's
		// type; each branch touches only views that its layout has.
		if (!message.getSenderId().equalsIgnoreCase("" + session.getUserId())) {

			// A message carrying an image shows the image instead of its text
			if (message.hasPicture()) {
				// Picture order: a ready thumbnail bitmap first, then the picture URL through the
				// image loader; with neither, the text is shown. Each case sets visibility both
				// ways, since the row may be recycled.
				if (message.getThumbnail() == null) {
					if (message.getPictureUrl() != null) {
						holder.leftMessage.setText("");
						holder.sharedImage.setVisibility(View.VISIBLE);
						imageLoader.displayImage(message.getPictureUrl(), holder.sharedImage, displayOptions);
					} else {
						holder.leftMessage.setText(message.getText());
						holder.sharedImage.setVisibility(View.GONE);
					}
				} else {
					holder.sharedImage.setVisibility(View.VISIBLE);
					holder.sharedImage.setImageBitmap(message.getThumbnail());
					holder.leftMessage.setText("");
				}
			} else {
				holder.leftMessage.setText(message.getText());
				holder.sharedImage.setVisibility(View.GONE);
			}

			// The sender name comes from mateDetails: the first name when identified, otherwise
			// the nickname.
			if (mateDetails.isIdentified()) {
				holder.leftName.setText(mateDetails.getFirstName());
			} else {
				holder.leftName.setText(mateDetails.getNickname());
			}

			// The received time is formatted from the message's time.
			String time = DateUtils.formatReceivedTime(message.getTime());
			holder.leftTime.setText(time);

		} else {

			if (message.hasPicture()) {
				if (message.getThumbnail() == null) {
					if (message.getPictureUrl() != null) {
						holder.rightMessage.setText("");
						holder.sharedImage.setVisibility(View.VISIBLE);
						imageLoader.displayImage(message.getPictureUrl(), holder.sharedImage, displayOptions);
					} else {
						holder.rightMessage.setText(message.getText());
						holder.sharedImage.setVisibility(View.GONE);
					}
				} else {
					holder.sharedImage.setVisibility(View.VISIBLE);
					holder.sharedImage.setImageBitmap(message.getThumbnail());
					holder.rightMessage.setText("");
				}
			} else {
				holder.rightMessage.setText(message.getText());
				holder.sharedImage.setVisibility(View.GONE);
			}

			// Sent rows always label the sender as "Me ".
			holder.rightName.setText("Me ");

			String time = DateUtils.formatSentTime(message.getTime());
			holder.rightTime.setText(time);

			// The first matching state sets the tick. A read state of readAllValue gives a green
			// read tick, readValue a gray read tick, and isDelivered a gray received tick; otherwise
			// the loader spins. Each tick first clears any running loader animation, since a
			// recycled row may still be spinning.
			if (ChatProtocol.readAllValue.equals(message.getReadState())) {
				holder.readStatus.clearAnimation();
				holder.readStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_read));
				int color = context.getResources().getColor(R.color.green);
				holder.readStatus.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			} else if (ChatProtocol.readValue.equals(message.getReadState())) {
				holder.readStatus.clearAnimation();
				holder.readStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_read));
				int color = context.getResources().getColor(R.color.gray_tick);
				holder.readStatus.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			} else if (message.isDelivered()) {
				holder.readStatus.clearAnimation();
				holder.readStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_received));
				int color = context.getResources().getColor(R.color.gray_tick);
				holder.readStatus.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			} else if (!message.isDelivered()) {

				// Spinning loader; turns into an error icon if still unconfirmed when it ends
				holder.readStatus.setImageResource(R.drawable.ic_loader);

				// Turns from 1080 to 0 degrees around the icon's centre, three turns per 5-second
				// run. With three repeats it plays four times, so the error check comes 20 seconds
				// after the bind.
				holder.statusAnimation = new RotateAnimation(360 * 3, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				holder.statusAnimation.setRepeatCount(3);
				holder.statusAnimation.setDuration(5000);

				// A new listener is made on each bind and captures this message and this holder.
				holder.statusAnimation.setAnimationListener(new ReadStatusAnimationListener(this, message, holder));

				holder.readStatus.startAnimation(holder.statusAnimation);
				int color = context.getResources().getColor(R.color.gray_tick);
				holder.readStatus.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}

		}

		// A new listener is set on every bind; it forwards the tapped image view, not the message.
		holder.sharedImage.setOnClickListener(new ChatRowClickListener(this));

		return convertView;
	}

	/**
	 * Type of the row last bound; it stays -1 until the first getGroupView call.
	 */
	int groupType = -1;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The single child of every group is the message's time string, which getChildView casts
		// back to String.
		return messages.get(groupPosition).getTime();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		String childText = (String) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.date_time_view, null);
		}

		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
		Typeface dateTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSansHebrewRegular.ttf");
		txtDate.setTypeface(dateTypeface);
		// The date line comes from the same time string that the group row formats as a time.
		txtDate.setText(DateUtils.formatDate(childText));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every message has exactly one child, its date line.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return messages.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return messages.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group has id 0. With hasStableIds false, the list does not rely on these ids to
		// keep positions.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	/**
	 * Holds the views of either layout; fields the inflated layout lacks stay null, such as
	 * readStatus on received rows.
	 */
	static class ChatViewHolder {
		TextView leftName, leftTime, rightName, rightTime;
		EmojiconTextView leftMessage, rightMessage;
		ImageView sharedImage;
		ImageView readStatus;
		ProfileRoundedPictureView profileImage;
		int groupPosition;
		Animation statusAnimation;
	}
}
