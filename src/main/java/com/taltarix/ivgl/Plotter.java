package com.taltarix.ivgl;

import com.taltarix.ivcore.Renderer;
import com.taltarix.matrix.Matrix4;
import com.taltarix.matrix.Vector4;
import com.taltarix.misc.Scale;
import com.taltarix.misc.Tally;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Drawing context handed to every scene node: a software copy of the GL pipeline (modelview
 * stack, perspective, viewport, near-plane clipping and select-mode picking) that draws through
 * ScreenCanvas and VectorFont. Angles are in tenths of a degree, and matrices use the row layout
 * of Matrix4, with the translation in row 3.
 */
public class Plotter {

    private ScreenCanvas canvas;
    private Renderer renderer;
    private Rectangle viewBounds;
    // Size of the current back buffer; a new view size gets a new buffer at the next render
    private Dimension bufferSize;

    private Matrix4 modelview = new Matrix4();
    private Matrix4 projection = new Matrix4();
    private Stack<Matrix4> stack = new Stack<Matrix4>();
    private int viewWidth;
    private int viewHeight;

    // Clip coordinates of the open line strip or polygon
    private ArrayList<double[]> vertices = new ArrayList<double[]>();
    private boolean lineOpen;
    private double[] textOrigin = new double[3];

    private boolean picking;
    private int pickX, pickY, pickWidth = 1, pickHeight = 1, pickId, hits;
    private int[] selectBuffer;

//--- Constructor

    public Plotter(Container container) {
        canvas = new ScreenCanvas(container);
        renderer = new Renderer(this);
    }

//--- Frame

    public Renderer getRenderer() {
        return renderer;
    }

    public void setViewBounds(Rectangle r) {
        viewBounds = r;
        canvas.setSize(r);
    }

    public Rectangle getViewBounds() {
        return viewBounds;
    }

    /**
     * Starts a frame on a cleared back buffer and draws nothing. A null Graphics (JOGL, or a panel
     * that is not displayable) and a missing view size leave everything as it is.
     */
    public synchronized void render(Graphics g) {
        if (g == null || viewBounds == null) return;
        canvas.setGraphics((Graphics2D) g);
        if (viewBounds.getSize().equals(bufferSize)) {
            canvas.getGraphics().clearRect(0, 0, bufferSize.width, bufferSize.height);
        } else {
            canvas.createBackBuffer();
            bufferSize = viewBounds.getSize();
        }
    }

    /** Copies the back buffer to the Graphics given to render. */
    public synchronized void flush() {
        canvas.flushBuffer();
    }

    public void setGraphics(Graphics g) {
        canvas.setGraphics((Graphics2D) g);
    }

    public Graphics2D getGraphics() {
        return canvas.getGraphics();
    }

    // Asked only in TimeWallCard's pass 8, which no renderer runs; nothing fills the set.
    public Plotter getContext() {
        return this;
    }

    public java.util.Set getNodeSet() {
        return java.util.Collections.EMPTY_SET;
    }

    // No depth buffer: the wall sorts its rows itself.
    public void setOverlay(boolean on) { }

    public void setDepthTest(boolean on) { }

//--- Matrices

    // Every caller wants the current model transform (mode 2, or 4 in TimeWallRow), so the mode
    // selects nothing.
    public void setMatrixMode(int mode) { }

    public Matrix4 getMatrix() {
        Matrix4 m = new Matrix4();
        m.set(modelview);
        return m;
    }

    public void loadMatrix(Matrix4 m) {
        modelview.set(m);
    }

    public void pushMatrix() {
        stack.push(getMatrix());
    }

    public void popMatrix() {
        modelview = stack.pop();
    }

    // The label only names the bracket.
    public void pushMatrix(String label) {
        pushMatrix();
    }

    public void popMatrix(String label) {
        popMatrix();
    }

    public void translate(double x, double y, double z) {
        Matrix4 t = new Matrix4();
        t.values[3] = new double[] { x, y, z, 1 };
        multiply(t);
    }

    /** Counter-clockwise about 'x', 'y' or 'z', as glRotated. */
    public void rotate(int tenths, char axis) {
        double a = toRadians(tenths);
        int i = (axis - 'w') % 3, j = (i + 1) % 3;
        Matrix4 r = new Matrix4();
        r.values[i][i] = r.values[j][j] = Math.cos(a);
        r.values[i][j] = Math.sin(a);
        r.values[j][i] = -Math.sin(a);
        multiply(r);
    }

    public void scale(double x, double y, double z) {
        Matrix4 s = new Matrix4();
        s.values[0][0] = x;
        s.values[1][1] = y;
        s.values[2][2] = z;
        multiply(s);
    }

    public double toRadians(double tenths) {
        return Math.toRadians(tenths / 10);
    }

    /** Eye-space z of the current origin. */
    public double getDepth() {
        return modelview.values[3][2];
    }

