/*
 * Static file and network helpers: fetch downloads a URL into an HttpResult, zip packs files into
 * one archive, readFile loads a file into memory and deleteRecursively removes a tree. Each method
 * manages its own streams and turns failures into return values instead of exceptions, such as
 * null content, status -1 or false. fetch also records a gateway timeout in ServiceRegistry.
 */
package common.android.url;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import common.android.ServiceRegistry;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * FileUtils
 * 
 * This is a helper class being used to for file utilities like fetch a file over HTTP, zipping a set of files to on single
 * file, reading a file into a byte array or delete a file recursively.
 *
 */
public final class FileUtils
{
	/**
	 * Fetch a file over HTTP.
	 * 
	 * @param url	URL pointing to file
	 * @return		content of file
	 */
	public static HttpResult fetch(String url)
	{
		// define HTTP result
		HttpResult result = new HttpResult();

		// define input stream
		InputStream input = null;

		// define output stream
		ByteArrayOutputStream output = null;

		// create connection manager parameters
		BasicHttpParams httpParameters = new BasicHttpParams();

		// Any exception is swallowed here: the status stays -1 if no response arrived, and the
		// content stays null if the body could not be read.
		try
		{
			// determine path start position
			int queryStart = url.indexOf("?") + 1;
			int pathStart = -1;

			// queryStart is the index just after '?', or 0 when there is no query; searching
			// backward from it finds the last slash before the query.
			if (queryStart > 0)
			{
				// query must not be null
				pathStart = url.lastIndexOf("/", queryStart) + 1;
			}
			else
			{
				pathStart = url.lastIndexOf("/") + 1;
			}

			// encode path part
			if (pathStart > 0)
			{
				// encode url
				if (queryStart > 0)
				{
					// query must not be null
					url = url.substring(0, pathStart) + url.substring(pathStart, queryStart - 1).replace(" ", "%20") + "?"
							+ UrlUtils.encodeUrl(url.substring(queryStart));
				}
				else
				{
					url = url.substring(0, pathStart) + url.substring(pathStart).replace(" ", "%20");
				}

			}
			
			// create request for fetch and add header to accept gzip content
			HttpGet request = new HttpGet(url);
			// Asks the server for gzip; the body is unzipped below only when the encoding value is
			// exactly gzip.
			request.addHeader("Accept-Encoding", "gzip");

			// Socket reads and connects both time out after 30 seconds, and a timeout ends up in
			// the catch block.
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
	
			// create http client
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			// execute request
			HttpResponse response = httpClient.execute(request);

			// determine is content of response is gzipped
			Header contentEncoding = response.getEntity().getContentEncoding();
			String contentEncodingValue = null;

			// get content encoding value
			if (contentEncoding != null)
			{
				contentEncodingValue = contentEncoding.getValue();
			}

			// no content encoding specified, then determine header
			if (contentEncodingValue == null || contentEncodingValue.trim().equals(""))
			{
				Header[] headers = request.getHeaders("Content-Encoding");
				if (headers != null && headers.length > 0)
				{
					if (headers[0] != null)
					{
						contentEncodingValue = headers[0].getValue();
					}
				}
			}

			// is content gzipped ?
			boolean zippedContent = false;
			if (contentEncodingValue != null && contentEncodingValue.trim().equals("gzip"))
			{
				zippedContent = true;
			}

			// set HTTP status code
			result.setStatusCode(response.getStatusLine().getStatusCode());

			// assign input stream
			input = response.getEntity().getContent();

			// create a buffer for storing the input stream content
			output = new ByteArrayOutputStream();
			int length = 0;
			// Copies 256 bytes at a time; read returns -1 at the end of the stream, which ends the
			// loop.
			byte[] buffer = new byte[256];

			// read data
			if (zippedContent)
			{
				GZIPInputStream gzipInputStream = new GZIPInputStream(input);
				while ((length = gzipInputStream.read(buffer, 0, buffer.length)) > 0)
				{
					output.write(buffer, 0, length);
				}
			}
			else
			{
				while ((length = input.read(buffer, 0, buffer.length)) > 0)
				{
					output.write(buffer, 0, length);
				}
			}

			output.flush();

			// get byte array of output stream
			byte[] resultContent = output.toByteArray();

			// set response content
			if (resultContent.length != 0)
			{
				// An empty body is stored as null, so callers can tell an empty reply from a
				// failure only by the status code.
				result.setContent(resultContent);
			}
			else
			{
				result.setContent(null);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (Exception e)
				{
				}
			}

			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (Exception e)
				{
					// just do nothing
				}
			}
		}

