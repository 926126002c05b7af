package com.connectsdk.etc.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.connectsdk.discovery.DiscoveryManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Utility used to resize (scaledown) bitmaps and save them in a ByteBuffer.
 */
public class BitmapTranscoder {
	private final int BUFFER_SIZE = 16 * 1024;
	private final int PREFERRED_WIDTH = 1920;
	private final int PREFERRED_HEIGHT = 1080;
	/**
	 * Reused by writeToDisk on every call, so one instance should not run transcode from two
	 * threads at once.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];

	/**
	 * Transcodes a bitmap scaling it to PREFERRED_WIDTH and/or PREFERRED_HEIGHT .
	 *
	 * @param in  the stream holding the encoded bitmap
	 * @param size the size of the buffer to be initially allocated. This will be increased if needed.
	 * @return A ByteBuffer containing JPEG compressed data, or null if something goes wrong.
	 */
	public ByteBuffer transcode(InputStream in, int size){
		if(in == null) throw new IllegalArgumentException("InputStream can not be null!");
		// Zero is accepted; the output buffer then grows on the first write.
		if(size < 0) throw new IllegalArgumentException("Size must be a positive integer!");
		
		ByteBuffer bytes = null;
		File file = null;
		try{
			file = cacheFile(in);

			if (file != null){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the header to fill outWidth and outHeight, so no pixel
				// memory is allocated for the full-size image.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), options);
				int scaleFactor = computeScaleFactor(options.outWidth, options.outHeight);

				options.inJustDecodeBounds = false;
				// The second pass decodes the pixels with the sample size chosen from those
				// bounds.
				options.inSampleSize = scaleFactor;
				Bitmap bitmap;
				bitmap = BitmapFactory.decodeFile(file.getPath(), options);
				DirectByteBufferOutputStream baos = new DirectByteBufferOutputStream(size);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				bytes = baos.toByteBuffer();
				bitmap.recycle();
			}
		}catch(Exception e){
			// Any failure, including a null bitmap from an undecodable file, ends here and the
			// method returns null.
			e.printStackTrace();
		}finally{
			// The temp file is removed whether or not the encode succeeded.
			if (file != null) {
				file.delete();
			}
		}
		return bytes;
	}

	/**
	 * Writes the stream to a cached temp file.
	 * 
	 * @param in
	 *            the InputStream to be cached to disk.
	 * @return the temp File or null if it could not be created.
	 */
	private File cacheFile(InputStream in) {
		File tempFile = null;
		try {
			tempFile = createTempFile();
			if (tempFile != null) {
				writeToDisk(tempFile, in);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			tempFile = discard(tempFile);
		} catch (IOException e) {
			e.printStackTrace();
			tempFile = discard(tempFile);
		}catch(Exception e){
			e.printStackTrace();
			tempFile = discard(tempFile);
		}
		
		return tempFile;
	}

	private File discard(File file) {
		if (file != null) {
			file.delete();
		}
		return null;
	}

	/**
	 * Creates a new temp File.
	 * 
	 * @return the new temp File.
	 */
	private File createTempFile() {
		try {
			// Temp files go under the context's cache directory, so DiscoveryManager must already
			// hold a context.
			final File dir = DiscoveryManager.getInstance().getContext().getCacheDir();
			return File.createTempFile(UUID.randomUUID().toString(), ".tmp", dir);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the incoming InputStream to the output file.
	 * 
	 * @param output
	 *            the output file to be written
	 * @param in
	 *            the InputStream to be written
	 * @throws IOException
	 *             if something goes wrong.
	 */
	private void writeToDisk(File output, InputStream in) throws IOException {
		int read = -1;
		OutputStream out = new FileOutputStream(output);
		try{
			// read returns -1 only at end of stream; a zero-byte read just loops again.
			while ((read = in.read(buffer)) > -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		}finally{
			out.close();
		}
	}

	/**
	 * Calculates the scale factor from image width and height
	 * 
	 * @param mesuredWidth the image width
	 * @param meassuredHeight the image height
	 * @return the larger of the width and height scale factors
	 */
	private int computeScaleFactor(int mesuredWidth, int meassuredHeight) {
		int byWidth = 1;
		int byHeight = 1;

		// Integer division truncates, e.g. 3800 / 1920 = 1, so an image under twice the preferred
		// width is not subsampled by width.
		if(mesuredWidth > PREFERRED_WIDTH) {
			byWidth = mesuredWidth / PREFERRED_WIDTH;
		}

		if(meassuredHeight > PREFERRED_HEIGHT) {
			byHeight = meassuredHeight / PREFERRED_HEIGHT;
		}

		// The larger factor wins: 4000x3000 gives 2 by width and 2 by height, so 2; 1920x4320
		// gives 1 and 4, so 4.
		if(byWidth > byHeight){
			return byWidth;
		}else{
			return byHeight;
		}
	}
}