    /**
     * Perspective as gluPerspective, with the field of view in tenths of a degree. The modelview
     * starts over for the lookAt that follows, so frames do not pile up.
     */
    public void setProjection(int fovTenths, double aspect, double near, double far) {
        double f = 1 / Math.tan(toRadians(fovTenths) / 2);
        projection = new Matrix4();
        projection.values[0][0] = f / aspect;
        projection.values[1][1] = f;
        projection.values[2][2] = (far + near) / (near - far);
        projection.values[2][3] = -1;
        projection.values[3][2] = 2 * far * near / (near - far);
        projection.values[3][3] = 0;
        modelview = new Matrix4();
    }

    /** As gluLookAt; up is always 0, which means +y. */
    public void lookAt(double ex, double ey, double ez, double cx, double cy, double cz, int up) {
        double[] f = unit(cx - ex, cy - ey, cz - ez);
        double[] s = unit(-f[2], 0, f[0]); // f x up
        double[] u = { -s[2] * f[1], s[2] * f[0] - s[0] * f[2], s[0] * f[1] }; // s x f
        Matrix4 m = new Matrix4();
        m.values = new double[][] { { s[0], u[0], -f[0], 0 }, { s[1], u[1], -f[1], 0 },
                { s[2], u[2], -f[2], 0 },
                { -(s[0] * ex + s[1] * ey + s[2] * ez), -(u[0] * ex + u[1] * ey + u[2] * ez),
                        f[0] * ex + f[1] * ey + f[2] * ez, 1 } };
        multiply(m);
    }

    /**
     * The back buffer is the panel's own, so only the size maps (as in ScreenCanvas.setSize); x
     * and y are not used.
     */
    public void setViewport(int x, int width, int y, int height) {
        viewWidth = width;
        viewHeight = height;
    }

//--- Primitives

    public void setColor(Color c) {
        canvas.setColor(c);
        // the vector font draws in this color too
        canvas.setTextColor(c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0);
    }

    public void setColor(double[] rgb) {
        setColor(rgb[0], rgb[1], rgb[2]);
    }

    public void setColor(double red, double green, double blue) {
        setColor(new Color((float) red, (float) green, (float) blue));
    }

    /** Second color of the gradient for the next polygon fills; null for solid fills. */
    public void setFillColor(Color c) {
        canvas.setFillGradient(c);
    }

    public void beginLine() {
        vertices.clear();
        lineOpen = true;
    }

    public void vertex(double[] xy) {
        vertex3d(xy[0], xy[1], 0, true);
    }

    /** With draw false it is a pen-up move: nothing is drawn or added. */
    public void vertex3d(double x, double y, double z, boolean draw) {
        if (draw) vertices.add(clip(x, y, z));
    }

    /** Draws the strip, cut at the near plane. Lines are not picked. */
    public void endLine() {
        if (!lineOpen) return;
        lineOpen = false;
        for (int k = 1; k < vertices.size() && !picking; k++) {
            double[] a = vertices.get(k - 1), b = vertices.get(k);
            if (behind(a) && behind(b)) continue;
            canvas.moveTo(toPoint(behind(a) ? cut(a, b) : a));
            canvas.lineTo(toPoint(behind(b) ? cut(a, b) : b));
        }
    }

    public void beginPolygon() {
        vertices.clear();
    }

    public void beginPolygon(String name) {
        beginPolygon();
    }

    public void endPolygon() {
        endPolygon(null, false);
    }

    /**
     * Fills the polygon cut at the near plane; name picks the gradient direction ("drawFloor" or
     * not). In pick mode the polygon is hit-tested instead.
     */
    public void endPolygon(String name, boolean wall) {
        ArrayList<double[]> kept = new ArrayList<double[]>();
        for (int k = 0; k < vertices.size(); k++) {
            double[] a = vertices.get(k), b = vertices.get((k + 1) % vertices.size());
            if (!behind(a)) kept.add(a);
            if (behind(a) != behind(b)) kept.add(cut(a, b));
        }
        Point[] points = new Point[kept.size()];
        for (int k = 0; k < points.length; k++) points[k] = toPoint(kept.get(k));
        if (picking) pick(points);
        else if (points.length > 0) canvas.fillPolygon(points, points.length, name);
    }

    /** Corners, not width and height. */
    public void fillRect(double x1, double y1, double x2, double y2) {
        beginPolygon();
        quad(x1, y1, x2, y2);
        endPolygon();
    }

    public void drawRect(double x1, double y1, double x2, double y2) {
        beginLine();
        quad(x1, y1, x2, y2);
        vertex(new double[] { x1, y1 });
        endLine();
    }

//--- Text

    public void setFont(Font font) {
        canvas.setFont(font);
    }

    public void setScale(double scale) {
        canvas.setScale(scale);
    }

