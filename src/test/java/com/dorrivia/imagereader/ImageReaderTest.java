/*
 * Checks ImageReader.convertToRGB on a red CMYK JPEG under Robolectric's native graphics. The file
 * form must give an RGB bitmap and leave the file itself re-encoded as RGB. The stream form must
 * leave no temporary file behind.
 */
package com.dorrivia.imagereader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.color.ColorSpace;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageReaderTest {

	/** A 16 x 8 CMYK JPEG, all red. */
	private static InputStream cmyk() {
		return ImageReaderTest.class.getResourceAsStream("/cmyk.jpg");
	}

	/**
	 * Reads the colour space of the file's first image through the JVM's own ImageIO, apart from
	 * the Android code under test.
	 */
	private static int colourSpace(File f) throws Exception {
		ImageInputStream in = ImageIO.createImageInputStream(f);
		javax.imageio.ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		int type = reader.getRawImageType(0).getColorModel().getColorSpace().getType();
		in.close();
		return type;
	}

	private static void assertRed(Bitmap b, int width, int height) {
		assertEquals(width, b.getWidth());
		assertEquals(height, b.getHeight());
		int pixel = b.getPixel(width / 2, height / 2);
		// The centre pixel must be clearly red; the loose bounds allow for JPEG and colour
		// conversion error.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
	}

	@Test
	public void aCmykJpegFileBecomesAnRgbBitmapAndIsRewrittenAsRgb() throws Exception {
		File f = File.createTempFile("cmyk", ".jpg");
		Files.copy(cmyk(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertEquals(ColorSpace.TYPE_CMYK, colourSpace(f));
		// The second argument halves each side here: 16 x 8 comes back as 8 x 4.
		assertRed(ImageReader.convertToRGB(f, 2), 8, 4);
		assertEquals(ColorSpace.TYPE_RGB, colourSpace(f));
		f.delete();
	}

	@Test
	public void theStreamFormGoesThroughATemporaryFileItDeletes() throws Exception {
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Counts files named tmp...tmp in the temp folder before and after the call; an equal
		// count means the temporary file was deleted.
		FilenameFilter temporary = (dir, name) -> name.startsWith("tmp") && name.endsWith("tmp");
		int files = tmp.list(temporary).length;
		assertRed(ImageReader.convertToRGB(cmyk()), 16, 8);
		assertEquals(files, tmp.list(temporary).length);
		assertNull(ImageReader.convertToRGB((InputStream) null));
	}
}
