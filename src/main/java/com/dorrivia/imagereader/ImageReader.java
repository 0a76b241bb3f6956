/*
 * Turns an image file or stream into an Android Bitmap after converting its colours to RGB with
 * the magick library. Stream input is first copied to a temporary file, which is converted,
 * decoded and then deleted.
 */
package com.dorrivia.imagereader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

public class ImageReader {

	/**
	 * Copies the stream into a new temp file and returns it; the stream is read to its end but not
	 * closed, and the caller must delete the file.
	 */
	private static File isToFile (InputStream is)throws IOException  {

		File f = File.createTempFile("tmp", "tmp");
		FileOutputStream os = new FileOutputStream(f);
		byte []b = new byte [1024];
		int n;
		while ((n = is.read(b)) > -1)
			os.write(b,0,n);
		os.flush();
		os.close();
		return f;
	}

	public static Bitmap convertToRGB (File f) throws MagickException {
		return convertToRGB (f,1);
	}

	/**
	 * Converts in place, so the given file is overwritten with the RGB image before BitmapFactory
	 * decodes it. deterioration is the sample size, so 2 decodes at half the width and height, a
	 * quarter of the pixels.
	 */
	public static Bitmap convertToRGB (File f,int deterioration) throws MagickException {
		BitmapFactory.Options op = new BitmapFactory.Options ();
		op.inSampleSize = deterioration;
		ImageInfo info=new ImageInfo(f.getAbsolutePath());


		MagickImage imageCMYK = new MagickImage(info);
		imageCMYK.transformRgbImage(imageCMYK.getColorspace());
		imageCMYK.setFileName(f.getAbsolutePath());
		imageCMYK.writeImage(info);
		Bitmap bitmap=BitmapFactory.decodeFile(f.getAbsolutePath(),op);
		return bitmap;
	}

	public static Bitmap convertToRGB (InputStream is) throws MagickException, IOException {
		return convertToRGB (is,1);
	}

	public static Bitmap convertToRGB (InputStream is, int deterioration) throws MagickException, IOException {
		Bitmap bitmap;
		// A null stream gives a null bitmap instead of an exception.
		if(is==null)
			bitmap=null;
		else
		{
			File f = isToFile(is);
			try {
				bitmap=convertToRGB(f,deterioration);	
			} finally {
				// The temp file is deleted even when the conversion throws.
				f.delete();
			}
		}
		return bitmap;
	}

}
