package com.taltarix.timewall;

import static org.junit.Assert.fail;

import com.taltarix.ivcore.Animator;
import com.taltarix.timewall.io.twc.TWCReader;
import com.taltarix.twcommon.CommonReaderClient;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A host as the tests need it: a JFrame with a TimeWallPanel whose TimeWall is put in the state a
 * passed licence check leaves, showing example/sample.twc (or a given model).
 */
public class WallFixture {
	public JFrame frame;
	public TimeWallPanel panel;
	public TimeWall wall;
	public DefaultTimeWallModel model;
	public final CommonReaderClient client = new CommonReaderClient();

	/** Reads the sample file through the reader and the common client. */
	public DefaultTimeWallModel readSample() throws Exception {
		TWCReader reader = new TWCReader();
		reader.setClient(client);
		return (DefaultTimeWallModel) reader.read("example/sample.twc");
	}

	public static WallFixture open() throws Exception {
		return open(null, null);
	}

	/**
	 * Builds the host on the EDT in the documented order; extras runs after setDataModel (to add
	 * status or filter panels) and before the frame is shown. Returns once the first paint has set
	 * the engine.
	 */
	public static WallFixture open(DefaultTimeWallModel m, Consumer<WallFixture> extras) throws Exception {
		WallFixture f = new WallFixture();
		f.model = m != null ? m : f.readSample();
		edt(() -> {
			f.frame = new JFrame();
			f.panel = new TimeWallPanel(800, 500);
			f.wall = f.panel.getTimeWall();
			license(f.wall);
			f.wall.setDataModel(f.model);
			if (extras != null) extras.accept(f);
			f.frame.getContentPane().add(f.panel, BorderLayout.CENTER);
			f.frame.setSize(800, 500);
			f.frame.setVisible(true);
		});
		f.await(() -> f.wall.getEngine() != null, "first paint sets the engine");
		return f;
	}

	/** The state a passed licence check leaves. */
	public static void license(TimeWall wall) {
		try {
			Field licensed = TimeWall.class.getDeclaredField("licensed");
			licensed.setAccessible(true);
			licensed.setBoolean(wall, true);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public void close() throws Exception {
		edt(() -> {
			panel.destroy();
			frame.dispose();
		});
		// Animator.suspend sets the global in-progress flag when destroy interrupts its wait, which
		// would blind the next wall's hit tests (see the test report).
		Animator.setInProgress(false, "test teardown");
	}

	public interface Job {
		void run() throws Exception;
	}

	public static void edt(Job job) throws Exception {
		edt(() -> {
			job.run();
			return null;
		});
	}

	public static <T> T edt(Callable<T> call) throws Exception {
		Object[] out = new Object[1];
		Exception[] err = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				out[0] = call.call();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		if (err[0] != null) throw err[0];
		@SuppressWarnings("unchecked") T t = (T) out[0];
		return t;
	}

	/** Waits up to 10 s for the condition, without holding the EDT. */
	public void await(BooleanSupplier condition, String what) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !edt(condition::getAsBoolean);) {
			if (System.currentTimeMillis() > end) fail("timed out waiting until " + what);
			Thread.sleep(10);
		}
	}

	/** Waits until no animation runs, so hit tests answer again. */
	public void awaitIdle() throws Exception {
		await(() -> !Animator.isInProgress(), "the animation ends");
	}

	/** Paints the panel as Swing would into an image of its size. */
	public BufferedImage paint() throws Exception {
		return edt(() -> {
			BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			panel.paint(g);
			g.dispose();
			return img;
		});
	}

	/**
	 * For each card id, a pixel where hitTestCard finds the card and the image shows its own colour
	 * (the centre of the longest such run on a 3-pixel grid).
	 */
	public Map<Object, Point> cardPixels(BufferedImage img) throws Exception {
		return edt(() -> {
			Map<Object, Point> best = new LinkedHashMap<>();
			Map<Object, Integer> size = new LinkedHashMap<>();
			for (int y = 1; y < img.getHeight(); y += 3) {
				Object run = null;
				int start = 0;
				for (int x = 1; x <= img.getWidth(); x += 3) {
					Object hit = x < img.getWidth() ? wall.hitTestCard(x, y) : null;
					DefaultCard c = (DefaultCard) hit;
					if (c != null && c.getCardColor() != null && img.getRGB(x, y) != c.getCardColor().getRGB()) c = null;
					Object id = c == null ? null : c.getId();
					if (id != null && id.equals(run)) continue;
					if (run != null && x - start > size.getOrDefault(run, 0)) {
						size.put(run, x - start);
						best.put(run, new Point((start + x - 3) / 2, y));
					}
					run = id;
					start = x;
				}
			}
			return best;
		});
	}

	public DefaultCard card(String label) {
		for (Object o : model.getCardsCollection()) {
			if (((DefaultCard) o).getLabel().equals(label)) return (DefaultCard) o;
		}
		throw new AssertionError("no card " + label);
	}

	/** Dispatches a mouse event to the panel as the event queue would. */
	public void mouse(int id, int x, int y) throws Exception {
		edt(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false,
				id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON)));
	}
}
