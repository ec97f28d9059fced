package com.taltarix.jogl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** BmpLoader on plain bitmaps, and TextureImage's use of the file. */
public class ImageLoadTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A bitmap with the given info header fields, extra bytes (masks) and pixel data. */
	private BufferedImage bmp(int w, int h, int bpp, int compression, int size, byte[] extra, byte[] pixels)
			throws Exception {
		ByteBuffer b = ByteBuffer.allocate(54 + extra.length + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(54 + extra.length);
		b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) bpp).putInt(compression)
				.putInt(size).putInt(0).putInt(0).putInt(0).putInt(0);
		b.put(extra).put(pixels);
		Files.write(new File(dir.getRoot(), "t.bmp").toPath(), b.array());
		return BmpLoader.load("t.bmp", dir.getRoot().getPath());
	}

	@Test
	public void rowPaddingAndColorMasksAreSkipped() throws Exception {
		// 24 bits, 1x2, size field 0: each 3-byte row is padded to 4. Bottom row blue, top row red.
		BufferedImage img = bmp(1, 2, 24, 0, 0, new byte[0],
				new byte[] {(byte) 255, 0, 0, 0, 0, 0, (byte) 255, 0});
		assertEquals(0xffff0000, img.getRGB(0, 0));
		assertEquals(0xff0000ff, img.getRGB(0, 1));

		// 16 bits RGB555, 1x2, size field 0: each 2-byte row is padded to 4. Bottom blue, top red.
		img = bmp(1, 2, 16, 0, 0, new byte[0], new byte[] {0x1f, 0, 0, 0, 0, 0x7c, 0, 0});
		assertEquals(0xffff0000, img.getRGB(0, 0));
		assertEquals(0xff0000ff, img.getRGB(0, 1));

		// 16 bits with compression 3: the red, green and blue masks (565) come before the pixel.
		byte[] masks = {0, (byte) 0xf8, 0, 0, (byte) 0xe0, 0x07, 0, 0, 0x1f, 0, 0, 0};
		img = bmp(1, 1, 16, 3, 4, masks, new byte[] {0x1f, 0, 0, 0});
		assertEquals(0xff0000ff, img.getRGB(0, 0));
	}

	@Test
	public void loadingAnImageClosesTheFile() throws Exception {
		File fds = new File("/proc/self/fd");
		Assume.assumeTrue(fds.isDirectory());
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", dir.newFile("t.png"));
		Files.write(dir.newFile("t.xyz").toPath(), new byte[] {1, 2, 3});
		int before = fds.list().length;
		for (int i = 0; i < 40; i++) {
			new TextureImage().load("t.png", dir.getRoot().getPath());
			try {
				new TextureImage().load("t.xyz", dir.getRoot().getPath());
			} catch (java.io.IOException expected) {
			}
		}
		assertTrue("open files grew by " + (fds.list().length - before), fds.list().length - before < 20);
	}
}
