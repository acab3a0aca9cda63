/*
 * Handles the choice in the photo-source dialog by the tapped option's text: it starts the camera
 * or the image picker for a result on the chat page, or closes the dialog for any other option.
 */
package com.talvirex.speakz.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picks the photo source: the camera writes temp.jpg to the storage root, which onActivityResult
 * reads under cameraRequestCode; the library reply comes under galleryRequestCode.
 */
class PhotoSourceListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;
    final CharSequence[] options;

    PhotoSourceListener(ChatFragment chatFragment, CharSequence[] options) {
        this.fragment = chatFragment;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The choice is matched by its label, so the dialog's option texts must equal these
        // strings exactly; a which outside the array throws ArrayIndexOutOfBoundsException.
        if (options[which].equals("Take Photo")) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            // EXTRA_OUTPUT makes the camera save the full image to that file instead of returning
            // only a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            this.fragment.startActivityForResult(intent, this.fragment.cameraRequestCode);
        } else if (options[which].equals("Choose from Library")) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            this.fragment.startActivityForResult(intent, this.fragment.galleryRequestCode);
        } else {
            dialog.dismiss();
        }
    }
}
