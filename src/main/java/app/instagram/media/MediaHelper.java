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

import app.model.Summary;
import app.text.Strings;

import com.ellatro.indown.R;

import e.f.a.g_2;
import e.f.a.k_2;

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
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MediaHelper {

	public Context context;

	public MediaHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns the color of the swatch picked for target g, else for target j; 0 if neither has
	 * one, and a fixed accent color when bitmap is null.
	 */
	public int extractDominantColor(Bitmap bitmap) {
		if (bitmap != null) {
			// Generate a palette from the bitmap and pick the color of the first matching target swatch
			d.r.a.b.b_2 builder = d.r.a.b.a(bitmap);
			Bitmap scaledBitmap = builder.b_3;
			List<d.r.a.b.d_2> swatches;
			if (scaledBitmap != null) {
				int resizeArea = builder.e;
				double scaleRatio = -1.0;
				// The area cap wins over the side cap. The square root shrinks both sides by the
				// same ratio, e.g. 400x400 with cap 40000 gives 0.5, so 200x200.
				if (resizeArea > 0) {
					int width = scaledBitmap.getWidth();
					int area = scaledBitmap.getHeight() * width;
					int maxArea = builder.e;
					if (area > maxArea) {
						scaleRatio = Math.sqrt((double) maxArea / area);
					}
				} else if (builder.f > 0) {
					int maxSide = Math.max(scaledBitmap.getWidth(), scaledBitmap.getHeight());
					int maxDimension = builder.f;
					if (maxSide > maxDimension) {
						// e.g. 1000x500 with side cap 100 gives 0.1, so 100x50.
						scaleRatio = (double) maxDimension / maxSide;
					}
				}
				// -1 means the bitmap is already within the caps, so no copy is made.
				if (!(scaleRatio <= 0.0)) {
					scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, (int) Math.ceil(scaledBitmap.getWidth() * scaleRatio),
						(int) Math.ceil(scaledBitmap.getHeight() * scaleRatio), false);
				}
				Rect region = builder.h;
				// The region is in source coordinates and is rescaled in place on builder.h: left
				// and top round down, right and bottom round up but stay within the scaled size.
				if (scaledBitmap != builder.b_3 && region != null) {
					double regionScale = (double) scaledBitmap.getWidth() / builder.b_3.getWidth();
					region.left = (int) Math.floor(region.left * regionScale);
					region.top = (int) Math.floor(region.top * regionScale);
					region.right = Math.min((int) Math.ceil(region.right * regionScale), scaledBitmap.getWidth());
					region.bottom = Math.min((int) Math.ceil(region.bottom * regionScale), scaledBitmap.getHeight());
				}
				int width = scaledBitmap.getWidth();
				int height = scaledBitmap.getHeight();
				int[] pixels = new int[width * height];
				scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				Rect cropRegion = builder.h;
				if (cropRegion != null) {
					int regionWidth = cropRegion.width();
					int regionHeight = builder.h.height();
					int[] regionPixels = new int[regionWidth * regionHeight];
					// Rows of the region are not contiguous in the full-width array, so each row
					// is copied from (top + row) * width + left.
					for (int row = 0; row < regionHeight; row++) {
						Rect bounds = builder.h;
						System.arraycopy(pixels, (bounds.top + row) * width + bounds.left, regionPixels, row * regionWidth, regionWidth);
					}
					pixels = regionPixels;
				}
				int maxColors = builder.d_4;
				d.r.a.b.c_2[] filters;
				// An empty filter list is passed on as null, not as an empty array.
				if (builder.g.isEmpty()) {
					filters = null;
				} else {
					List filterList = builder.g;
					filters = (d.r.a.b.c_2[]) filterList.toArray(new d.r.a.b.c_2[filterList.size()]);
				}
				d.r.a.a quantizer = new d.r.a.a(pixels, maxColors, filters);
				// Only the scaled copy is recycled; the caller's bitmap stays usable.
				if (scaledBitmap != builder.b_3) {
					scaledBitmap.recycle();
				}
				swatches = quantizer.c;
			} else {
				// Without a bitmap, swatches must have been supplied up front.
				swatches = builder.a;
				if (swatches == null) {
					throw new AssertionError();
				}
			}
			List<d.r.a.c_2> targets = builder.c;
			d.r.a.b palette = new d.r.a.b(swatches, targets);
			int targetCount = palette.b_3.size();
			for (int i = 0; i < targetCount; i++) {
				d.r.a.c_2 target = palette.b_3.get(i);
				// Normalize the target's weights
				int weightCount = target.c.length;
				float weightSum = 0.0F;
				for (int j = 0; j < weightCount; j++) {
					float weight = target.c[j];
					if (weight > 0.0F) {
						weightSum += weight;
					}
				}
				// Only positive weights are summed and divided, e.g. 3, 1, 0 becomes 0.75, 0.25,
				// 0; if none is positive they are left as is.
				if (weightSum != 0.0F) {
					int length = target.c.length;
					for (int j = 0; j < length; j++) {
						float[] weights = target.c;
						if (weights[j] > 0.0F) {
							weights[j] /= weightSum;
						}
					}
				}
				Map<d.r.a.c_2, d.r.a.b.d_2> selected = palette.c;
				int swatchCount = palette.a_4.size();
				d.r.a.b.d_2 best = null;
				float bestScore = 0.0F;
				for (int j = 0; j < swatchCount; j++) {
					d.r.a.b.d_2 swatch = palette.a_4.get(j);
					float[] hsl = swatch.b();
					float saturation = hsl[1];
					float[] saturationTargets = target.a;
					boolean matches;
					// Indices 0 and 2 are the allowed min and max. A swatch also fails if its
					// color was already claimed by an earlier target.
					if (saturation >= saturationTargets[0] && hsl[1] <= saturationTargets[2]) {
						float lightness = hsl[2];
						float[] lightnessTargets = target.b;
						matches = lightness >= lightnessTargets[0] && hsl[2] <= lightnessTargets[2] && !palette.d_4.get(swatch.d_4);
					} else {
						matches = false;
					}
					if (matches) {
						float[] swatchHsl = swatch.b();
						d.r.a.b.d_2 dominant = palette.e;
						// Population counts relative to palette.e; without it the divisor is 1 and
						// the raw population is used.
						int maxPopulation = dominant != null ? dominant.e : 1;
						float saturationScore;
						if (target.c() > 0.0F) {
							float saturationWeight = target.c();
							saturationScore = (1.0F - Math.abs(swatchHsl[1] - target.a[1])) * saturationWeight;
						} else {
							saturationScore = 0.0F;
						}
						float lightnessScore;
						if (target.a() > 0.0F) {
							float lightnessWeight = target.a();
							lightnessScore = (1.0F - Math.abs(swatchHsl[2] - target.b[1])) * lightnessWeight;
						} else {
							lightnessScore = 0.0F;
						}
						// Each part is weighted closeness (1 minus distance), e.g. weight 0.5 and
						// distance 0.2 add 0.4.
						float score = saturationScore + lightnessScore + (target.b() > 0.0F ? target.b() * ((float) swatch.e / maxPopulation) : 0.0F);
						// Strict greater-than keeps the earlier swatch on ties.
						if (best == null || score > bestScore) {
							bestScore = score;
							best = swatch;
						}
					}
				}
				// Claiming the color stops later targets from picking the same swatch.
				if (best != null && target.d) {
					palette.d_4.append(best.d_4, true);
				}
				// A null best is stored too, so the target maps to no swatch.
				selected.put(target, best);
			}
			// Claimed colors matter only while matching targets, so they are cleared before
			// lookups.
			palette.d_4.clear();
			d.r.a.b.d_2 primary = palette.a(d.r.a.c_2.g);
			int color;
			if (primary != null) {
				color = primary.d_4;
			} else {
				color = 0;
			}
			// A color value of 0 counts as no result, so target j is tried.
			if (color == 0) {
				d.r.a.b.d_2 fallback = palette.a(d.r.a.c_2.j);
				if (fallback != null) {
					color = fallback.d_4;
				}
			}
			return color;
		} else {
			return Color.parseColor("#FF4081");
		}
	}

	/**
	 * Creates only the last folder and ignores failure, so the returned File may not exist.
	 */
	public File getAppDirectory() {

		File dir = new File(Strings.join(new StringBuilder().append(Environment.getExternalStorageDirectory()), File.separator, "instayar"));
		if (!dir.exists()) {
			//if it is a new folder
			dir.mkdir();
		}
		return dir;
	}

	public String saveBitmap(Bitmap bitmap, String fileName) {
		// Written as JPEG at quality 100 into cache/bitmaps, named from the URL in fileName; null
		// if writing fails.
		File dir = new File(Strings.join(new StringBuilder().append(context.getCacheDir()), File.separator, "bitmaps"));
		if (!dir.exists()) {
			//if it is a new folder
			dir.mkdir();
		}
		File f = new File(dir.getPath() + File.separator + fileNameFromUrl(fileName));

		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return f.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String copyToAppDirectory(File source) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		String newFilePath = "";
		try {
			// The copy keeps the source name and replaces any existing file. After a failure the
			// path built so far, or an empty string, is still returned.
			File newFile = new File(AppFolders.appFolderPath + File.separator + source.getName());
			newFile.createNewFile();
			newFilePath = newFile.getPath();
			inStream = new FileInputStream(source);
			inChannel = inStream.getChannel();
			outStream = new FileOutputStream(newFile);
			outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
			return newFilePath;
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try { inStream.close(); } catch (Throwable ignore) {}
			try { outStream.close(); } catch (Throwable ignore) {}
			try { if (inChannel != null && inChannel.isOpen()) inChannel.close(); } catch (Throwable ignore) {}
			try { if (outChannel != null && outChannel.isOpen()) outChannel.close(); } catch (Throwable ignore) {}
		}
		return newFilePath;
	}

	public String getCaption(Document document) {
		// The first script containing csrf_token is turned into JSON by removing every semicolon
		// and the assignment prefix.
		for (Element script : document.h("script")) {
			if (script.toString().contains("csrf_token")) {
				ArrayList<Object> captions = (h.a.b.a) ((e.f.a.l.e_2) g_2
					.a(script.w().replaceAll(";", "").replaceAll("window._sharedData = ", "").trim()))
					.a("$..edge_media_to_caption..text", new k_2[0]);
				if (captions.size() > 0) {
					return captions.get(0).toString();
				}
				// With no caption, document.L() is returned unchanged; without that script, it is
				// returned with newlines as spaces.
				return document.L();
			}
		}
		return document.L().replaceAll("\n", " ");
	}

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
		File f = new File(dir + File.separator + System.currentTimeMillis() + ".jpg");

		try (FileOutputStream out = new FileOutputStream(f)) {
			thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return f.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for a null url, any connection error, or data that does not decode.
	 */
	public Bitmap downloadBitmap(String url) {
		if (url != null) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				return BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}


	/**
	 * Takes the last path segment, so query and fragment are dropped, then trims after a known
	 * extension; null on an invalid URI.
	 */
	public String fileNameFromUrl(String urls) {
		try {
			URI uri = new URI(urls);
			String path = uri.getPath();
			return stripAfterExtension(path.substring(path.lastIndexOf('/') + 1));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * When isCheckToAll is false, a page whose data marks it private also counts as unavailable.
	 */
	public boolean isPageUnavailable(Document document, boolean isCheckToAll) {
		if (isCheckToAll) {
			if (document.toString().contains("Sorry, this page isn't available")
				|| document.toString().contains("This Account is Private")
				|| document.L().contains("Page Not Found")) {
				return true;
			}
		} else {
			if (document.toString().contains("\"is_private\":true")
				|| document.toString().contains("Sorry, this page isn't available")
				|| document.toString().contains("This Account is Private")
				|| document.L().contains("Page Not Found")) {
				return true;
			}
		}
		return false;
	}

	public String getVideoUrl(Document document) {
		for (Element script : document.h("script")) {
			// Only the first csrf_token script is searched; without a video_url there, the result
			// is null.
			if (script.toString().contains("csrf_token")) {
				ArrayList<Object> videos = (h.a.b.a) ((e.f.a.l.e_2) g_2
					.a(script.w().replaceAll(";", "").replaceAll("window._sharedData = ", "").trim()))
					.a("$..video_url", new k_2[0]);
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
	 * JSON runs from the first '{' to the last '}' of the first script mentioning graphql. Each
	 * sidecar child gives one Summary; a child without display_url throws.
	 */
	public List<Summary> parseSidecarPosts(Document document) {
		List<Summary> posts = new ArrayList<>();
		for (Element script : document.h("script")) {
			if (script.toString().contains("graphql")) {
				String htmlCode = script.toString();
				// Extract the JSON object embedded in the script
				String websiteJson = htmlCode.substring(htmlCode.indexOf("{"), htmlCode.lastIndexOf("}") + 1);
				ArrayList<Object> images = (h.a.b.a) ((e.f.a.l.e_2) g_2.a(websiteJson)).a("$..edge_sidecar_to_children.edges.*", new k_2[0]);
				for (int i = 0; i < images.size(); i++) {
					Summary summary = new Summary();
					summary.title = ((h.a.b.a) ((e.f.a.l.e_2) g_2.a(images.get(i))).a("$..display_url", new k_2[0])).get(0).toString();
					ArrayList<Object> videos = (h.a.b.a) ((e.f.a.l.e_2) g_2.a(images.get(i))).a("$..video_url", new k_2[0]);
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
	 * display_url and video_url are searched across the whole JSON, so the first match anywhere is
	 * used; at most one Summary.
	 */
	public List<Summary> parseSinglePost(Document document) {
		List<Summary> posts = new ArrayList<>();
		for (Element script : document.h("script")) {
			if (script.toString().contains("graphql")) {
				String htmlCode = script.toString();
				// Extract the JSON object embedded in the script
				String websiteJson = htmlCode.substring(htmlCode.indexOf("{"), htmlCode.lastIndexOf("}") + 1);
				Summary summary = new Summary();
				summary.title = ((h.a.b.a) ((e.f.a.l.e_2) g_2.a(websiteJson)).a("$..display_url", new k_2[0])).get(0).toString();
				ArrayList<Object> videos = (h.a.b.a) ((e.f.a.l.e_2) g_2.a(websiteJson)).a("$..video_url", new k_2[0]);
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
	 * Extensions are checked in list order and the text after the first match is dropped, e.g.
	 * clip.mp4_n becomes clip.mp4.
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

	public boolean isInstagramUrl(String url) {
		return url.toLowerCase().startsWith("https://www.instagram.com") || url.toLowerCase().startsWith("https://instagram.com");
	}

	public void shareFile(File f) {
		// The data is the provider's content URI, and the MIME type comes from its extension; it
		// stays null if that is unknown.
		Uri photoURI = ((FileProvider.b) FileProvider.a(context, e.e.c.c0.a.b_3.getPackageName() + ".provider")).a(f);
		String mime = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(photoURI.toString());
		if (extension != null) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		// The stream extra is a plain file URI, separate from the content URI set below.
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse(Strings.builder("file://").append(f.getAbsolutePath()).toString()));
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		share.setDataAndType(photoURI, mime);

		Intent chooser = Intent.createChooser(share, context.getString(R.string.share_file));
		context.startActivity(chooser);
	}
}