    // The second line of a label gets its own setTextOrigin.
    public void setLineSpacing(double spacing) { }

    /**
     * Sets the vector font scale at which nChars 10-unit cells fit width and a 14-unit glyph fits
     * height, and reports it in out.
     */
    public void fitText(int nChars, double width, double height, double depth, Scale out) {
        out.factor = (float) Math.min(width / (10 * nChars), height / 14);
        setScale(out.factor);
    }

    /**
     * How many 10-unit cells fit width on one line of a two-line label: TimeWallCard.drawLabel
     * steps its lines by the card height times the factor, so two lines fit at factor 1/2.
     */
    public int fitLength(String text, float width, float height, float depth, Scale dims) {
        dims.factor = 0.5f;
        return (int) (width / (10 * dims.factor));
    }

    /** Origin of the next text: model space for the vector font, projected for AWT text. */
    public void setTextOrigin(double x, double y, double z, boolean fixedWidth) {
        textOrigin = new double[] { x, y, z };
        double[] c = clip(x, y, z);
        canvas.setTextPosition(behind(c) ? new Point(-10000, 0) : toPoint(c));
    }

    // VectorFont glyph vertices are relative to the text origin.
    public void beginText() {
        pushMatrix();
        translate(textOrigin[0], textOrigin[1], textOrigin[2]);
    }

    public void endText() {
        popMatrix();
    }

    public void drawText(String text, boolean fixedWidth) {
        canvas.drawText(this, text, fixedWidth, true);
    }

    /** Draws only if the text fits; penYDown false ends AWT text at the origin. */
    public void drawText(String text, double fitWidth, boolean fixedWidth, boolean penYDown) {
        canvas.drawTextIfFits(this, text, fitWidth, fixedWidth, penYDown);
    }

    /** Window point of a model point, with y up. */
    public Point project(double x, double y, double z) {
        return toPoint(clip(x, y, z));
    }

//--- Picking

    /** The pick point, in panel pixels with y down. */
    public void setEvent(Tally t) {
        pickX = t.x;
        pickY = t.y;
    }

    public void setPickRegion(int width, int height) {
        pickWidth = width;
        pickHeight = height;
    }

    public void setSelectBuffer(int[] buffer, int length) {
        selectBuffer = buffer;
    }

    /** Until endPick nothing is drawn; polygons and rects under the pick point leave hit records. */
    public void beginPick() {
        picking = true;
        hits = 0;
    }

    public void setPickId(int id) {
        pickId = id;
    }

    /** Returns the number of hit records. */
    public int endPick(int[] buffer) {
        picking = false;
        return hits;
    }

//--- Private methods

    private void multiply(Matrix4 m) {
        // as glMultMatrix: m acts on vertices before the current matrix
        modelview = m.multiply(modelview);
    }

    private static double[] unit(double x, double y, double z) {
        double l = Math.sqrt(x * x + y * y + z * z);
        return new double[] { x / l, y / l, z / l };
    }

    private double[] clip(double x, double y, double z) {
        Vector4 c = projection.transform(modelview.transform(new Vector4(x, y, z, 1)));
        return new double[] { c.getX(), c.getY(), c.getZ(), c.getW() };
    }

    // Behind the near plane, where z + w < 0 in clip coordinates
    private static boolean behind(double[] c) {
        return c[2] + c[3] < 0;
    }

    // Where the edge a-b crosses the near plane
    private static double[] cut(double[] a, double[] b) {
        double t = (a[2] + a[3]) / (a[2] + a[3] - b[2] - b[3]);
        double[] c = new double[4];
        for (int j = 0; j < 4; j++) c[j] = a[j] + t * (b[j] - a[j]);
        return c;
    }

    // Window point with y up, as ScreenCanvas takes it
    private Point toPoint(double[] c) {
        return new Point((int) Math.floor((c[0] / c[3] + 1) * viewWidth / 2 + 0.5),
                (int) Math.floor((c[1] / c[3] + 1) * viewHeight / 2 + 0.5));
    }

    private void quad(double x1, double y1, double x2, double y2) {
        vertex(new double[] { x1, y1 });
        vertex(new double[] { x2, y1 });
        vertex(new double[] { x2, y2 });
        vertex(new double[] { x1, y2 });
    }

    // A GL select record: one name, two depth words (not read by SceneNode.pickHit), the id.
    private void pick(Point[] points) {
        Polygon shape = new Polygon();
        for (Point p : points) {
            canvas.flipY(p);
            shape.addPoint(p.x, p.y);
        }
        if (shape.intersects(pickX - pickWidth / 2.0, pickY - pickHeight / 2.0, pickWidth, pickHeight)) {
            System.arraycopy(new int[] { 1, 0, 0, pickId }, 0, selectBuffer, 4 * hits++, 4);
        }
    }

} // class
