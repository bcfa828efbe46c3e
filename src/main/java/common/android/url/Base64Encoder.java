/*
 * Maps its three flags onto android.util.Base64 options, encodes, copies the result to the start
 * of buffer and leaves position at its length.
 */
package common.android.url;

// Encoder behind Base64.encode; hands the work to android.util.Base64. The caller sets buffer.
class Base64Encoder extends Base64Coder
{
	boolean padding = true;
	boolean newLines = true;
	boolean crlf = false;

	// Encodes len bytes of in into buffer, with a line break after every 76 characters.
	void process(byte[] in, int len)
	{
		// With the defaults the output has padding, wrapped lines and LF line ends.
		int flags = (padding ? 0 : android.util.Base64.NO_PADDING)
				| (newLines ? 0 : android.util.Base64.NO_WRAP)
				| (crlf ? android.util.Base64.CRLF : 0);
		byte[] out = android.util.Base64.encode(in, 0, len, flags);
		System.arraycopy(out, 0, buffer, 0, out.length);
		position = out.length;
	}
}
