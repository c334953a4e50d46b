package app.instagram.media;

import app.data.DownloadDao;

import e.g.a.a;
import e.g.a.c_2;
import e.g.a.l;
import e.g.a.n0.j_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadCompleteListener implements l {

	/**
	 * Only this callback acts; the others do nothing. Any failure is printed, and the stored path
	 * is not updated.
	 */
	@Override
	public void c(a task) {
		//Move from temp folder to app folder
		try {
			String fileName = ((c_2) task).g;
			moveFile(j_2.a() + File.separator, fileName, AppFolders.appFolderPath);
			DownloadDao downloadDao = new DownloadDao(e.e.c.c0.a.b_3);
			downloadDao.updatePath(AppFolders.appFolderPath + File.separator + fileName, ((c_2) task).e_4);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void a(a task) {

	}

	@Override
	public void b(a task) {

	}

	@Override
	public void d(a task) {

	}

	public static final class SingletonHolder {
		public static final DownloadCompleteListener instance = new DownloadCompleteListener();
	}

	/**
	 * The file is copied and then deleted, and the source is deleted only after both streams
	 * close. inputPath must end with a separator.
	 */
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
			out = null;

			// delete the original file
			new File(inputPath + inputFile).delete();

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}


}
