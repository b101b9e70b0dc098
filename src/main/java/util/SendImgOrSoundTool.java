package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves pictures as JPEG files before they are sent.
 */
public class SendImgOrSoundTool {

	/** JPEG quality used when the caller passes 0 or less. */
	private static final int DEFAULT_QUALITY = 80;

	/**
	 * Writes the bitmap to path as a full-quality JPEG, creating missing folders.
	 */
	public void saveBitmapToLocal(String path, Bitmap bitmap) throws FileNotFoundException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		writeJpeg(bitmap, file, 100);
	}

	/**
	 * Reads the image at srcPath and writes it to dstPath as a JPEG of the given quality (1 to
	 * 100; 0 or less means DEFAULT_QUALITY). srcPath and dstPath may be the same file.
	 */
	public void saveCompressBitmapToLocal(String srcPath, String dstPath, int quality) throws FileNotFoundException {
		Bitmap bitmap;
		InputStream in = new FileInputStream(srcPath);
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			close(in);
		}
		writeJpeg(bitmap, new File(dstPath), quality > 0 ? quality : DEFAULT_QUALITY);
	}

	private void writeJpeg(Bitmap bitmap, File file, int quality) throws FileNotFoundException {
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			close(out);
		}
	}

	private void close(java.io.Closeable stream) {
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
