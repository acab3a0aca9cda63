/*
 * Chooses what the round picture shows: with a non-empty profile id it loads the Graph picture for
 * that id through Universal Image Loader, otherwise it shows the icon. The icon is kept in both
 * cases, so it comes back when the id is cleared and can be painted as a badge over the loaded
 * picture.
 */
package com.talvirex.speakz.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Round profile picture of the side menu and the chat rows. It shows the user's SpeakZ icon; when a
 * Facebook id is given, the Facebook picture takes its place and the icon can be shown as a small
 * badge in the lower right corner.
 */
public class ProfileRoundedPictureView extends CircleImageView {

	private Drawable icon;
	private String profileId;
	private boolean badgeVisible;

	public ProfileRoundedPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
		// Without a Facebook picture the icon itself is the picture.
		if (profileId == null || profileId.isEmpty()) {
			setImageDrawable(icon);
		}
		invalidate();
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
		// An empty id counts as no id, the same test setIcon uses.
		if (profileId != null && !profileId.isEmpty()) {
			ImageLoader.getInstance().displayImage(
					"http://graph.facebook.com/" + profileId + "/picture", this);
		} else {
			setImageDrawable(icon);
		}
	}

	public void setBadgeVisible(boolean visible) {
		this.badgeVisible = visible;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The badge is drawn only over the Facebook picture; while the icon is the picture it is not
		// repeated.
		if (badgeVisible && icon != null && getDrawable() != icon) {
			// The badge is a third of the shorter side, in the lower right corner: a 90x90 view
			// gets a 30px square from (60,60) to (90,90).
			int size = Math.min(getWidth(), getHeight()) / 3;
			icon.setBounds(getWidth() - size, getHeight() - size, getWidth(), getHeight());
			icon.draw(canvas);
		}
	}
}
