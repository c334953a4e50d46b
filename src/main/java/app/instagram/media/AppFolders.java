/*
 * Holds the shared path of the app's media folder, an "instayar" directory directly under external
 * storage.
 */
package app.instagram.media;

import android.os.Environment;

import app.text.Strings;

import java.io.File;

public class AppFolders {
	public static final String appFolderPath = Strings.join(new StringBuilder().append(Environment.getExternalStorageDirectory()), File.separator, "instayar");
}
