/*
 * Static helpers for the file screens, built around one extension-to-MIME table that is parsed
 * lazily. A file's MIME type is matched by first prefix to an index into parallel label and icon
 * tables, which createFileItem, getDefaultIconForFile and getFileTypeString all use. setAppContext
 * must run before the first MIME lookup, because the table is read through that context. newFolder
 * checks a name in a dialog and hands the creation to FileMan. The other methods convert names,
 * sizes, times and icons for display.
 */
package org.welsalor.fmbase.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.activity.FileMan;
import org.welsalor.fmbase.adapter.FileItem;

/**
 * File helpers of the file screens: names and extensions, MIME types (from R.xml.mimetypes),
 * icons and type labels, opening a file, and the new-folder dialog.
 */
public class FileUtil {
	private static final String TAG = "FileUtil";
	/**
	 * Characters refused anywhere in a name by isNameUseable, together with every control
	 * character.
	 */
	private static final String BAD_CHARS = "\\/:*?\"<>|";

	/**
	 * MIME prefixes with the type label and icon of the files they cover; the first match wins.
	 */
	private static final String[] TYPE_MIMES = { "image/", "audio/", "video/", "application/zip",
			"application/gzip", "application/vnd.android.package-archive", "text/plain", "text/html",
			"application/msword", "application/vnd.ms-excel", "application/mspowerpoint",
			"application/vnd.openxmlformats-officedocument.wordprocessingml",
			"application/vnd.openxmlformats-officedocument.spreadsheetml",
			"application/vnd.openxmlformats-officedocument.presentationml", "application/pdf",
			"text/x-vcard", "text/csv" };
	/**
	 * TYPE_MIMES, TYPE_NAMES and TYPE_ICONS are read with one shared index, so all three must keep
	 * the same length and order; index 3 (zip), for example, gives compressfile and
	 * icon_file_compress.
	 */
	private static final int[] TYPE_NAMES = { R.string.picturefile, R.string.audiofile,
			R.string.videofile, R.string.compressfile, R.string.compressfile, R.string.android_file,
			R.string.txt_file, R.string.htmlfile, R.string.word_file, R.string.excel_file,
			R.string.ppt_file, R.string.word_file, R.string.excel_file, R.string.ppt_file,
			R.string.pdf_file, R.string.vcf_file, R.string.csv_file };
	private static final int[] TYPE_ICONS = { R.drawable.icon_folder_picture,
			R.drawable.icon_folder_music, R.drawable.icon_folder_video, R.drawable.icon_file_compress,
			R.drawable.icon_file_compress, R.drawable.icon_folder_package, R.drawable.icon_folder_text,
			R.drawable.icon_folder_web, R.drawable.icon_folder_word, R.drawable.icon_folder_excel,
			R.drawable.icon_folder_ppt, R.drawable.icon_folder_word, R.drawable.icon_folder_excel,
			R.drawable.icon_folder_ppt, R.drawable.icon_folder_text, R.drawable.icon_unknown_file,
			R.drawable.icon_folder_text };

	/**
	 * Set through setAppContext; getMimeTypes reads the MIME resource through it.
	 */
	private static Context sContext;
	private static MimeTypes sMimeTypes;

	public static void setAppContext(Context context) {
		sContext = context;
	}

