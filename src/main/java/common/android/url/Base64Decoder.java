/*
 * The constructor fixes the output array and resets position; process decodes into that array from
 * index 0 and leaves position at the decoded length.
 */
package common.android.url;

// Decoder behind Base64.decode; hands the work to android.util.Base64.
class Base64Decoder extends Base64Coder
{
	Base64Decoder(byte[] out)
	{
		buffer = out;
		position = 0;
	}

	// Decodes len bytes of in (whitespace skipped) into buffer; false on bad input.
	boolean process(byte[] in, int len)
	{
		byte[] out;
		try
		{
			out = android.util.Base64.decode(in, 0, len, android.util.Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
		// buffer must hold at least out.length bytes.
		System.arraycopy(out, 0, buffer, 0, out.length);
		position = out.length;
		return true;
	}
}
