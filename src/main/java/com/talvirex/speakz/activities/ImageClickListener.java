/*
 * Opens a tapped shared image full screen: it records the row's list position in AppConfig, takes
 * the bitmap already shown in the ImageView and passes it in the arguments of a
 * FullScreenImageFragment that replaces the main frame.
 */
package com.talvirex.speakz.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talvirex.speakz.R;
import com.talvirex.speakz.model.AppConfig;

class ImageClickListener implements ChatFragment.OnSharedImageClickListener {
    final ChatFragment fragment;

    ImageClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void onSharedImageClick(View view) {
        ImageView image = (ImageView) view;
        // This is the flat list position of the row that holds the tapped image.
        int position = this.fragment.chatListView.getPositionForView(view);
        AppConfig.getInstance().setOpenedImagePosition(position);
        // Reuses the bitmap already on screen instead of loading it again; a drawable that is not
        // a BitmapDrawable throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bundle args = new Bundle();
        args.putParcelable("ImageBitmap", bitmap);
        this.fragment.chatActivity.replaceFragment(R.id.frameLayoutMain, FullScreenImageFragment.class.getName(), "imageActivity", args);
    }
}