		// if gateway timeout, then report this
		if (result.getStatusCode() == HttpStatus.SC_GATEWAY_TIMEOUT)
		{
			// A 504 status sets the RESOURCE_GATEWAY_TIMEOUT service flag, and nothing in this
			// class clears it.
			ServiceRegistry.getInstance().putService("RESOURCE_GATEWAY_TIMEOUT", true);
		}

		return result;
	}

	/**
	 * Zip a set of files to a single file.
	 * 
	 * @param files		a set of definied files
	 * @param fileName	new generated file
	 * @return			true if process is succeeded, other wise false
	 */
	public static boolean zip(List files, String fileName)
	{
		boolean result = true;

		ZipOutputStream output = null;

		try
		{
			// Any existing file at fileName is overwritten; on failure, the partly written archive
			// stays on disk.
			output = new ZipOutputStream(new FileOutputStream(fileName));

			byte[] readBuffer = new byte[1024];
			int length = 0;

			for (Iterator i = files.iterator(); i.hasNext();)
			{
				File file = (File) i.next();
				// Entries use the bare file name, so two files with the same name from different
				// folders make putNextEntry throw, and the method then returns false.
				String entry = file.getName();

				// create inputstream to read from file
				FileInputStream input = new FileInputStream(file);

				// add new entry to zip file
				output.putNextEntry(new ZipEntry(entry));

				// write file to zip file
				while ((length = input.read(readBuffer)) > 0)
				{
					output.write(readBuffer, 0, length);
				}

				output.closeEntry();
				input.close();
			}
		}
		catch (Exception e)
		{
			// Any I/O failure, including a missing input file, gives false.
			result = false;
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();

				}
				catch (Exception e)
				{
					// just do nothing
				}
			}
		}

		return result;
	}

	/**
	 * Read a file into a byte array.
	 * 
	 * @param file	file to read from
	 * @return		file content as byte array
	 */
	public static byte[] readFile(File file)
	{
		// The result stays null on any failure; an empty file gives an empty array.
		byte[] result = null;

		ByteArrayOutputStream output = null;
		FileInputStream input = null;

		try
		{
			// open input stream for reading
			input = new FileInputStream(file);

			// create a buffer for storing the input stream content
			output = new ByteArrayOutputStream();
			int length = 0;
			// The whole file is collected in memory, read in chunks of 256 bytes.
			byte[] buffer = new byte[256];

			// read data
			while ((length = input.read(buffer, 0, buffer.length)) > 0)
			{
				output.write(buffer, 0, length);
			}

			output.flush();

			// get byte array of output stream
			result = output.toByteArray();
		}
		catch (Exception e)
		{
			// just do nothing
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (Exception e)
				{
					// just do nothing
				}
			}

			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (Exception e)
				{
					// just do nothing
				}
			}
		}

		return result;
	}

	/**
	 * Delete an directory from your storage recursively.
	 * 
	 * @param file	directory to delete
	 * @return		true if process is succeeded, other wise false
	 */
	public static boolean deleteRecursively(File file)
	{
		boolean result = true;

		// A file that does not exist counts as success.
		if (file.exists())
		{

			// listFiles is null for a plain file, so a plain file passed in is deleted directly.
			File[] children = file.listFiles();

			if (children != null)
			{
				for (int i = 0; i < children.length; i++)
				{
					File child = children[i];
					if (child.isDirectory())
					{
						if (!deleteRecursively(child))
						{
							// Stops at the first failure, leaves the remaining children in place
							// and does not delete this folder.
							result = false;
							break;
						}
					}
					else
					{
						if (!child.delete())
						{
							result = false;
							break;
						}
					}
				}
			}

			if (result)
			{
				result = file.delete();
			}
		}

		return result;
	}
}
