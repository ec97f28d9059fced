package com.taltarix.timewall;

import static org.junit.Assert.fail;

import com.taltarix.ivcore.Animator;
import com.taltarix.timewall.io.twc.TWCReader;
import com.taltarix.twcommon.CommonReaderClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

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
	final List<Throwable> failures = new java.util.concurrent.CopyOnWriteArrayList<>();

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
		// An exception thrown while Swing paints or dispatches fails the test at close.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> f.failures.add(e));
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
		// The first display keeps the panel's own aspect until the next layout pass re-sizes the
		// panel, which sets Viewport's fixed 1.6; Swing may do that pass before or after a test looks,
		// so do it now (see the test report).
		edt(() -> f.panel.setBounds(f.panel.getBounds()));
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
		Thread render = wall.getEngine() == null ? null : wall.getEngine().getScene().getThread();
		edt(() -> {
			panel.destroy();
			frame.dispose();
		});
		// The render thread must end without leaving the global in-progress flag on, or the next
		// wall's hit tests would be blind.
		if (render != null) render.join(10000);
		if (Animator.isInProgress()) throw new AssertionError("a destroyed wall left the animation flag on");
		if (!failures.isEmpty()) throw new AssertionError("thrown on the event thread", failures.get(0));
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
		await(() -> !wall.getEngine().getScene().getScene().isRunning() && !Animator.isInProgress(), "the animation ends");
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
	 * (sampled on a 3-pixel grid): the middle one of the middle run.
	 */
	public Map<Object, Point> cardPixels(BufferedImage img) throws Exception {
		return edt(() -> {
			Map<Object, List<Point>> rows = new LinkedHashMap<>();
			for (int y = 1; y < img.getHeight(); y += 3) {
				Object run = null;
				int start = 0;
				for (int x = 1; x <= img.getWidth(); x += 3) {
					DefaultCard c = x < img.getWidth() ? (DefaultCard) wall.hitTestCard(x, y) : null;
					if (c != null && c.getCardColor() != null && img.getRGB(x, y) != c.getCardColor().getRGB()) c = null;
					Object id = c == null ? null : c.getId();
					if (id != null && id.equals(run)) continue;
					if (run != null) rows.computeIfAbsent(run, k -> new ArrayList<>()).add(new Point(start + (x - start) / 6 * 3, y));
					run = id;
					start = x;
				}
			}
			Map<Object, Point> mid = new LinkedHashMap<>();
			rows.forEach((id, list) -> mid.put(id, list.get(list.size() / 2)));
			return mid;
		});
	}

	private static final Map<String, Point> PIXELS = new HashMap<>();

	/** A pixel of the sample's labelled card as first shown in a panel of this size (scanned once per size). */
	public Point at(String label) throws Exception {
		String size = "@" + panel.getWidth() + "x" + panel.getHeight();
		if (!PIXELS.containsKey(label + size)) {
			cardPixels(paint()).forEach((id, p) -> PIXELS.put(((DefaultCard) model.getCard(id)).getLabel() + size, p));
		}
		return PIXELS.get(label + size);
	}

	/** The card's extent along row p.y: hitTestCard from p, walked left and right while it finds the same card. */
	public int[] cardRun(Object id, Point p) throws Exception {
		return edt(() -> {
			int l = p.x, r = p.x;
			while (l > 0 && id.equals(idAt(l - 1, p.y))) l--;
			while (r < panel.getWidth() - 1 && id.equals(idAt(r + 1, p.y))) r++;
			return new int[] {l, r};
		});
	}

	/** The id of the card hitTestCard finds at (x, y), or null. */
	public Object idAt(int x, int y) {
		Object card = wall.hitTestCard(x, y);
		return card == null ? null : model.getId(card);
	}

	/** True if the pixel lies on the colour line from a to b (a shade or blend of the two). */
	public static boolean between(int rgb, Color a, Color b) {
		int[] p = {rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255};
		int[] x = {a.getRed(), a.getGreen(), a.getBlue()}, y = {b.getRed(), b.getGreen(), b.getBlue()};
		int k = 0;
		for (int i = 1; i < 3; i++) if (Math.abs(y[i] - x[i]) > Math.abs(y[k] - x[k])) k = i;
		double t = x[k] == y[k] ? 0 : (p[k] - x[k]) / (double) (y[k] - x[k]);
		for (int i = 0; i < 3; i++) if (t < -0.02 || t > 1.02 || Math.abs(x[i] + t * (y[i] - x[i]) - p[i]) > 3) return false;
		return true;
	}

	/** Pixels of exactly colour c inside r. */
	public static int count(BufferedImage img, Color c, Rectangle r) {
		int n = 0;
		Rectangle in = r.intersection(new Rectangle(img.getWidth(), img.getHeight()));
		for (int y = in.y; y < in.y + in.height; y++)
			for (int x = in.x; x < in.x + in.width; x++)
				if (img.getRGB(x, y) == c.getRGB()) n++;
		return n;
	}

	/**
	 * The y of each horizontal row line (y-axis line colour) crossing column x between the top and
	 * bottom of the wall face there (its wall-coloured pixels).
	 */
	public List<Integer> rowLines(BufferedImage img, int x) {
		int wallRgb = model.getWallColor().getRGB(), line = model.getYAxisLinesColor().getRGB();
		int top = 0, bottom = img.getHeight() - 1;
		while (top < bottom && img.getRGB(x, top) != wallRgb) top++;
		while (bottom > top && img.getRGB(x, bottom) != wallRgb) bottom--;
		List<Integer> lines = new ArrayList<>();
		for (int y = Math.max(0, top - 3); y <= Math.min(img.getHeight() - 1, bottom + 3); y++)
			if (img.getRGB(x, y) == line && (y == 0 || img.getRGB(x, y - 1) != line)) lines.add(y);
		return lines;
	}

	/** The first component of the type under root (depth first) that passes the test. */
	public static <T> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
			T t = c instanceof Container ? find((Container) c, type, test) : null;
			if (t != null) return t;
		}
		return null;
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
