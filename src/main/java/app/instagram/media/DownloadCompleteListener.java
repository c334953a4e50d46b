/*
 * Moves each finished download out of the downloader's default save root into the app media
 * folder, then records the new path against the task's URL in the download store. onTaskOver
 * copies the file through moveFile, which deletes the source after copying and throws on any
 * failure, so the stored path is updated only after a completed copy. The other monitor callbacks
 * do nothing. One shared instance is kept in the nested holder class.
 */
package app.instagram.media;

import app.data.DownloadDao;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadCompleteListener implements FileDownloadMonitor.IMonitor {

	@Override
	public void onTaskOver(BaseDownloadTask task) {
		//Move from temp folder to app folder
		try {
			String fileName = task.getFilename();
			// The separator is appended here because moveFile joins inputPath and inputFile with
			// no separator of its own.
			moveFile(FileDownloadUtils.getDefaultSaveRootPath() + File.separator, fileName, AppFolders.appFolderPath);
			DownloadDao downloadDao = new DownloadDao(FileDownloadHelper.getAppContext());
			// Built the same way as moveFile's output path, so the stored path names the copied
			// file.
			downloadDao.updatePath(AppFolders.appFolderPath + File.separator + fileName, task.getUrl());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestStart(int count, boolean serial, FileDownloadListener listener) {

	}

	@Override
	public void onRequestStart(BaseDownloadTask task) {

	}

	@Override
	public void onTaskBegin(BaseDownloadTask task) {

	}

	@Override
	public void onTaskStarted(BaseDownloadTask task) {

	}

	public static final class SingletonHolder {
		/**
		 * Created when the holder class is first used, so all callers get the same listener.
		 */
		public static final DownloadCompleteListener instance = new DownloadCompleteListener();
	}

	public final void moveFile(String inputPath, String inputFile, String outputPath) {

		InputStream in = null;
		OutputStream out = null;

		try {

			//create output directory if it doesn't exist
			File dir = new File (outputPath);
			if (!dir.exists())
			{
				dir.mkdirs();
			}


			in = new FileInputStream(inputPath + inputFile);
			// A file of the same name already in the app folder is truncated and overwritten.
			out = new FileOutputStream(outputPath + File.separator + inputFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;

			// write the output file
			out.flush();
			out.close();
			// Setting the streams to null after a normal close makes the finally-block close calls
			// land in their empty catches instead of closing twice.
			out = null;

			// delete the original file
			new File(inputPath + inputFile).delete();

		}

		catch (Exception e) {
			e.printStackTrace();
			// onTaskOver must not store a path for a file that was not moved.
			throw new IllegalStateException(e);
		}
		finally {
			// These also cover a failure before a stream was opened, when the variable is still
			// null.
			try { in.close(); } catch (Throwable ignore) {}
			try { out.close(); } catch (Throwable ignore) {}
		}

	}


}
