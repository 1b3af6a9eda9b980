/*
 * Shows a label with either a hint or a small preview of the current picture, and lets the user
 * replace the picture. A tap opens a source dialog: item 0 starts the camera, which writes to
 * Config's camera file, and any other item asks the system for image content. Both answers arrive
 * in onReciveActivityResult, which puts the picture at a fresh path from Config.getPhotoPath. It
 * then makes that path the value, refreshes the preview and reports the change. When the move or
 * the copy fails, the value stays as it was.
 */
package org.welsalor.base.input;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.R;

/**
 * Row that takes a photo with the camera or picks one from the gallery (R.array.photo_source_labels);
 * the picture is kept as a file of its own under Config's photo folder, and the value is its path.
 */
public class PhotoInput extends BaseInput {
	private Activity mActivity;
	private String mInitValue;
	private String mValue;
	private ImageView mPhotoView;
	private TextView mHintView;

	public PhotoInput(Activity activity, String initPath, int labelId, boolean isLast) {
		super(activity, isLast);
		mActivity = activity;
		// The starting path is kept so isModified can compare against it.
		mInitValue = mValue = initPath;
		setClickable(true);
		setBackgroundResource(R.drawable.list_item_background);

		LinearLayout content = new LinearLayout(activity);
		content.setGravity(Gravity.CENTER_VERTICAL);
		TextView label = createLabelViewInLinearLayoutCenterVertical(activity, labelId);
		// A width of 0 with weight 1 lets the label take the leftover width, which pushes the hint
		// and the photo to the right.
		content.addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mHintView = createTextViewNoLimit(activity, null);
		mHintView.setText(R.string.choose_photo);
		content.addView(mHintView);
		// The content is passed only so layout params resolve; the view is attached on the next
		// lines.
		View photo = LayoutInflater.from(activity).inflate(R.layout.photo, content, false);
		mPhotoView = (ImageView) photo.findViewById(R.id.photo);
		content.addView(photo);
		// This must come after mPhotoView and mHintView are assigned, because updatePhoto uses
		// both.
		updatePhoto();
		addMain(activity, content);
		addLine(activity);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyStartInput();
				ActivityHelper.me().showItemsDialog(mActivity, R.string.photo_source,
						R.array.photo_source_labels, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Item 0 is the camera; every other index goes to the image
								// chooser.
								if (which == 0) {
									takePhoto();
								} else {
									mActivity.startActivityForResult(new Intent(
											Intent.ACTION_GET_CONTENT).setType("image/*"),
											REQUEST_SELECT_IMAGE);
								}
							}
						});
			}
		});
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is told to write its picture into Config's camera file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Config.me().getCameraPhotoPath(mActivity))));
		mActivity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
	}

	private void updatePhoto() {
		// A path whose file no longer exists shows the hint, as if no picture had been chosen.
		boolean has = mValue != null && new File(mValue).exists();
		if (has) {
			// A reduced copy is enough for the small preview.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes each side at a quarter: 4000x3000 becomes 1000x750, a
			// sixteenth of the pixels.
			options.inSampleSize = 4;
			mPhotoView.setImageBitmap(BitmapFactory.decodeFile(mValue, options));
		}
		// Exactly one of the preview and the hint is visible.
		mPhotoView.setVisibility(has ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(has ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onReciveActivityResult(int requestCode, Intent data) {
		String path = null;
		try {
			if (requestCode == REQUEST_TAKE_PICTURE) {
				// The camera writes to the fixed camera file (no data comes back); it is moved to a
				// file of its own so the next picture does not replace it.
				path = Config.me().getPhotoPath(mActivity);
				// If the rename fails, the path is dropped and the value is left unchanged.
				if (!new File(Config.me().getCameraPhotoPath(mActivity)).renameTo(new File(path))) {
					path = null;
				}
			} else if (requestCode == REQUEST_SELECT_IMAGE && data != null && data.getData() != null) {
				path = Config.me().getPhotoPath(mActivity);
				// The chosen content is copied byte for byte into the new file.
				InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(path);
				try {
					byte[] buffer = new byte[8192];
					int n;
					// The loop stops once read returns -1 at the end of the stream.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the new path, so the value is not replaced.
			path = null;
		}
		// Other request codes leave the path null, so nothing changes for them.
		if (path != null) {
			String old = mValue;
			mValue = path;
			updatePhoto();
			notifyValueChange(old, mValue);
		}
	}

	@Override
	public boolean needReciveActivityResult() {
		return true;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public boolean isModified() {
		return mValue == null ? mInitValue != null : !mValue.equals(mInitValue);
	}
}
