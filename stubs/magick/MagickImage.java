/*
 * Replacement for JMagick's MagickImage (JMagick is a native binding to ImageMagick that can't be
 * had here). The image file is decoded by ImageIO, whose JPEG plug-in from TwelveMonkeys turns CMYK
 * and YCCK JPEGs into RGB, and written back as a plain RGB image of the same format.
 */
package magick;

import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

public class MagickImage {
	/** ImageMagick's numbers for the two colour spaces told apart here. */
	private static final int RGB_COLORSPACE = 1;
	private static final int CMYK_COLORSPACE = 12;

	private BufferedImage image;
	private String format;
	private int colorspace;
	private String fileName;

	public MagickImage(ImageInfo info) throws MagickException {
		fileName = info.getFileName();
		ImageInputStream in = null;
		try {
			in = ImageIO.createImageInputStream(new File(fileName));
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext())
				throw new MagickException("No decoder for " + fileName);
			ImageReader reader = readers.next();
			reader.setInput(in);
			format = reader.getFormatName();
			ImageTypeSpecifier raw = reader.getRawImageType(0);
			colorspace = raw != null && raw.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_CMYK
					? CMYK_COLORSPACE : RGB_COLORSPACE;
			image = reader.read(0);
			reader.dispose();
		} catch (IOException e) {
			throw new MagickException(fileName + ": " + e.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	public int getColorspace() {
		return colorspace;
	}

	/** Draws the decoded pixels into a plain RGB image with no alpha. */
	public boolean transformRgbImage(int colorspace) {
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		image = rgb;
		this.colorspace = RGB_COLORSPACE;
		return true;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean writeImage(ImageInfo info) throws MagickException {
		try {
			return ImageIO.write(image, format, new File(fileName));
		} catch (IOException e) {
			throw new MagickException(fileName + ": " + e.getMessage());
		}
	}
}
