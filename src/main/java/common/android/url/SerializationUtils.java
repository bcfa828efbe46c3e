/*
 * Converts Serializable objects to Base64 text with Java object serialization, and back again.
 * serialize writes the object graph to bytes and encodes them; deserialize decodes the text and
 * reads the object back. Both return null instead of throwing, so a null result means either empty
 * input or a failure.
 */
package common.android.url;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SerializationUtils - Helper class for serialization.
 *
 * This is a helper class being used for serialization.
 *
 */
public final class SerializationUtils
{

	/**
	 * Deserialize a serialized object from string.
	 *
	 * @param serializedObj serialized String
	 * @return instance of your class
	 */
	public static Object deserialize(String serializedObj)
	{
		Object result = null;

		if (serializedObj != null)
		{
			// Null or blank text gives null without any attempt to decode.
			if (!serializedObj.trim().equals(""))
			{
				ObjectInputStream input = null;

				try
				{
					// Malformed Base64, which Base64.decode rejects with IllegalArgumentException,
					// or an unknown class also ends in a null result.
					input = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(serializedObj.getBytes())));
					result = input.readObject();
				}
				catch (Exception exception)
				{
					// nothing to do
				}
				finally
				{
					if (input != null)
					{
						try
						{
							input.close();
						}
						catch (Exception exception)
						{
							// nothing to do
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Serialize your object to string.
	 *
	 * @param serializableObj object that extends Serializable
	 * @return serialized object as String
	 */
	public static String serialize(Serializable serializableObj)
	{
		String result = null;

		if (serializableObj != null)
		{
			ObjectOutputStream output = null;

			try
			{
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				output = new ObjectOutputStream(byteOut);
				output.writeObject(serializableObj);
				byte[] byteArray = byteOut.toByteArray();
				// The encoded bytes become a String using the platform default charset.
				result = new String(Base64.encode(byteArray));
			}
			catch (Exception exception)
			{
				// nothing to do
			}
			finally
			{
				if (output != null)
				{
					try
					{
						output.close();
					}
					catch (Exception exception)
					{
						// nothing to do
					}
				}
			}
		}

		return result;
	}
}
