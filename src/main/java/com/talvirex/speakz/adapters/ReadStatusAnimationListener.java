/*
 * Checks a sent message's delivery once its loader animation stops. It uses the message and row
 * holder captured when the row was bound, and the adapter's context for resources.
 */
package com.talvirex.speakz.adapters;

import android.graphics.PorterDuff;
import android.view.animation.Animation;

import com.talvirex.speakz.R;
import com.talvirex.speakz.model.PageItem;

/**
 * Runs when the send loader finishes. A message that is still not delivered by then gets the
 * error icon.
 */
class ReadStatusAnimationListener implements Animation.AnimationListener {
	final ChatAdapter adapter;
	final PageItem message;
	final ChatAdapter.ChatViewHolder holder;

	ReadStatusAnimationListener(ChatAdapter adapter, PageItem message, ChatAdapter.ChatViewHolder holder) {
		this.adapter = adapter;
		this.message = message;
		this.holder = holder;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A message delivered by now keeps its icon here; ChatAdapter sets the tick when the row
		// is next bound.
		if (!this.message.isDelivered()) {
			this.holder.readStatus.clearAnimation();
			this.holder.readStatus.setImageDrawable(this.adapter.context.getResources().getDrawable(R.drawable.ic_error));
			// Replaces the gray tint left from the loader.
			int color = this.adapter.context.getResources().getColor(R.color.transparent);
			this.holder.readStatus.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}

	}

}
