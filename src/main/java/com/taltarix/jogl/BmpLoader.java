package com.taltarix.jogl;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads uncompressed BMP files (8, 16 and 24 bits per pixel) when no ImageIO reader is used.
 */
public final class BmpLoader {
    private BmpLoader() { }
    
    /**
     * Returns null for short headers, non-positive sizes or unsupported depths. Pixel data is read
     * right after the 14-byte file header, the 40-byte info header and any palette or color
     * masks; the data offset in the file header is not used.
     */
    public static BufferedImage load(String path, String base)
    		throws IOException {
        InputStream in = null;
        int bufLen = 14;
        int dibLen = 40;
        BufferedImage result = null;
        try {
        	in = ResourceLocator.open(path, base);
	        byte header[] = new byte[bufLen];
	        byte dib[] = new byte[dibLen];
	        if (in.read(header, 0, bufLen) != bufLen) {
	            return null;
	        }
	        if (in.read(dib, 0, dibLen) != dibLen) {
	            return null;
	        }
	        // Info header offsets: 4 width, 8 height, 14 bits per pixel, 16 compression, 20 image
	        // size, 32 colors used.
	        int w = readLeInt(dib, 4);
	        int h = readLeInt(dib, 8);
	        short bpp = readLeShort(dib, 14);
	        int size = readLeInt(dib, 20);
	        int ncomp = readLeInt(dib, 16);
	        int ncolors = readLeInt(dib, 32);

	        // Negative (top-down) heights are rejected. The w*h cap keeps 4-byte-per-pixel buffers
	        // within int indexing.
	        if (w <= 0 || h <= 0 || (long)w * h > Integer.MAX_VALUE / 4) {
	            return null;
	        }
	        if (size == 0) {
	            // A size of 0 is allowed for uncompressed data; rows are then padded to 4 bytes.
	            size = ((w * bpp + 31 & ~31) >> 3) * h;
	        }
	
	        if (bpp == 24) { // if this is a 24-bit bitmap file..
	        
			    result = load24Bit(size, h, w, in);
			    
	        } else if (bpp == 16) {
	        	// Compression 3 selects RGB565; any other value is treated as RGB555. The three color
	        	// masks that follow the info header for compression 3 are skipped.
	        	if (ncomp == 3) {
	        		readFully(in, new byte[12]);
	        		result = load16BitRgb565(size, h, w, in);
	        	} else {
	        		result = load16BitRgb555(size, h, w, in);
	        	} 
	        } else if (bpp == 8) {
	        	result = loadPaletted(ncolors, bpp, size, w, h, in);
	        } else {
	            System.out.println("Not a 24-bit or 8-bit Windows Bitmap, aborting...");
	        }
        }
        finally {
        	// A failure while closing is ignored so it cannot replace the result or the original
        	// exception.
        	try {
        		if (in != null) {
        			in.close();
        		}
        	}
        	catch (IOException e) {
        		// Swallow
        	}
        }
        return result;
    }
    
    /**
     * Reads an 8-bit palette image into ARGB. Palette entries are 4 bytes in B,G,R,unused order.
     */
    private static BufferedImage loadPaletted(int ncolors, int bpp, int size, int w, int h, InputStream in) throws IOException
    {
    	int maxColors = 1 << bpp;
    	if (ncolors < 0 || ncolors > maxColors) {
    		throw new IOException("Invalid bitmap palette size: " + ncolors);
    	}
    	int n = (ncolors > 0) ? ncolors : maxColors;
    	if (size == 0) {
    		// A size of 0 is allowed for uncompressed data; rows are then padded to 4 bytes.
    		// Example: w=5 at 8 bpp gives (40+31)&~31 = 64 bits = 8 bytes per row.
    		size = ((w * bpp + 31 & ~31) >> 3) * h;
    	}
    	// Sized for every possible index, so any pixel byte is in range. Entries beyond n stay 0,
    	// which is transparent black.
    	int p[] = new int[maxColors];
    	byte rgb[] = new byte[n*4];
    	readFully(in, rgb);
    	int c = 0;
    	for (int i = 0; i < n; i++) {
    		p[i] = (0xff << 24)
    				| ((rgb[c+2] & 0xff) << 16)
    				| ((rgb[c+1] & 0xff) << 8)
    				| (rgb[c] & 0xff);
    		c += 4;
    	}
    	// determine number of extra bytes for each line, if any    	
    	int drop = (size/h) - w;
    	// drop is the padding per row. Example: 8-byte rows with w=5 give drop 3.
    	if (drop < 0) {
    		drop = 0;
    	}
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt db = (DataBufferInt)bi.getRaster().getDataBuffer(); 
		int[][] data = db.getBankData();
		byte[] b1 = new byte[bufferLength((long)w + drop, h)];
		readFully(in, b1);
		c = 0;
		// BMP rows are stored bottom-up, so the first row read fills y=h-1.
		for (int y = h-1; y >= 0; y--) {
			for (int x = 0; x < w; x++) {
				data[0][y*w+x] = p[(b1[c] & 0xff)];
				c++;
			}
			c += drop;
		}
        return bi;
	}

