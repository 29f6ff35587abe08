/*
 * One instance either builds or reads a packet. Pushes go to an in-memory stream, and the length
 * fields are patched in afterwards. Pops consume a little-endian ByteBuffer from the front, and a
 * malformed item makes them return null or -1 instead of throwing. For example, PushBack(5) writes
 * the bytes 04 00 00 00 05 00 00 00.
 */
package com.britedor.stub;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The packet format of the stub channel. Every item is a 4-byte little-endian length followed by
 * its bytes: an int is (4, value), a long (8, value), a String its encoded bytes, a byte[] itself,
 * and a String[] an int count followed by that many strings. Writing appends; reading starts at
 * the front of the given bytes.
 */
public class VPacket
{
	private ByteArrayOutputStream _out = new ByteArrayOutputStream();
	/**
	 * Null when the constructor receives null, in which case every pop returns null or -1.
	 */
	private ByteBuffer _in;
	/**
	 * The charset is used both for writing and for reading strings, so it must be set before the
	 * first string is pushed or popped.
	 */
	private String _localeName = "UTF-8";

	public VPacket(byte[] data)
	{
		if (data != null)
			_in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	public void setLocaleName(String localeName)
	{
		if (localeName != null && localeName.length() > 0)
			_localeName = localeName;
	}

	private byte[] encode(String value)
	{
		try
		{
			return value.getBytes(_localeName);
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown charset name falls back to the platform default charset.
			return value.getBytes();
		}
	}

	private void pushItem(byte[] payload)
	{
		byte[] len = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length).array();
		_out.write(len, 0, 4);
		_out.write(payload, 0, payload.length);
	}

	public void PushBack(String value)
	{
		pushItem(encode(value));
	}

	public void PushBack(int value)
	{
		pushItem(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
	}

	public void PushBack(long value)
	{
		pushItem(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array());
	}

	public void PushBack(byte[] value)
	{
		pushItem(value);
	}

	public int GetLength()
	{
		return _out.size();
	}

	/**
	 * Writes the whole packet length into the int placeholder pushed right after the channel tag.
	 */
	public void UpdatePacketLength(String channelTag)
	{
		// The offset skips the tag's 4-byte length field, the tag's bytes, and the int's own
		// 4-byte length field. For a tag that encodes to 2 bytes, the packet length goes into
		// bytes 10 to 13, and the value stored counts the whole packet.
		UpdateBundleLength(4 + encode(channelTag).length + 4, GetLength());
	}

	/**
	 * Overwrites the 4 bytes at byteOffset with size.
	 */
	public void UpdateBundleLength(int byteOffset, int size)
	{
		// Copies, patches and rewrites the entire buffer. putInt throws IndexOutOfBoundsException
		// when byteOffset + 4 is larger than the bytes written so far.
		byte[] data = _out.toByteArray();
		ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(byteOffset, size);
		_out.reset();
		_out.write(data, 0, data.length);
	}

	public byte[] ToByteArray()
	{
		return _out.toByteArray();
	}

	/**
	 * Reads the next item, or returns null when none is left or it runs past the end.
	 */
	private byte[] popItem()
	{
		if (_in == null || _in.remaining() < 4)
			return null;
		// The four length bytes are consumed even when the item is then rejected, so a rejected
		// pop still moves the read position forward by 4.
		int len = _in.getInt();
		if (len < 0 || len > _in.remaining())
			return null;
		byte[] payload = new byte[len];
		_in.get(payload);
		return payload;
	}

	public String PopFrontString()
	{
		byte[] payload = popItem();
		if (payload == null)
			return null;
		try
		{
			return new String(payload, _localeName);
		}
		catch (UnsupportedEncodingException e)
		{
			return new String(payload);
		}
	}

	/**
	 * Returns -1 when no int can be read.
	 */
	public int PopFrontInt()
	{
		byte[] payload = popItem();
		// An int item must be exactly 4 bytes long. A stored -1 reads the same as a failure.
		if (payload == null || payload.length != 4)
			return -1;
		return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	public long PopFrontLong()
	{
		byte[] payload = popItem();
		// A long item must be exactly 8 bytes long, and failure is returned as -1.
		if (payload == null || payload.length != 8)
			return -1;
		return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getLong();
	}

	public byte[] PopFrontByteArray()
	{
		return popItem();
	}

	public String[] PopFrontStringArray()
	{
		// A missing or negative count gives null. Strings that run past the end come back as null
		// entries, while the array keeps its full count.
		int count = PopFrontInt();
		if (count < 0)
			return null;
		String[] values = new String[count];
		for (int i = 0; i < count; i++)
			values[i] = PopFrontString();
		return values;
	}
}
