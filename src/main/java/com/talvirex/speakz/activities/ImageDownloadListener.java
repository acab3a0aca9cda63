/*
 * Image-loader callback that saves a loaded picture: on completion it writes the bitmap as a JPEG
 * into a speakZ_saved_images folder under the external storage directory and reports the outcome
 * with a toast. Failure and cancellation only show a toast, and nothing happens when loading
 * starts.
 */
package com.talvirex.speakz.activities;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talvirex.speakz.model.AppConfig;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

class ImageDownloadListener implements ImageLoadingListener {
    final ChatFragment fragment;

    ImageDownloadListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        Toast.makeText(this.fragment.getActivity(), "Error in Downloading image", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + File.separator + "speakZ_saved_images");
        // The folder is created on the first save, together with any missing parent folders.
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        Log.v("BITMAP", "Downloaded bitmap: " + bitmap.toString());
        // Names join the user's nickname and the current time in milliseconds, so only two saves
        // within the same millisecond collide, and the delete below settles that by replacing the
        // older file.
        String fname = AppConfig.getInstance().getNickname() + "_" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // JPEG at quality 90 out of 100; the try-with-resources block closes the stream even
            // when compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Toast.makeText(this.fragment.getActivity(), "Image saved successfully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this.fragment.getActivity(), "Error in Downloading image", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        Toast.makeText(this.fragment.getActivity(), "Downloading cancelled", Toast.LENGTH_SHORT).show();
    }
}