	/**
	 * Rejects empty names and names with characters a file name can't hold; with isDirectory also
	 * "." and "..".
	 */
	public static boolean isNameUseable(String name, boolean isDirectory) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Anything below a space is a control character; "a:b" fails on its colon.
			if (c < ' ' || BAD_CHARS.indexOf(c) >= 0) {
				return false;
			}
		}
		// Only directories are barred from "." and ".."; a file named "." passes.
		return !(isDirectory && (name.equals(".") || name.equals("..")));
	}

	/**
	 * The table is built on the first call only, and synchronized so that two threads can't both
	 * build it.
	 */
	private static synchronized MimeTypes getMimeTypes() {
		if (sMimeTypes == null) {
			MimeTypes mimeTypes = new MimeTypes();
			XmlResourceParser parser = sContext.getResources().getXml(R.xml.mimetypes);
			try {
				for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
					if (e == XmlPullParser.START_TAG && "type".equals(parser.getName())) {
						mimeTypes.put(parser.getAttributeValue(null, "extension"),
								parser.getAttributeValue(null, "mimetype"));
					}
				}
			} catch (Exception e) {
				// A parse error keeps the types read so far, and that partial table is still
				// stored, so the XML is never read again.
				Log.e(TAG, "can not read mimetypes: " + e);
			}
			parser.close();
			sMimeTypes = mimeTypes;
		}
		return sMimeTypes;
	}

	/**
	 * "folder" for a directory, the any-type pattern for a file of unknown type; never null.
	 */
	public static String getMimeTypeOfFile(File file) {
		if (file.isDirectory()) {
			return "folder";
		}
		// The name is lower-cased first, so "A.JPG" and "a.jpg" get the same type.
		String type = getMimeTypes().getMimeType(file.getName().toLowerCase());
		return "fileBrowserNoMimetype".equals(type) ? "*/*" : type;
	}

	private static int getTypeIndex(File file) {
		String mime = getMimeTypeOfFile(file);
		for (int i = 0; i < TYPE_MIMES.length; i++) {
			// Prefix match, first hit wins: "image/png" stops at index 0, and a type starting with
			// the wordprocessingml prefix stops at index 11; "folder" matches nothing.
			if (mime.startsWith(TYPE_MIMES[i])) {
				return i;
			}
		}
		return -1;
	}

	public static void setListViewDivider(ListView listView) {
		listView.setDivider(listView.getResources().getDrawable(R.drawable.shape_line));
		listView.setDividerHeight(1);
	}

	/**
	 * The archives FileCompressor can open: zip and gz.
	 */
	public static boolean isCompressFile(File file) {
		String name = file.getName().toLowerCase();
		// Only the name's ending counts, ignoring case: "a.tar.gz" qualifies, "a.tgz" does not.
		return name.endsWith(".zip") || name.endsWith(".gz");
	}

	/**
	 * Null for a hidden file while hidden files are not shown.
	 */
	public static FileItem createFileItem(Context context, File file) {
		if (file.isHidden() && !FMBaseConfig.me().isShowHiddenFiles()) {
			// Callers that build lists from this must skip null results.
			return null;
		}
		return new FileItem(getDefaultIconForFile(context, file), file, getFileTypeString(context, file));
	}

	public static Drawable getDefaultIconForFile(Context context, File file) {
		int id;
		if (file.isDirectory()) {
			// Folders take their icon from the configured folder drawable, not from the type
			// tables.
			id = FMBaseConfig.me().getFolderDrawable();
		} else {
			int i = getTypeIndex(file);
			id = i < 0 ? R.drawable.icon_unknown_file : TYPE_ICONS[i];
		}
		return context.getResources().getDrawable(id);
	}

	public static String getFileTypeString(Context context, File file) {
		int id;
		if (file.isDirectory()) {
			id = R.string.filetype_folder;
		} else {
			int i = getTypeIndex(file);
			id = i < 0 ? R.string.unknownfile : TYPE_NAMES[i];
		}
		return context.getString(id);
	}

	/**
	 * Asks for a name, then has FileMan make the folder (request 8); a bad name asks again.
	 */
	public static void newFolder(final Activity activity, final File parent, final Handler handler) {
		if (parent == null) {
			return;
		}
		// Rebuilds the whole dialog; it is posted to handler so that it opens after the current
		// click has been handled.
		final Runnable reOpen = new Runnable() {
			@Override
			public void run() {
				newFolder(activity, parent, handler);
			}
		};
		View content = LayoutInflater.from(activity).inflate(R.layout.dlg_content_newname, null);
		((TextView) content.findViewById(R.id.filename_view)).setText(R.string.dlg_newfolder_msg_input);
		final EditText edit = (EditText) content.findViewById(R.id.filename_edit);
		// Prefills a name not yet present in parent, e.g. the default name with "(1)" appended
		// when a folder of that name already exists.
		edit.setText(getDefaultFileName(parent, activity.getString(R.string.default_dir_name), null));
		// The filter stops typing past 85 characters; the click handler still checks the length.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(85) });
		edit.selectAll();
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is trimmed, so a name of spaces only fails as empty.
				String name = edit.getText().toString().trim();
				int error = 0;
				// The checks run in this order and only the first failure is shown; existence is
				// tested last, against the trimmed name.
				if (name.length() == 0) {
					error = R.string.nameempty;
				} else if (name.length() > 85) {
					error = R.string.name_too_long;
				} else if (!isNameUseable(name, true)) {
					error = R.string.namebad;
				} else if (new File(parent, name).exists()) {
					error = R.string.dlg_error_msg_existed_foler;
				}
				if (error != 0) {
					Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
					handler.post(reOpen);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("request_code", 8);
					bundle.putString("parent path", parent.getAbsolutePath());
					bundle.putString("file name", name);
					Intent intent = new Intent(activity, FileMan.class);
					intent.putExtras(bundle);
					// FileMan's result comes back to activity's onActivityResult with request code
					// 8.
					activity.startActivityForResult(intent, 8);
				}
			}
		};
		FileDialog.showMsg(activity, R.string.dlg_newfolder_title, FileDialog.INVALID_RID, content,
				new FileDialog.DialogButton(R.string.alert_dialog_ok, okListener), null,
				FileDialog.DEFAULT_BUTTON_CANCEL);
	}

	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(getUri(file), getMimeTypeOfFile(file));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the type, a toast is shown in place of the exception.
			Toast.makeText(context, R.string.application_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	public static Uri getUri(File file) {
		return Uri.fromFile(file);
	}

	/**
	 * The name before its last dot, so ".txt" gives "".
	 */
	public static String getFileNameWithoutExt(String name) {
		int dot = name.lastIndexOf('.');
		// A dot counts only after the last slash: "dir.d/file" comes back whole, and "a.tar.gz"
		// gives "a.tar".
		return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
	}

	/**
	 * The extension of a name or path with its dot, as written (".Txt"), or "".
	 */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		// Same rule as above: "a.tar.gz" gives ".gz", and "dir.d/file" gives "".
		return dot > name.lastIndexOf('/') ? name.substring(dot) : "";
	}

	/**
	 * Lower case and without the dot ("mp3"), or "".
	 */
	public static String getExtensionWithoutDot(String path) {
		String ext = getExtension(path);
		// The leading dot is dropped and the rest lower-cased, so ".MP3" becomes "mp3".
		return ext.length() > 0 ? ext.substring(1).toLowerCase() : "";
	}

	/**
	 * The first of base+ext, base(1)+ext, base(2)+ext... not yet in dir; ext may be null.
	 */
	public static String getDefaultFileName(File dir, String base, String ext) {
		String end = ext == null ? "" : ext;
		String name = base + end;
		// With base "a", ext ".txt", and both a.txt and a(1).txt already present, the loop stops
		// at a(2).txt.
		for (int i = 1; new File(dir, name).exists(); i++) {
			name = base + "(" + i + ")" + end;
		}
		return name;
	}

	public static String getFileSizeString(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	public static String getFileModifiedTimeString(Context context, long time) {
		// A new formatter is made on each call, using the default locale and time zone; context is
		// not used.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * The folder holding the file.
	 */
	public static String getFilePathString(Context context, File file) {
		String parent = file.getParent();
		// A path with no parent part, such as a bare name, gives "".
		return parent == null ? "" : parent;
	}

	/**
	 * Images, videos and folders (ThumbnailService's rule), and .apk files, which show their icon.
	 */
	public static boolean needThumbnailOrNot(Context context, File file) {
		// A throwaway FileItem is built only to apply ThumbnailService's rule; .apk is tested by
		// extension, ignoring case, and only for regular files.
		return ThumbnailService.needThumbnailOrNot(new FileItem(null, file, null))
				|| (file.isFile() && getExtension(file.getName()).equalsIgnoreCase(".apk"));
	}

	/**
	 * A cached thumbnail, or null while ThumbnailService makes one and posts it through handler.
	 */
	public static Drawable getThumbnailForFile(Context context, FileItem item, Handler handler) {
		ThumbnailService.initialize(context);
		ThumbnailService.setHandler(handler);
		return ThumbnailService.getThumbNailForFile(item);
	}

	/**
	 * A dimmed copy of the icon, for files waiting to be cut.
	 */
	public static Drawable getIconInCut(Drawable icon) {
		// Without a constant state no copy can be made, so the icon is returned undimmed.
		if (icon == null || icon.getConstantState() == null) {
			return icon;
		}
		// newDrawable gives a separate drawable, and mutate() gives it its own state, so the alpha
		// doesn't dim other icons from the same resource.
		Drawable result = icon.getConstantState().newDrawable().mutate();
		result.setAlpha(0x60);
		return result;
	}

	/**
	 * Asks the media scanner to scan the file, or external storage when file is null.
	 */
	public static void notifyMediaScanner(Context context, File file) {
		File f = file != null ? file : Environment.getExternalStorageDirectory();
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
	}

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 is 4.5, giving 5
		// rather than 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isImageFile(Context context, File file) {
		// Uses the same MIME lookup as the type tables; a folder, typed "folder", is neither image
		// nor video.
		return getMimeTypeOfFile(file).startsWith("image/");
	}

	public static boolean isVideoFile(Context context, File file) {
		return getMimeTypeOfFile(file).startsWith("video/");
	}
}
