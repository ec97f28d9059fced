/*
 * Holds a BufferedImage loaded from a path and base and turns it into pixel bytes for a GL
 * texture, alongside an int texture id set by the caller. load decodes through ImageIO, or through
 * BmpLoader for .bmp paths when ImageIO has no BMP reader. toByteBuffer scales the image to the
 * power-of-two size from getPowerOfTwoSize, flips it top to bottom, then packs the pixels. The
 * size getters and toByteBuffer need load or setImage to have run first, since image starts as
 * null.
 */
package com.taltarix.jogl;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.imageio.ImageIO;

public class TextureImage
{
	private BufferedImage image = null;
	private int textureId;

	/**
	 * Gets the height.
	 * @return Returns an int
	 */
	public int getHeight()
	{
		return image.getHeight();
	}

	/**
	 * Gets the width.
	 * @return Returns an int
	 */
	public int getWidth()
	{
		return image.getWidth();
	}
	
	/**
	 * @param textureId The textureId to set.
	 */
	public void setTextureId(int textureId)
	{
		this.textureId = textureId;
	}

	/**
	 * @return Returns the textureId.
	 */
	public int getTextureId()
	{
		return textureId;
	}
	
	/**
	 * With alpha false each pixel becomes four bytes R, G, B, A, where opaque white (ARGB
	 * 0xffffffff) gets alpha 0 and every other pixel 255; with alpha true each pixel becomes a
	 * single byte, the low (blue) byte of its ARGB value.
	 */
	public ByteBuffer toByteBuffer(boolean alpha)
	{
		Dimension size = getPowerOfTwoSize();
		BufferedImage scaled = scaleImage(image, (int)size.getWidth(), (int)size.getHeight());
		BufferedImage flip = flipVertically(scaled);
		if (!alpha) {
			ByteBuffer buf1 = ByteBuffer.allocateDirect(flip.getWidth()*flip.getHeight()*4);
			for (int y = 0; y < flip.getHeight(); y++) {
				for (int x = 0; x < flip.getWidth(); x++) {
					int c = flip.getRGB(x, y);
					int red = (c >> 16) & 0xff;
					int green = (c >> 8) & 0xff;
					int blue = (c >> 0) & 0xff;
					int alphaVal = (c == 0xffffffff) ? 0 : 255;
					buf1.put((byte)red);
					buf1.put((byte)green);
					buf1.put((byte)blue);
					buf1.put((byte)alphaVal);
				}
			}
			return buf1;
		} else {
			ByteBuffer buf2 = ByteBuffer.allocateDirect(flip.getWidth()*flip.getHeight());
			for (int y = 0; y < flip.getHeight(); y++) {
				for (int x = 0; x < flip.getWidth(); x++) {
					buf2.put((byte)flip.getRGB(x, y));
				}
			}
			return buf2;
		}
	}
	
    private boolean isBmpReaderAvailable() {
        String[] formatNames = ImageIO.getReaderFormatNames();
        for (int i = 0; i < formatNames.length; i++) {
            if (formatNames[i].toLowerCase(java.util.Locale.ENGLISH).equals("bmp")) {
                return true;
            }
        }
        return false;
    }
    
    public void load(String path, String base) throws IOException {
    	if (!isBmpReaderAvailable() && path.toLowerCase().endsWith(".bmp")) {
    		// BmpLoader returns null for files it cannot handle, which leaves image null.
    		image = BmpLoader.load(path, base);
    	} else {
    		image = readImage(path, base);
    	}
    }
    
    private BufferedImage readImage(String path, String base) throws IOException {
        InputStream stream = ResourceLocator.open(path, base);
        if (stream == null) {
            throw new IOException("Missing image file: " + path);
        }
        // ImageIO.read returns null when no reader accepts the data, so an unsupported format is
        // reported as missing. ImageIO leaves the stream open, so it is closed here.
        try {
            BufferedImage image = ImageIO.read(stream);
            if (image == null) {
                throw new IOException("Missing image file: " + path);
            }
            return image;
        } finally {
            stream.close();
        }
    }
    
    private BufferedImage scaleImage(BufferedImage image, int width, int height) {
        double scaleX = ((double) width) / image.getWidth();
        double scaleY = ((double) height) / image.getHeight();
        AffineTransform transform = new AffineTransform();
        transform.scale(scaleX, scaleY);
        // Nearest-neighbor sampling copies source pixels without blending, so exact white pixels
        // stay exact and toByteBuffer can still make them transparent.
        AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        return op.filter(image, null);
    }
    
    /**
     * Scaling y by -1 after translating by -height maps row y to height - y, putting the top row
     * at the bottom, where GL expects the first texture row.
     */
    private BufferedImage flipVertically(BufferedImage image) {
        AffineTransform transform = AffineTransform.getScaleInstance(1, -1);
        transform.translate(0, -image.getHeight(null));
        AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        return op.filter(image, null);
    }
    
    /**
     * Rounds each side up to the next power of two, capped at 2048: a width of 300 gives log2 of
     * about 8.23, rounded up to 9, so 512; a width of 3000 gives 2048.
     */
    public Dimension getPowerOfTwoSize() {
    	double texwidth;
		if (image.getWidth() <= 2048) {
			texwidth = Math.log(image.getWidth()) / Math.log(2);
		} else {
			texwidth = Math.log(2048) / Math.log(2);
		}
		double texheight;
		if (image.getHeight() <= 2048) {
			texheight = Math.log(image.getHeight()) / Math.log(2);
		} else {
			texheight = Math.log(2048) / Math.log(2);
		}
		int texw = (int)texwidth;
		int texh = (int)texheight;
		if (texwidth != texw) {
			texw = texw + 1;
		}
		if (texheight != texh) {
			texh = texh + 1;
		}
		return new Dimension(1 << texw, 1 << texh);
    }

	/**
	 * @param image The image to set.
	 */
	void setImage(BufferedImage image)
	{
		this.image = image;
	}
}
