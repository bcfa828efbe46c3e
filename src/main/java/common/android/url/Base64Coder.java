/*
 * Base64 reads buffer and position directly after process to build its result.
 */
package common.android.url;

// shared state of the base64 encoder and decoder: output buffer and write position
abstract class Base64Coder
{
	public byte[] buffer;
	public int    position;
}
