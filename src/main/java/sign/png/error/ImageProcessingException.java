/*
 * Checked exception with no members beyond the implicit no-argument constructor.
 */
package sign.png.error;

public final class ImageProcessingException extends Exception {
}
