/*
 * Turns any object into gzip-compressed Java serialization bytes and back again. Serializable
 * objects are written directly, while others are first turned into XML by a shared XStream and
 * carried inside a serializable wrapper. uncompress recognises that wrapper and unpacks it, so
 * callers get the object back in either case. Null maps to null in both directions.
 */
package com.mitebex.foundation.utility;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressionUtility
{
	private static XStream xstream = new XStream();
	
	private static class XStreamWrapper implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private String xml;
		
		private XStreamWrapper(
			Object		obj)
		{
			xml = xstream.toXML(obj);
		}
		
		private Object extract()
		{
			return xstream.fromXML(xml);
		}
	}
	
	public static <T> byte[] compress(
		T		obj)
		throws IOException
	{
		if (obj == null)
		{
			return null;
		}
		
		if (obj instanceof Serializable)
		{
			return compressSerial(obj);
		}
		
		// Objects that are not serializable make the round trip as XML, so their fields must be
		// ones that XStream can write and read back.
		return compressSerial(new XStreamWrapper(obj));
	}

	@SuppressWarnings("unchecked")
	public static <T> T uncompress(
		byte[]		b)
		throws IOException, ClassNotFoundException
	{
		if (b == null)
		{
			return null;
		}
		
		Serializable s = uncompressSerial(b);
		if (s instanceof XStreamWrapper)
		{
			return (T) ((XStreamWrapper) s).extract();
		}
		
		return (T) s;
	}
	
	private static <T> byte[] compressSerial(
		T obj) 
		throws IOException
	{
		assert obj != null;
		
		try (
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream zos = new GZIPOutputStream(bos);
			ObjectOutputStream oos = new ObjectOutputStream(zos))
		{
			oos.writeObject(obj);
			oos.flush();
			// finish writes the gzip trailer before the bytes are read out; without it,
			// toByteArray would return an incomplete gzip stream.
			zos.finish();

			return bos.toByteArray();
		}
	}

	private static Serializable uncompressSerial(
		byte[] b) 
		throws IOException, ClassNotFoundException
	{
		assert b != null;
		
		try
		{
			try (
				ByteArrayInputStream bis = new ByteArrayInputStream(b);
				GZIPInputStream zis = new GZIPInputStream(bis);
				ObjectInputStream ois = new ObjectInputStream(zis))
			{
				return (Serializable)ois.readObject();
			}
		}
		catch (ClassNotFoundException ex)
		{
			throw new RuntimeException(ex);
		}
	}
}
