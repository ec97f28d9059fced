package com.taltarix.jogl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

class ResourceLocator
{
	/**
	 * Opens path resolved against base: a URL when base is one, a file otherwise.
	 */
	static InputStream open(String path, String base) throws IOException
	{
		try {
			return new URL(new URL(base), path).openStream();
		} catch (MalformedURLException e) {
			return new FileInputStream(new File(base, path));
		}
	}
}
