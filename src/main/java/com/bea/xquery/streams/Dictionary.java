/*
 * Keeps a numbered table of character strings for serialization. Lookups hash on the characters'
 * contents, so equal strings share one number. lookupEntry returns an existing number, or adds the
 * string and returns its number negated so the caller can tell new strings from old ones.
 * writeToStream emits the header bytes, then each entry in order of addition as an ADD_ENTRY code
 * followed by the entry in modified UTF-8.
 */
package com.bea.xquery.streams;

import com.bea.xquery.util.HashFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A dictionary of strings used during serialization. Entries are stored as
 * character arrays, kept in a hash map for lookup and in a list in the order
 * they were added, and are numbered starting at 1.
 */
public final class Dictionary
{
	/**
	 * Arrays use identity for equals and hashCode, so this wrapper lets the map match keys by
	 * content; the hash is computed once in the constructor and goes stale if c is later changed.
	 */
	private class CharWrapper
	{
		public char[] c;
		public int hash;

		public CharWrapper ( char [] c )
		{
			this.c = c;
			calcHashCode();
		}

		public void calcHashCode()
		{
			this.hash = 0;

			for ( int i = 0; i < c.length; i++ )
			{
				// Example: "ab" gives 97, then (97 << 5) ^ 98 = 3138; the modulo keeps the
				// magnitude below 1234567891, so Math.abs below never sees Integer.MIN_VALUE.
				this.hash = (this.hash << 5) ^ c[i];
				this.hash %= 1234567891;
			}

			this.hash = Math.abs ( this.hash );
		}

		public int hashCode()
		{
			return (this.hash);
		}


		public boolean equals ( Object o )
		{
			CharWrapper cw = (CharWrapper)o;

			// Comparing the cached hashes first rejects most mismatches without walking both
			// arrays.
			if ( this.hash != cw.hash )
				return false;

			return ( Arrays.equals ( this.c, cw.c ) );
		}

	}

	private Map map;
	private List list;
	/**
	 * Equals the number of the most recently added entry, since numbers are handed out by ++size.
	 */
	private int size;

	public Dictionary()
	{
		this.map = HashFactory.createMap();
		this.list = new ArrayList();
		this.size = 0;
	}


	public int getSize()
	{
		return size;
	}


	public void flush()
	{
		map.clear();
		list.clear();
		size = 0;
	}


	public void addEntry ( char[] c )
	{
		CharWrapper cw = new CharWrapper ( c );
		// No duplicate check here: adding equal contents again moves the map to the new number
		// while the list keeps both copies.
		map.put( cw, new Integer( ++size ) );
		list.add( cw );
	}


	public char[] getEntry ( int i )
	{
		// Numbers are 1-based, so valid input runs from 1 to getSize(); anything else makes the
		// list throw.
		CharWrapper  cw = (CharWrapper) list.get ( i - 1 );
		return ( cw.c );
	}


	/**
	 * Returns the number of an existing entry, or adds the entry and returns
	 * its number negated.
	 */
	public int lookupEntry( char[] c )
	{
		int iv;
		CharWrapper cw = new CharWrapper ( c );
		Integer i = (Integer) map.get( cw );

		if ( i != null )
		{
			return i.intValue();
		}
		else
		{
			// Example: on an empty dictionary the first lookup of "x" returns -1 and a second
			// returns 1.
			iv = ++size;
			list.add( cw );
			map.put(cw, new Integer(iv));
			return -iv;
		}

	}


	public int lookupEntry( String s )
	{
		return ( lookupEntry ( s.toCharArray() ) );
	}



	public void writeToStream( OutputStream os ) throws IOException
	{
		// Closing dos at the end also closes os.
		DataOutputStream dos = new DataOutputStream( os );
		dos.write( Serializer.HEADER_BYTES);

		for( Iterator iter = list.iterator(); iter.hasNext();)
		{
			dos.writeInt( Operations.ADD_ENTRY );
			char [] c = ((CharWrapper) iter.next()).c;
			writeChars(dos, c );
		}

		dos.flush();
		dos.close();
	}

	/**
	 * Writes the characters in modified UTF-8, preceded by a two-byte length.
	 */
	private void writeChars(
		DataOutputStream dos,
		char[] charr)
		throws IOException
	{
		// Same encoding as DataOutputStream.writeUTF, but taken from a char array: a first pass
		// counts bytes (char 0 takes two, like chars up to 0x07FF), and the two-byte length prefix
		// caps the total at 65535. Example: 'é' (0xE9) becomes length 00 02, then bytes C3 A9.
		int utflen = 0;
		int count  = 0;

		for ( int i = 0; i < charr.length; i++)
		{
			int c = charr[i];

			if ((c >= 0x0001) && (c <= 0x007F))
				utflen++;
			else
				if (c > 0x07FF)
					utflen += 3;
				else
					utflen += 2;
		}

		if (utflen > 65535)
			throw new UTFDataFormatException();

		byte[] bytearr = new byte[utflen + 2];

		// The length is written high byte first.
		bytearr[count++]= (byte)((utflen >>> 8) & 0xFF);
		bytearr[count++]= (byte)((utflen >>> 0) & 0xFF);

		for ( int i = 0; i < charr.length; i++)
		{
			int c = charr[i];
			if ((c >= 0x0001) && (c <= 0x007F))
			{
				bytearr[count++]= (byte) c;
			}
			else if (c > 0x07FF)
			{
				bytearr[count++] =
					(byte)(0xE0 | ((c >> 12) & 0x0F));
				bytearr[count++] =
					(byte)(0x80 | ((c >>  6) & 0x3F));
				bytearr[count++] =
					(byte)(0x80 | ((c >>  0) & 0x3F));
			}
			else
			{
				bytearr[count++] =
					(byte)(0xC0 | ((c >>  6) & 0x1F));
				bytearr[count++] =
					(byte)(0x80 | ((c >>  0) & 0x3F));
			}
		}

		dos.write( bytearr);

	}

}
