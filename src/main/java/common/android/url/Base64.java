/*
 * Static Base64 entry points that size an output array, pass the input to a Base64Decoder or
 * Base64Encoder, and return the filled buffer.
 */
package common.android.url;

/**
 * Base64
 * 
 * This is a helper class being used to encode/decode byte arrays by base64.
 *
 */
public class Base64
{
	private Base64()
	{
	}

	public static byte[] decode(String str)
	{
		return decode(str.getBytes());
	}

	public static byte[] decode(byte[] in)
	{
		// This is an upper bound on the decoded size, for example 8 input characters give 6 bytes;
		// padding makes the real count smaller, which is why the buffer is trimmed below.
		int outLength = in.length * 3/4;

		Base64Decoder decoder = new Base64Decoder(new byte[outLength]);

		if (decoder.process(in, in.length))
		{
			byte[] out = null;
			if (decoder.position == decoder.buffer.length)
			{
				out = decoder.buffer;
			}
			else
			{
				out = new byte[decoder.position];
				System.arraycopy(decoder.buffer, 0, out, 0, decoder.position);
			}
			return out;
		}
		else
		{
			throw new IllegalArgumentException("bad base-64");
		}
	}

	public static byte[] encode(byte[] in) 
	{
		int    length = in.length;
		Base64Encoder encoder = new Base64Encoder();

		// Each complete 3-byte series gets encoded to a 4-byte block;
		// a partial 3-block encodes to 4 characters in padded mode,
		// and to 2 or 3 characters in unpadded mode.
		int outLength = (length / 3) * 4;
		if (encoder.padding) 
		{
			// partial block included
			boolean finalPart = ((length % 3) > 0);
			if (finalPart) {
				// Example: 5 input bytes give one full block of 4 characters, plus 4 more when
				// padded (8 in total) or plus 3 when unpadded (7 in total).
				outLength += 4;
			}
		} 
		else 
		{
			// Each partial final block adds extra characters: 0:0, 1:2, 2:3
			switch (length % 3)
			{
				case 1:
					outLength += 2;
					break;
				case 2:
					outLength += 3;
					break;
				default:
					break;
			}
		}

		if (encoder.newLines && length > 0) 
		{
			// Lines consist of 19 groups plus one terminator;
			// there's no newline before the first line.
			int lines  = ((length - 1) / 57) + 1;
			int newLineLength = encoder.crlf ? 2 : 1;
			outLength += lines * newLineLength;
		}

		encoder.buffer = new byte[outLength];
		encoder.process(in, length);

		// This is checked only when assertions are enabled; the buffer is returned as it stands,
		// so this size formula must match the encoder's real output.
		assert encoder.position == outLength;

		return encoder.buffer;
	}
}
