/*
 * Replacement for JMagick's MagickException (JMagick is a native binding to ImageMagick that can't
 * be had here): an image that can't be read or written.
 */
package magick;

public class MagickException extends Exception {

	public MagickException(String message) {
		super(message);
	}
}