	/**
     * Load 16-bit bitmap data in RGB565 format into a BufferedImage.
     */
    private static BufferedImage load16BitRgb565(int size, int h, int w, InputStream in) throws IOException {
		// determine number of extra bytes for each line, if any
		int drop = (size / h) - w*2;
		// Example: w=3 gives 6 pixel bytes per row padded to 8, so size/h=8 and drop=2.
		if (drop == 4 || drop < 0) {      			
			drop = 0;
		}
        int j = 0;
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_USHORT_565_RGB);
        DataBufferUShort db = (DataBufferUShort)bi.getRaster().getDataBuffer(); 
		short[][] data = db.getBankData();
        byte[] b1 = new byte[bufferLength(((long)w + drop)*2, h)];
        readFully(in, b1);
        for (int y = h-1; y >= 0; y--) {
        	for (int x = 0; x < w; x++) {
        		int off = (y*w + x);
         		// Pixels are little-endian and are stored unchanged in the raster.
         		int val = (b1[j] & 0xff) | ((b1[j+1] & 0xff) << 8);
         		data[0][off] = (short)val; 
         		j += 2;
        	}
        	j += drop;
        }
    	return bi;
    }
    

    /**
     * Load 16-bit bitmap data in RGB555 format into a BufferedImage.
     */
    private static BufferedImage load16BitRgb555(int size, int h, int w, InputStream in) throws IOException {
		// determine number of extra bytes for each line, if any
		int drop = (size / h) - w*2;
		if (drop == 4 || drop < 0) {      			
			drop = 0;
		}
        int j = 0;
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_USHORT_555_RGB);
        DataBufferUShort db = (DataBufferUShort)bi.getRaster().getDataBuffer(); 
		short[][] data = db.getBankData();
        byte[] b1 = new byte[bufferLength(((long)w + drop)*2, h)];
        readFully(in, b1);
        for (int y = h-1; y >= 0; y--) {
        	for (int x = 0; x < w; x++) {
        		int off = (y*w + x);
         		int val = (b1[j] & 0xff) | ((b1[j+1] & 0xff) << 8);
         		data[0][off] = (short)val; 
         		j += 2;
        	}
        	j += drop;
        }
    	return bi;
    }
    

    /**
     * Load 24-bit bitmap data into a BufferedImage.
     */
    private static BufferedImage load24Bit(int size, int h, int w, InputStream in) throws IOException {
		// determine number of extra bytes for each line, if any
		int drop = (size / h) - w*3;
		if (drop == 4 || drop < 0) {      			
			drop = 0;
		}
        int j = 0;
        // ABGR stores bytes as A,B,G,R, so the file's B,G,R order copies straight into
        // off+1..off+3 after an opaque alpha.
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
        DataBufferByte db = (DataBufferByte)bi.getRaster().getDataBuffer(); 
		byte[][] data = db.getBankData();
        // Example: w=3 has 9 pixel bytes padded to 12, so drop=3.
        byte[] b1 = new byte[bufferLength(((long)w + drop)*3, h)];
        readFully(in, b1);
        for (int y = h-1; y >= 0; y--) {
        	for (int x = 0; x < w; x++) {
        		int off = (y*w + x)*4; 
        		data[0][off] = (byte)255;
        		data[0][off+1] = b1[j];
        		data[0][off+2] = b1[j+1];
        		data[0][off+3] = b1[j+2];
        		j += 3;
        	}
        	j += drop;
        }
    	return bi;
    }
    

	/**
	 * Read a little-endian 32-bit integer.
	 */
	private static int readLeInt(byte b[], int pos) {
		// Bytes pos..pos+3, least significant first.
		return (b[pos+3] & 0xff) << 24 |
		            (b[pos+2] & 0xff) << 16 |
		            (b[pos+1] & 0xff) << 8 |
		            (b[pos+0] & 0xff);
	}
	
	/**
	 * Read a little-endian short.
	 */
	private static short readLeShort(byte b[], int pos) {
		return (short)((b[pos+1] & 0xff) << 8 | (b[pos+0] & 0xff));
	}
	
	/**
	 * The multiply is done in long so that an oversized image raises an IOException instead of
	 * wrapping round.
	 */
	private static int bufferLength(long rowBytes, int h) throws IOException {
		long len = rowBytes * h;
		if (len > Integer.MAX_VALUE) {
			throw new IOException("Bitmap data too large");
		}
		return (int)len;
	}

	/**
	 * Stops quietly at end of stream. Bytes not read stay 0, so a truncated file yields black
	 * rows.
	 */
	private static void readFully(InputStream in, byte[] b) throws IOException {
		int len = b.length;
		int off = 0;
		while (len > 0) {
			int count = in.read(b, off, len);
			if (count < 0) {
				// end of stream
				break;
			}
			off += count;
			len -= count;
		}
		return;
	}
}
