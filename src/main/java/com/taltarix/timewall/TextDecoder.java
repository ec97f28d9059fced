/*
 * Wraps one MessageDigest: update feeds bytes in, digest finishes and resets it, and toHexString
 * formats any bytes.
 */
package com.taltarix.timewall;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest the licence check compares keys with.
 */
class TextDecoder
{
	private MessageDigest md5;

	TextDecoder()
	{
		try
		{
			md5 = MessageDigest.getInstance( "MD5" );
		}
		catch( NoSuchAlgorithmException e )
		{
			throw new IllegalStateException( e.toString() );
		}
	}

	void update( byte buffer[], int length )
	{
		md5.update( buffer, 0, length );
	}

	void digest( byte out[] )
	{
		// Copies out.length bytes of the 16-byte hash, and a longer array throws.
		System.arraycopy( md5.digest(), 0, out, 0, out.length );
	}

	String toHexString( byte bytes[] )
	{
		StringBuffer text = new StringBuffer();
		for( int i = 0; i < bytes.length; ++i )
			text.append( Integer.toHexString( ( bytes[i] & 0xff ) | 0x100 ).substring( 1 ) );
		return text.toString();
	}
}
