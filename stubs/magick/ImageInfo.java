/*
 * Replacement for JMagick's ImageInfo (JMagick is a native binding to ImageMagick that can't be had
 * here): it names the image file that MagickImage reads.
 */
package magick;

public class ImageInfo {
	private final String fileName;

	public ImageInfo(String fileName) throws MagickException {
		this.fileName = fileName;
	}

	String getFileName() {
		return fileName;
	}
}
