package com.taltarix.timewall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class LicenseChecker
{
    private static final String LANG_DIR = ".." + File.separatorChar + "lang";

	// resources
	LicenseData data;
	int status;
	int mode;
	int encodedFlag;
	String expectedCode;

	String currentPath;

	// parameters from public constructors
	String licenseFile;
	String companyFile;
	String fallbackCompanyFile;
	String computedKey;
	String companyId;
	String hostCode;
	String decodedKey;
	URL licenseUrl;
	URL companyUrl;
	String[] licenseLines;
	StringBuffer licenseBuffer;
	String content;

	public LicenseChecker()
	{
		reset();
	}

	// input params--
	// licenseFile = license file(s) to use, separated by ';' ("" for the default file)
	// companyId = company ID; "" reads the default company file, "NONE" reads fallbackCompanyFile
	// fallbackCompanyFile = company file to read when companyId is "NONE"
	//
	public LicenseChecker( String licenseFile, String companyId, String fallbackCompanyFile )
	{
		reset();
		this.licenseFile = licenseFile;
		this.companyId = companyId;
		this.fallbackCompanyFile = fallbackCompanyFile;
	}

	// input params--
	// licenseUrl = url of license file to use
	// companyId = company ID; "" or "NONE" reads it from companyUrl
	// companyUrl = url of the company file
	public LicenseChecker( URL licenseUrl, String companyId, URL companyUrl )
	{
		reset();
		this.licenseUrl = licenseUrl;
		this.companyId = companyId;
		this.companyUrl = companyUrl;
	}

	// input params--
	// licenseLines = license data to use
	// companyId = company ID; replaced by fallbackCompanyId when the license is checked
	// fallbackCompanyId = company ID to use
	//
	public LicenseChecker( String[] licenseLines, String companyId, String fallbackCompanyId )
	{
		reset();
		this.companyId = companyId;
		this.licenseLines = licenseLines;
		content = fallbackCompanyId;
	}

	void reset()
	{
		mode 						= 0;
		status 						= 0;
		encodedFlag					= 0;
		licenseFile 				= null;
		companyFile					= null;
		fallbackCompanyFile			= null;
		computedKey					= null;
		companyId					= null;
		hostCode					= null;
		decodedKey					= null;
		expectedCode				= null;
		licenseUrl 					= null;
		companyUrl 					= null;
		licenseLines 				= null;
		licenseBuffer 				= null;
		content						= null;
	}

	int readFromUrl( URL url, String productId, LicenseData data )
	{
		URLConnection connection;
		BufferedReader inputReader;

		try
		{
			connection = url.openConnection();
			connection.connect();
			inputReader = new BufferedReader
				( new InputStreamReader( connection.getInputStream() ) );
		}
		catch( IOException ioe )
		{
			return -101;
		}

		return parseReader( inputReader, productId, data );
	}

	int readFromFile( String pathname, String productId, LicenseData data )
	{
		BufferedReader inputReader;
		try
		{
			inputReader = new BufferedReader( new FileReader( pathname ), 512 );
 		}
		catch( FileNotFoundException fnfe )
		{
			return -101;
		}
		return parseReader( inputReader, productId, data );
	}

	int parseReader( BufferedReader inputReader, String productId, LicenseData data )
	{
		String line;
		int equalsIndex;
		int keywordIndex;
		int firstQuote;
		int lastQuote;
		String keyword;
		String token;
		boolean inProduct = false;
		boolean productIdMatches = false;
		String plainText = null;
		String encKey = null;
		String cryptIgnore = null;
		String keywords[] =
		{
			"company_name",
			"company_id",
			"company_description",
			"product_id",
			"product_name",
			"product_options",
			"expiration_date",
			"host_id",
			"product_description",
			"enc_key",
			null
		};

		plainText = "";
		while( true )
		{
			try
			{
				line = inputReader.readLine();
			}
			catch( IOException e )
			{
				return -112;
			}

			if( line == null )
				break;

			// skip blank lines
			line = line.trim();

			if( line.length() == 0 )
			    continue;

			equalsIndex = line.indexOf( '=' );
			if( equalsIndex == -1 )
			    continue;

			keyword = line.substring( 0, equalsIndex ).trim();

			keywordIndex = indexOfKey( keywords, keyword );
			if( keywordIndex == -1 )
				continue;

			firstQuote = line.indexOf( '"' );
			lastQuote = line.lastIndexOf( '"' );
			token = line.substring( firstQuote + 1, lastQuote );

			// all lines except the one with the key are in plain text
			if( keywordIndex != 9 )
				plainText = plainText + line;

			if( keywordIndex < 3 )
			{
				setField( data, keywordIndex, token );
				continue;
			}
			else if( keywordIndex == 3 )
			{
				if( token.compareTo( productId ) == 0 )
				{
					inProduct = true;
					productIdMatches = true;
				}
			}

			if( inProduct == true )
			{
				setField( data, keywordIndex, token );
			}

			if( keywordIndex == 8 )
				inProduct = false;

			if( keywordIndex == 9 )
				setField( data, keywordIndex, token );
		}

		// if all we're trying to get is this data to make
		// a comparison to the next key data, don't worry about
		// finding a matching product
		if( productId.compareTo( "<NONE>" ) == 0 )
		{
			expectedCode = decryptLicenseText( plainText );
		}

		if( productId.compareTo( "<NONE>" ) != 0 && productIdMatches == false )
			status = -106;

		// a license without an enc_key entry is rejected
		if( this.data.encKey == null )
			status = -106;

		return status;
	}

	int parseLines( String[] lines, String productId, LicenseData data )
	{
		String line;
		int equalsIndex;
		int keywordIndex;
		int firstQuote;
		int lastQuote;
		String keyword;
		String token;
		boolean inProduct = false;
		boolean productIdMatches = false;
		String plainText = null;
		String encKey = null;
		String cryptIgnore = null;
		String keywords[] =
		{
			"company_name",
			"company_id",
			"company_description",
			"product_id",
			"product_name",
			"product_options",
			"expiration_date",
			"host_id",
			"product_description",
			"enc_key",
			null
		};

		plainText = "";
		for( int i=0; i<lines.length; i++ )
		{
			line = lines[i];

			if( line == null )
				break;

			// skip blank lines
			line = line.trim();

			if( line.length() == 0 )
			    continue;

			equalsIndex = line.indexOf( '=' );
			if( equalsIndex == -1 )
			    continue;

			keyword = line.substring( 0, equalsIndex ).trim();

			keywordIndex = indexOfKey( keywords, keyword );
			if( keywordIndex == -1 )
				continue;

			firstQuote = line.indexOf( '"' );
			lastQuote = line.lastIndexOf( '"' );
			token = line.substring( firstQuote + 1, lastQuote );

			// all lines except the one with the key are in plain text
			if( keywordIndex != 9 )
				plainText = plainText + line;

			if( keywordIndex < 3 )
			{
				setField( data, keywordIndex, token );
				continue;
			}
			else if( keywordIndex == 3 )
			{
				if( token.compareTo( productId ) == 0 )
				{
					inProduct = true;
					productIdMatches = true;
				}
			}

			if( inProduct == true )
			{
				setField( data, keywordIndex, token );
			}

			if( keywordIndex == 8 )
				inProduct = false;

			if( keywordIndex == 9 )
				setField( data, keywordIndex, token );
		}

		// if all we're trying to get is this data to make
		// a comparison to the next key data, don't worry about
		// finding a matching product
		if( productId.compareTo( "<NONE>" ) == 0 )
		{
		    expectedCode = decryptLicenseText( plainText );
		}

		if( productId.compareTo( "<NONE>" ) != 0 && productIdMatches == false )
			status = -106;

		// a license without an enc_key entry is rejected
		if( this.data.encKey == null )
		    status = -106;

		return status;
	}

	int parseBuffer( StringBuffer stringBuffer, String productId, LicenseData data )
	{
		String line;
		int equalsIndex;
		int keywordIndex;
		int firstQuote;
		int lastQuote;
		String keyword;
		String token;
		boolean inProduct = false;
		boolean productIdMatches = false;
		String plainText = null;
		String encKey = null;
		String cryptIgnore = null;
		String keywords[] =
		{
			"company_name",
			"company_id",
			"company_description",
			"product_id",
			"product_name",
			"product_options",
			"expiration_date",
			"host_id",
			"product_description",
			"enc_key",
			null
		};

		StringTokenizer tokenList =
			new StringTokenizer( new String( stringBuffer ), System.getProperty( "line.separator" ) );
		plainText = "";
		while( tokenList.hasMoreElements() )
		{
			line = (String) tokenList.nextElement();

			if( line == null )
				break;

			// skip blank lines
			line = line.trim();

			if( line.length() == 0 )
			    continue;

			equalsIndex = line.indexOf( '=' );
			if( equalsIndex == -1 )
			    continue;

			keyword = line.substring( 0, equalsIndex ).trim();

			keywordIndex = indexOfKey( keywords, keyword );
			if( keywordIndex == -1 )
				continue;

			firstQuote = line.indexOf( '"' );
			lastQuote = line.lastIndexOf( '"' );
			token = line.substring( firstQuote + 1, lastQuote );

			// all lines except the one with the key are in plain text
			if( keywordIndex != 9 )
				plainText = plainText + line;

			if( keywordIndex < 3 )
			{
				setField( data, keywordIndex, token );
				continue;
			}
			else if( keywordIndex == 3 )
			{
				if( token.compareTo( productId ) == 0 )
				{
					inProduct = true;
					productIdMatches = true;
				}
			}

			if( inProduct == true )
			{
				setField( data, keywordIndex, token );
			}

			if( keywordIndex == 8 )
				inProduct = false;

			if( keywordIndex == 9 )
				setField( data, keywordIndex, token );
		}

		// if all we're trying to get is this data to make
		// a comparison to the next key data, don't worry about
		// finding a matching product
		if( productId.compareTo( "<NONE>" ) == 0 )
		{
		    expectedCode = decryptLicenseText( plainText );
		}

		if( productId.compareTo( "<NONE>" ) != 0 && productIdMatches == false )
			status = -106;

		// a license without an enc_key entry is rejected
		if( this.data.encKey == null )
		    status = -106;

		return status;
	}

	void setField( LicenseData data, int keywordIndex, String token )
	{
		switch( keywordIndex )
		{
		case 0:
			data.companyName = token;
			break;
		case 1:
			data.companyId = token;
			break;
		case 2:
			data.companyDescription = token;
			break;
		case 3:
			data.productId = token;
			break;
		case 4:
			data.productName = token;
			break;
		case 5:
			data.productOptions = token;
			break;
		case 6:
			data.expirationDate = token;
			break;
		case 7:
			data.hostId = token;
			break;
		case 8:
			data.productDescription = token;
			break;
		case 9:
			data.encKey = token;
			break;
		default:
		}
	}

	int indexOfKey( String keys[], String key )
	{
		for( int i = 0; keys[i] != null; i++ )
		{
		    if( keys[i].compareTo( key ) == 0 )
		        return i;
		}

		return -1;
	}

	String decryptLicenseText( String plainText )
	{
	    TextDecoder decoder = new TextDecoder();
	    String text = null;
	    byte buffer[] = null;
	    int length = 0;
	    char charBuffer[] = null;
	    int i = 0;
	    byte byteBuffer[] = null;
	    byte passPhrase[] = null;

	    passPhrase = new byte[16];
	    length = plainText.length();
	    charBuffer = plainText.toCharArray();

	    byteBuffer = new byte[charBuffer.length];
	    for( i = 0; i < byteBuffer.length; ++i )
	        byteBuffer[i] = (byte) charBuffer[i];

	    decoder.update( byteBuffer, length );
	    decoder.digest( passPhrase );
	    text = decoder.toHexString( passPhrase );

	    return text;
	}

	boolean isValidDate( String dateStr )
	{
		int[] dateVals = new int[3];
		StringTokenizer t;
		int i;

		// check for did-not-expire
		if( dateStr.compareTo( "0/0/0" ) == 0 )
			return true;

		i = 0;
		t = new StringTokenizer( dateStr, "/" );
		while( t.hasMoreTokens() )
		{
			String nextToken = t.nextToken();
			dateVals[i++] = Integer.parseInt(nextToken);
		}

		// validate year
		if( dateVals[2] < 1990 || dateVals[2] > 9999 )
			return false;

		// validate month
		if( dateVals[0] < 1 || dateVals[0] > 12 )
			return false;

		int daysInMonth;
		switch( dateVals[0] )
		{
		case 2:
			GregorianCalendar gc = new GregorianCalendar();
			boolean leap = gc.isLeapYear( dateVals[2] );
			daysInMonth = leap ? 29 : 28;
			break;
		case 4: case 6: case 9: case 11:
			daysInMonth = 30;
			break;
		default:
			daysInMonth = 31;
		}

		// validate day
		if( dateVals[1] < 1 || dateVals[1] > daysInMonth )
			return false;

		return true;
	}

	int daysUntil( String dateStr )
	{
		int dateVals[] = new int[3];
		long interval;
		int numDays = 0;
		Calendar expire;
		long nowMsec;
		Calendar current;

		// check for did-not-expire
		if( dateStr.compareTo( "0/0/0" ) == 0 )
			return 9999;

		int i = 0;
		StringTokenizer t = new StringTokenizer( dateStr, "/" );
		while( t.hasMoreTokens() )
		{
			String nextToken = t.nextToken();
			dateVals[i++] = Integer.parseInt(nextToken);
		}

		current = new GregorianCalendar();
		nowMsec = current.getTime().getTime();

		// the license runs out at the start of the day after the expiration date
		expire = current;
		expire.set(	dateVals[2], dateVals[0] - 1, dateVals[1] + 1,
		            0, 0, 0 );

		interval = expire.getTime().getTime() - nowMsec;
		if( interval <= 0 )
		{
			numDays = 0;
		}
		else
		{
			// 24hr / day, 60 min / hr, 60 sec / min, 1000 msec / sec
			numDays = (int) ( interval / (24 * 60 * 60 * 1000) );
			numDays++;
		}

		return numDays;
	}

	String swapCharPairs( String text )
	{
		char[] charArray = null;
		char[] oldCharArray = null;
		boolean oddLength = false;
		int i = 0;
		int length = 0;

		// end result
		String oddString = null;

		oddString = text;
		length = oddString.length();

		// strings of odd length are returned unchanged
		if( (length % 2) == 0 )
		{
			charArray = oddString.toCharArray();
			oldCharArray = text.toCharArray();
			for( i=0; i<length; i+=2 )
			{
				charArray[i] = oldCharArray[i+1];
				charArray[i+1] = oldCharArray[i];
			}

			text = new String( charArray );
		}

		return text;
	}

	void resolveCompanyUrl( URL licenseUrl, String companyId )
	{
		status = 0;
		if( isEncrypted( this.companyId ) )
		{
			this.companyId = stripTrailer( this.companyId.toCharArray() );
			encodedFlag = 1;
			return;
		}

		// No encryption. Get company id below.
		encodedFlag = 0;

		// "" or "NONE" reads the company ID from the company url
		if( companyId.compareTo( "" ) == 0 ||
		    companyId.compareTo( "NONE" ) == 0 )
		{
		    companyId = readUrlLine(companyUrl);
			this.companyId = companyId;

			if (companyId == null)
		        return;
		}
		else
		{
		    // no, just use this company ID
		    this.companyId = companyId;
		}
	}

	void resolveLicenseFile( String licenseFile, String companyId )
	{
        String langDir = LANG_DIR;

		status = 0;
			if( isEncrypted( this.companyId ) )
			{
				this.companyId = stripTrailer( this.companyId.toCharArray() );
				encodedFlag = 1;
				return;
			}

			// No encryption. Get company id below.
			encodedFlag = 0;

			// set the license file
			if( licenseFile.compareTo( "" ) == 0 )
			{
			this.licenseFile = langDir + File.separatorChar + "license.dat";
			}
			else
			{
			this.licenseFile = licenseFile;
			}

			// "" reads the default company file, "NONE" the fallback company file
			if( companyId.compareTo( "" ) == 0 )
			{
			    companyFile = langDir + File.separatorChar + "company.dat";
			    companyId = readFileLine( companyFile );
			    this.companyId = companyId;
			    if (companyId == null)
			    {
			        // Failure, register a File Not Found error for failing to open the company.dat file.
			        status = -101;
			        return;
			    }
			}
			else if( companyId.compareTo( "NONE" ) == 0 )
			{
				companyFile = fallbackCompanyFile;
				companyId = readFileLine( companyFile );
				this.companyId = companyId;
				if (companyId == null)
			        return;
			}
			else
			{
			    // no, just use this company ID
			    this.companyId = companyId;
			}
	}

	void loadFromLines( String[] licenseLines, String fallbackCompanyId )
	{
		status = 0;
		companyId = this.content;
			if( isEncrypted( this.companyId ) )
			{
				this.companyId = stripTrailer( this.companyId.toCharArray() );
				encodedFlag = 1;
				return;
			}

			// No encryption. Get company id below.
			encodedFlag = 0;

			this.companyId = fallbackCompanyId;
	}

	void loadFromBuffer( StringBuffer licenseBuffer, String fallbackCompanyId )
	{
		status = 0;
		companyId = this.content;
			if( isEncrypted( this.companyId ) )
			{
				this.companyId = stripTrailer( this.companyId.toCharArray() );
				encodedFlag = 1;
				return;
			}

			// No encryption. Get company id below.
			encodedFlag = 0;

			this.companyId = fallbackCompanyId;
	}

	public String readUrlLine(URL url)
	{
		URLConnection connection;
		BufferedReader inputReader;

		try {
			connection = url.openConnection();
			connection.connect();
			inputReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		}
		catch (IOException ioe) {
			return (String) null;
		}

		return readFirstLine(inputReader);
	}

	public String readFileLine( String pathname )
	{
		BufferedReader inputReader;
		try
		{
			inputReader = new BufferedReader( new FileReader( pathname ), 513 );
		}
		catch( FileNotFoundException fnfe )
		{
			return (String) null;
		}

		return readFirstLine(inputReader);
	}

	public String readFirstLine(BufferedReader bufferedReader) {
		String line = (String) null;
		try
		{
			line = bufferedReader.readLine();
			if( line == null )
			    return (String) null;
			line = line.trim();
		}
		catch( FileNotFoundException fnfeek )
		{
			return (String) null;
		}
		catch (IOException ioeek)
		{
			return (String) null;
		}

		return line;
	}

    // parse a string of two-digit hex values into ints, ending with a 0
    int[] parseHexPairs( char[] buffer )
    {
        int pairs = 0;
        int utf8Len = 0;
        int index = 0;
        index = 0;
        int bufLen = 0;
        int h1 = 0;
        int h2 = 0;
        char[] pieces = null;

        utf8Len = buffer.length;
        pairs = utf8Len / 2;
        pieces = new char[3];

        // end result
        int[] hexPairs = null;

        hexPairs = new int[pairs + 1];
        for( index = 0; index < pairs; ++index )
        {
            int i = 0;
            int j = 0;
            j = 0;
            h1 = 2 * index;
            h2 = h1 + 1;
            for( i = h1; i < h2 + 1; ++i )
			{
                pieces[j++] = buffer[i];
			}
            pieces[j] = '\0';
            hexPairs[index] = parseHex4( pieces );
        }

        hexPairs[index] = 0;
        return hexPairs;
    }


    int parseHex4( char[] hexPart )
    {
        int bufLen = 0;
        int result = 0;
        int mult = 0;
        int i = 0;
        int val[] = null;

        val = new int[5];
        for( i = 0; i < 4; ++i )
        {
            if( hexPart[i] == '\0' )
                break;

            if( hexPart[i] > ')' && hexPart[i] < '@' )
	            val[i] = (hexPart[i] & 0xf);
            else if( hexPart[i] >= 'a' && hexPart[i] <= 'f' )
            	val[i] = (hexPart[i] & 0xf) + 9;
            else if( hexPart[i] >= 'A' && hexPart[i] <= 'F' )
            	val[i] = (hexPart[i] & 0xf) + 9;
            else
                break;
        }

        bufLen = i;
        mult = bufLen - 1;
        for( i = 0; i < bufLen; ++i )
        {
            result |= val[i] << (mult * 4);
            --mult;
        }

		return result;
	}

	String decodeKey( int[] key )
	{
		int ckey = 0;
		int i = 0;
		char[] unPacked;
		String unPackedKey;

		unPacked = new char[255];
		i = 0;
		while( (ckey = key[i]) != 0 )
		{
		    ckey = ckey ^ 0x45;
		    unPacked[i] = (char) ckey;
			i++;
		}

		unPackedKey = new String(unPacked);
		unPackedKey = unPackedKey.trim();
		return( unPackedKey );
	}

	// drop the last 8 characters; the result ends with a '\0'
	String stripTrailer( char[] uncompBuf )
	{
		int j = 0;
		int i = 0;
	 	char newBuf[] = null;

		newBuf = new char[uncompBuf.length - 8 + 1];
		int bufLen = uncompBuf.length - 8;
		for( i = 0; i < bufLen; ++i )
		{
		    newBuf[j++] = uncompBuf[i];
		}

		newBuf[j] = '\0';
		String s = new String( newBuf );

		return s;
	}

	// return true if the string starts with "897A" and ends with "D6E5"
	boolean isEncrypted( String lastLine )
	{
		// strings that are too short will cause String.substring() to throw an exception.
		String firstFour = lastLine.substring( 0, 4 );
		String lastFour = lastLine.substring( lastLine.length() - 4 );

		if( firstFour.compareTo( "897A" ) == 0 &&
			lastFour.compareTo( "D6E5" ) == 0 )
		{
			return true;
		}
		else
 		{
			return false;
		}
	}

	/*
		Return value & status
		+ 0		== success
		+ 100	== company ID is in encoded form, no license was read
		+ -1	== no license source was given
		+ -101	== license or company file not found
		+ -103	== license code mismatch
		+ -104	== company id in license and application mismatch
		+ -106	== product not found in license file, or no enc_key
		+ -112	== could not read the license file
	*/
	public int checkLicense( String productId, LicenseStatus status )
	{
		int ret = -101;

		if( this.licenseFile != null )
		    resolveLicenseFile( this.licenseFile, this.companyId );
		else if( this.licenseUrl != null )
		    resolveCompanyUrl( this.licenseUrl, this.companyId );
		else if( this.licenseLines != null && this.content != null )
		    loadFromLines( this.licenseLines, this.content );
		else if( this.licenseBuffer != null && this.content != null )
		    loadFromBuffer( this.licenseBuffer, this.content );
		else
			return -1;

		if( this.status != 0 )
			return this.status;

		if( this.encodedFlag == 1 )
		{
			return 100;
		}
		else
		{
			// try the license file(s); several paths may be separated by ';'
			if( this.licenseFile != null )
			{
				int i = 0;
				int splitIndex = 0;

				while( i < licenseFile.length() && i < 260 )
				{
					int semi = licenseFile.indexOf( ';', i );

					if( semi != -1 )
					{
						splitIndex = (semi + 1) - i;
					}
					else
					{
						splitIndex = (licenseFile.length() - i) + 1;
					}

					if( splitIndex > 259 )
						return -101;

					currentPath = licenseFile.substring( i, (i + splitIndex) - 1 );

					ret = checkFile( currentPath, this.companyId, productId, status );

					i += splitIndex;

					// go on to the next path only if this file was not found
					if( ret != -101 )
						return ret;
				}
			}
			else if( this.licenseUrl != null )
			{
				ret = checkUrl( this.licenseUrl, this.companyId, productId, status );
			}
			else if( this.licenseLines != null )
			{
				ret = checkLines( this.licenseLines, this.companyId, productId, status );
			}
			else if( this.licenseBuffer != null )
			{
				ret = checkBuffer( this.licenseBuffer, this.companyId, productId, status );
			}
			else
			{
				return -1;
			}

			return ret;
		}
	}

	// read the license twice: first to verify the code and the company ID, then for the product
	int checkUrl( URL url, String companyId, String productId, LicenseStatus status )
	{
		int error = 0;

		// data found in license file
		data = new LicenseData();

		int didPass = readFromUrl( url, "<NONE>", data );

		if( didPass != 0 )
			return didPass;

		decodedKey		= data.encKey;
		decodedKey		= swapCharPairs	(decodedKey);
		if( expectedCode.compareTo( decodedKey ) == 0 )
		{
			// reconstruct the company ID from the license file, compare to the one found in the company file
			computedKey = decodeKey( parseHexPairs( data.companyId.toCharArray() ) );
			if( (data.companyName.compareTo("EVALKIT") == 0 || computedKey.compareTo( companyId ) == 0) == false )
			{
				return -104;
			}
		}
		else
		{
			return -103;
		}

		// read again, this time for the requested product
		int hostDidPass = readFromUrl( url, productId, data );

		if( hostDidPass != 0 )
			return hostDidPass;

		// copy the product fields into the status
		copyStatus( data, status );

		// make sure things are still valid
		int ret = verifyProduct( data.hostId );

		if( ret != 0 )
			return ret;

		status.valid = true;

		// return the number of days to expiration
		if( isValidDate( data.expirationDate ) )
		{
			status.daysLeft = daysUntil( data.expirationDate );
		}

		return ret;
	}

	// read the license twice: first to verify the code and the company ID, then for the product
	int checkFile( String licenseFile, String companyId, String productId, LicenseStatus status )
	{
		int error = 0;

		// data found in license file
		data = new LicenseData();

		int didPass = readFromFile( licenseFile, "<NONE>", data );

		if( didPass != 0 )
			return didPass;

		decodedKey		= data.encKey;
		decodedKey		= swapCharPairs	(decodedKey);
		if( expectedCode.compareTo( decodedKey ) == 0 )
		{
			// reconstruct the company ID from the license file, compare to the one found in the company file
			computedKey = decodeKey( parseHexPairs( data.companyId.toCharArray() ) );

			if( (data.companyName.compareTo("EVALKIT") == 0 || (companyId != null && computedKey.compareTo(companyId) == 0)) == false )
			{
				return -104;
			}
		}
		else
		{
			return -103;
		}

		// read again, this time for the requested product
		int hostDidPass = readFromFile( licenseFile, productId, data );

		if( hostDidPass != 0 )
			return hostDidPass;

		// copy the product fields into the status
		copyStatus( data, status );

		// make sure things are still valid
		int ret = verifyProduct( data.hostId );

		if( ret != 0 )
			return ret;

		status.valid = true;

		// return the number of days to expiration
		if( isValidDate( data.expirationDate ) )
		{
			status.daysLeft = daysUntil( data.expirationDate );
		}

		return ret;
	}

	// read the lines twice: first to verify the code and the company ID, then for the product
	int checkLines( String[] licenseLines, String companyId, String productId, LicenseStatus status )
	{
		int error = 0;

		// data found in license file
		data = new LicenseData();

		int didPass = parseLines( licenseLines, "<NONE>", data );

		if( didPass != 0 )
			return didPass;

		decodedKey		= data.encKey;
		decodedKey		= swapCharPairs	(decodedKey);
		if( expectedCode.compareTo( decodedKey ) == 0 )
		{
			// reconstruct the company ID from the license file, compare to the one found in the company file
			computedKey = decodeKey( parseHexPairs( data.companyId.toCharArray() ) );
			if( (data.companyName.compareTo("EVALKIT") == 0 || computedKey.compareTo( companyId ) == 0) == false )
			{
				return -104;
			}
		}
		else
		{
			return -103;
		}

		// read again, this time for the requested product
		int hostDidPass = parseLines( licenseLines, productId, data );

		if( hostDidPass != 0 )
			return hostDidPass;

		// copy the product fields into the status
		copyStatus( data, status );

		// make sure things are still valid
		int ret = verifyProduct( data.hostId );

		if( ret != 0 )
			return ret;

		status.valid = true;

		// return the number of days to expiration
		if( isValidDate( data.expirationDate ) )
		{
			status.daysLeft = daysUntil( data.expirationDate );
		}

		return ret;
	}

	// read the buffer twice: first to verify the code and the company ID, then for the product
	int checkBuffer( StringBuffer licenseBuffer, String companyId, String productId, LicenseStatus status )
	{
		int error = 0;

		// data found in license file
		data = new LicenseData();

		int didPass = parseBuffer( licenseBuffer, "<NONE>", data );

		if( didPass != 0 )
			return didPass;

		decodedKey		= data.encKey;
		decodedKey		= swapCharPairs	(decodedKey);
		if( expectedCode.compareTo( decodedKey ) == 0 )
		{
			// reconstruct the company ID from the license file, compare to the one found in the company file
			computedKey = decodeKey( parseHexPairs( data.companyId.toCharArray() ) );
			if( (data.companyName.compareTo("EVALKIT") == 0 || computedKey.compareTo( companyId ) == 0) == false )
			{
				return -104;
			}
		}
		else
		{
			return -103;
		}

		// read again, this time for the requested product
		int hostDidPass = parseBuffer( licenseBuffer, productId, data );

		if( hostDidPass != 0 )
			return hostDidPass;

		// copy the product fields into the status
		copyStatus( data, status );

		// make sure things are still valid
		int ret = verifyProduct( data.hostId );

		if( ret != 0 )
			return ret;

		status.valid = true;

		// return the number of days to expiration
		if( isValidDate( data.expirationDate ) )
		{
			status.daysLeft = daysUntil( data.expirationDate );
		}

		return ret;
	}

	void copyStatus( LicenseData data, LicenseStatus status )
	{
		status.productId = data.productId;
		status.productName = data.productName;
		status.productOptions = data.productOptions;
		status.daysLeft = 0;
		status.valid = false;
	}

	// host ID check; always passes
	int verifyProduct( String hostName )
	{
		return 0;
	}
}
