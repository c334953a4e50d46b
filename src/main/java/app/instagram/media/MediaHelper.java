/*
 * Collects helpers used around Instagram pages and media: reading caption, video and image URLs
 * from JSON embedded in a page's script tags, checking whether a page is available, fetching and
 * decoding bitmaps, writing JPEGs into cache folders, copying files into the app media folder and
 * sharing a file through a chooser. The methods are independent and share only the Context given
 * to the constructor. saveBitmap names its file through fileNameFromUrl, which in turn uses
 * stripAfterExtension.
 */
package app.instagram.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import app.model.Summary;
import app.text.Strings;

import com.ellatro.indown.R;

import com.jayway.jsonpath.JsonPath;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MediaHelper {

	public Context context;

	public MediaHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns the color of the dark vibrant swatch, else of the dark muted one; 0 if neither has
	 * one, and a fixed accent color when bitmap is null.
	 */
	public int extractDominantColor(Bitmap bitmap) {
		if (bitmap != null) {
			// Generate a palette from the bitmap and pick the color of the first matching target swatch
			Palette palette = Palette.from(bitmap).generate();
			Palette.Swatch primary = palette.getSwatchForTarget(Target.DARK_VIBRANT);
			int color;
			if (primary != null) {
				color = primary.getRgb();
			} else {
				color = 0;
			}
			// A color value of 0 counts as no result, so the dark muted target is tried.
			if (color == 0) {
				Palette.Swatch fallback = palette.getSwatchForTarget(Target.DARK_MUTED);
				if (fallback != null) {
					color = fallback.getRgb();
				}
			}
			return color;
		} else {
			return Color.parseColor("#FF4081");
		}
	}

	/**
	 * Uses the same path as AppFolders.appFolderPath; mkdir creates only the last directory level,
	 * and the directory is returned whether or not creation succeeded.
	 */
	public File getAppDirectory() {

		File dir = new File(Strings.join(new StringBuilder().append(Environment.getExternalStorageDirectory()), File.separator, "instayar"));
		if (!dir.exists()) {
			//if it is a new folder
			dir.mkdir();
		}
		return dir;
	}

	public String saveBitmap(Bitmap bitmap, String imageUrl) {
		// Written as JPEG at quality 100 into cache/bitmaps, named from the URL in imageUrl; null
		// if writing fails.
		File dir = new File(Strings.join(new StringBuilder().append(context.getCacheDir()), File.separator, "bitmaps"));
		if (!dir.exists()) {
			//if it is a new folder
			dir.mkdir();
		}
		// The same image URL always maps to the same file name, so saving it again overwrites the
		// earlier file.
		File file = new File(dir.getPath() + File.separator + fileNameFromUrl(imageUrl));

		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies source into the app media folder under the same name and returns the new path; on
	 * failure it returns that path if it was already set, or the empty string otherwise.
	 */
	public String copyToAppDirectory(File source) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		String newFilePath = "";
		try {
			File newFile = new File(AppFolders.appFolderPath + File.separator + source.getName());
			// An existing file is kept by createNewFile but then truncated by the output stream.
			newFile.createNewFile();
			newFilePath = newFile.getPath();
			inStream = new FileInputStream(source);
			inChannel = inStream.getChannel();
			outStream = new FileOutputStream(newFile);
			outChannel = outStream.getChannel();
			// Copies from position 0 for the full size of the source in one transfer call.
			inChannel.transferTo(0, inChannel.size(), outChannel);
			return newFilePath;
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try { inStream.close(); } catch (Throwable ignore) {}
			try { outStream.close(); } catch (Throwable ignore) {}
			// Closing the streams closes their channels too, so the isOpen checks skip channels
			// already closed.
			try { if (inChannel != null && inChannel.isOpen()) inChannel.close(); } catch (Throwable ignore) {}
			try { if (outChannel != null && outChannel.isOpen()) outChannel.close(); } catch (Throwable ignore) {}
		}
		return newFilePath;
	}

	/**
	 * Only the first script containing csrf_token is read; every semicolon and the
	 * window._sharedData prefix are removed so the rest parses as JSON, and the first text found
	 * at any depth under edge_media_to_caption is returned.
	 */
	public String getCaption(Document document) {
		for (Element script : document.getElementsByTag("script")) {
			if (script.toString().contains("csrf_token")) {
				ArrayList<Object> captions = JsonPath
					.parse(script.data().replaceAll(";", "").replaceAll("window._sharedData = ", "").trim())
					.read("$..edge_media_to_caption..text");
				if (captions.size() > 0) {
					return captions.get(0).toString();
				}
				// With no caption, document.title() is returned unchanged; without that script, it is
				// returned with newlines as spaces.
				return document.title();
			}
		}
		return document.title().replaceAll("\n", " ");
	}

	/**
	 * Scales by the smaller ratio so the image fits 150 by 150 with its aspect kept: 600 by 300
	 * gives min(0.25, 0.5) = 0.25, which yields 150 by 75. The file is named by the current time
	 * in milliseconds.
	 */
	public String saveThumbnail(Bitmap original) {
		int thumbWidth = 150;
		int thumbHeight = 150;

		// Create the matrix to scale the image
		Matrix scaleMatrix = new Matrix();

		// Calculate the scale
		float scale = Math.min((float) thumbWidth / original.getWidth(), (float) thumbHeight / original.getHeight());
		scaleMatrix.postScale(scale, scale);
		// Form the mutated bitmap
		Bitmap thumbImage = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), scaleMatrix, true);

		File dir = new File(Strings.join(new StringBuilder().append(context.getCacheDir()), File.separator, "thumbnail"));
		if (!dir.exists()) {
			//if it is a new folder
			dir.mkdir();
		}
		File file = new File(dir + File.separator + System.currentTimeMillis() + ".jpg");

		try (FileOutputStream out = new FileOutputStream(file)) {
			thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for a null URL or any exception; the stream is closed before the connection is
	 * disconnected.
	 */
	public Bitmap downloadBitmap(String url) {
		if (url != null) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setDoInput(true);
				connection.connect();
				try (InputStream input = connection.getInputStream()) {
					return BitmapFactory.decodeStream(input);
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}


	public String fileNameFromUrl(String url) {
		try {
			URI uri = new URI(url);
			String path = uri.getPath();
			return stripAfterExtension(path.substring(path.lastIndexOf('/') + 1));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * When allowPrivate is false, a page whose data marks it private also counts as unavailable.
	 */
	public boolean isPageUnavailable(Document document, boolean allowPrivate) {
		if (allowPrivate) {
			if (document.toString().contains("Sorry, this page isn't available")
				|| document.toString().contains("This Account is Private")
				|| document.title().contains("Page Not Found")) {
				return true;
			}
		} else {
			if (document.toString().contains("\"is_private\":true")
				|| document.toString().contains("Sorry, this page isn't available")
				|| document.toString().contains("This Account is Private")
				|| document.title().contains("Page Not Found")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the first csrf_token script is checked; if it has no video_url the loop stops and null
	 * is returned.
	 */
	public String getVideoUrl(Document document) {
		for (Element script : document.getElementsByTag("script")) {
			if (script.toString().contains("csrf_token")) {
				ArrayList<Object> videos = JsonPath
					.parse(script.data().replaceAll(";", "").replaceAll("window._sharedData = ", "").trim())
					.read("$..video_url");
				if (videos.size() > 0) {
					return videos.get(0).toString();
				} else {
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the first script containing graphql, cutting its JSON from the first opening brace to
	 * the last closing brace. Each sidecar child gives one Summary with its first display_url as
	 * title and its first video_url, if any, as link. A child without display_url makes get(0)
	 * throw, and the list is empty when no such script exists.
	 */
	public List<Summary> parseSidecarPosts(Document document) {
		List<Summary> posts = new ArrayList<>();
		for (Element script : document.getElementsByTag("script")) {
			if (script.toString().contains("graphql")) {
				String htmlCode = script.toString();
				// Extract the JSON object embedded in the script
				String websiteJson = htmlCode.substring(htmlCode.indexOf("{"), htmlCode.lastIndexOf("}") + 1);
				ArrayList<Object> images = JsonPath.parse(websiteJson).read("$..edge_sidecar_to_children.edges.*");
				for (int i = 0; i < images.size(); i++) {
					Summary summary = new Summary();
					summary.title = ((JSONArray) JsonPath.parse(images.get(i)).read("$..display_url")).get(0).toString();
					ArrayList<Object> videos = JsonPath.parse(images.get(i)).read("$..video_url");
					if (videos.size() > 0) {
						summary.link = videos.get(0).toString();
					}
					posts.add(summary);
				}
				break;
			}
		}

		return posts;
	}

	/**
	 * Like parseSidecarPosts, but builds one Summary from the first display_url and video_url
	 * found anywhere in the JSON.
	 */
	public List<Summary> parseSinglePost(Document document) {
		List<Summary> posts = new ArrayList<>();
		for (Element script : document.getElementsByTag("script")) {
			if (script.toString().contains("graphql")) {
				String htmlCode = script.toString();
				// Extract the JSON object embedded in the script
				String websiteJson = htmlCode.substring(htmlCode.indexOf("{"), htmlCode.lastIndexOf("}") + 1);
				Summary summary = new Summary();
				summary.title = ((JSONArray) JsonPath.parse(websiteJson).read("$..display_url")).get(0).toString();
				ArrayList<Object> videos = JsonPath.parse(websiteJson).read("$..video_url");
				if (videos.size() > 0) {
					summary.link = videos.get(0).toString();
				}
				posts.add(summary);
				break;
			}
		}

		return posts;
	}

	public Bitmap decodeBitmap(String path){
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Keeps the path up to and including the first listed extension it contains: clip.mp4.tmp
	 * splits on .mp4 into clip, which gives clip.mp4. Checks go in list order, and a path with
	 * none is returned as is.
	 */
	public String stripAfterExtension(String path) {
		String extensions[] = {".mp4", ".mov", ".jpg", ".jpeg", ".png"};
		for (String extension : extensions) {
			if (path.contains(extension)) {
				return Strings.join(new StringBuilder(), path.split(extension)[0], extension);
			}
		}
		return path;
	}

	/**
	 * The match ignores case but needs the https scheme, so http or other host forms return false.
	 */
	public boolean isInstagramUrl(String url) {
		return url.toLowerCase().startsWith("https://www.instagram.com") || url.toLowerCase().startsWith("https://instagram.com");
	}

	/**
	 * The MIME type comes from the extension of the content URI and stays null when none is found.
	 * The stream extra is a file URI while the data is the FileProvider content URI, whose
	 * authority is the package name plus .provider. NEW_TASK lets this start from a non-activity
	 * context.
	 */
	public void shareFile(File file) {
		Uri contentUri = FileProvider.getUriForFile(context, FileDownloadHelper.getAppContext().getPackageName() + ".provider", file);
		String mime = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(contentUri.toString());
		if (extension != null) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse(Strings.builder("file://").append(file.getAbsolutePath()).toString()));
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		share.setDataAndType(contentUri, mime);

		Intent chooser = Intent.createChooser(share, context.getString(R.string.share_file));
		context.startActivity(chooser);
	}
}
