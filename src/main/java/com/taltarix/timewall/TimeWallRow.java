/*
 * Draws one horizontal band of a time wall and converts between times and positions along it.
 * layoutLabels stores the visible time window and derives timeScale, the pixels per time unit,
 * from the width left between the two margins. Tick lines and cards are then placed at startX +
 * (time - viewStart) * timeScale. renderSelf paints the background, edge bands, tick labels and
 * the parent's draw items, and renderChildren walks the parent's card cursors to place and draw
 * the cards inside the window. Colors, fonts, margins and size come from setters called
 * beforehand, and clicks are turned into times and passed to the parent node.
 */
package com.taltarix.timewall;

import com.taltarix.ivcore.CompositeNode;
import com.taltarix.ivgl.Plotter;
import com.taltarix.misc.Bounds;
import com.taltarix.misc.Tally;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.HashMap;

/**
 * A single row within a {@link TimeWallNode}.
 */
class TimeWallRow extends CompositeNode {
    /**
     * Used until setFillColor is called; drawn as the row outline and as the edge bands.
     */
    private static final Color defaultFillColor = new Color(181, 175, 207);
    /**
     * Tolerance below which isFacingAway treats a dot product as exactly zero.
     */
    private static final double epsilon = Math.pow(10, -6);
    private static final Color markerColor = new Color(0, 0, 200);
    private static final short[] grayRgb = new short[] { 128, 128, 128 };
    private static final short[] mediumGrayRgb = new short[] { 173, 173, 173 };
    private static final short[] baseGrayRgb = new short[] { 190, 190, 190 };
    private static final short[] borderGrayRgb = new short[] { 192, 192, 192 };
    private static final short[] lightGrayRgb = new short[] { 211, 211, 211 };
    /**
     * About 0.91, the ratio of 173 to 190, so a channel of 100 darkens to 91.
     */
    private static final float darkenFactor = mediumGrayRgb[0]
            / (float) baseGrayRgb[0];
    /**
     * About 1.11, the ratio of 211 to 190, so 100 lightens to 111; lighten caps results at 255.
     */
    private static final float lightenFactor = lightGrayRgb[0]
            / (float) baseGrayRgb[0];

    /**
     * Font registry shared by every row and used only when GLSupport is not active; ids start at
     * 1, and -1 means no font.
     */
    private static int idCounter = 0;
    private static HashMap nameToId = new HashMap();
    private static HashMap idToName = new HashMap();

    /**
     * Slots stay null until layoutLabels runs with create true; addLabel fills existing slots in
     * order and never creates entries. isFull tests the capacity of 1500.
     */
    private TickEntry[] labels = new TickEntry[1500];
    private String[] labelTexts = new String[1500];
    /**
     * Number of leading entries in labels that are in use; paintContents draws only these.
     */
    private int labelCount = 0;
    private TimeWallNode parent;
    private double scrollOffset = 0;
    private double width = 0;
    private double height = 0;
    /**
     * Set only in the constructor: 0 uses the dark shade, 1 the base shade and 2 the light shade.
     * It also picks the edge bands, the text direction flag, the hit-test formula and which draw
     * items apply.
     */
    private int mode2;
    /**
     * Background RGB that renderSelf fills the row with, taken from darkRgb, baseRgb or lightRgb
     * according to mode2.
     */
    private short[] currentRgb = new short[3];
    /**
     * Written by updateNormal and read by isFacingAway and isEitherForward, so their answers
     * reflect the last updateNormal call.
     */
    private com.taltarix.matrix.Vector4 transform = new com.taltarix.matrix.Vector4();
    /**
     * Visible time window set by layoutLabels; tick and card tests treat both ends as inside.
     */
    private long viewStart = 0;
    private long viewEnd = 0;
    /**
     * Left and right margins in row pixels. The axis runs from startX to width - endX, and a
     * margin of 0 lets cards that cross that edge be stretched to the full width.
     */
    private double startX = 0;
    private double endX = 0;
    private double baseline = 0;
    private double topPad = 0;
    /**
     * Pixels per time unit, recomputed by layoutLabels; it is 1 when the window is empty.
     */
    private double timeScale = 0;
    /**
     * When false, renderChildren draws no cards, no tick axis is drawn, and draw items of kinds 2
     * and 3 are positioned by scrollOffset instead.
     */
    private boolean enabled2 = true;
    /**
     * Asks for a side band in mode 1 (1 for left, 2 for right) for the next renderSelf only, which
     * resets it to 0.
     */
    private int edgeFlag = 0;
    private Color fillColor = defaultFillColor;
    private String text = "";
    private Color textColor = Color.black;
    private Color valueColor = Color.black;
    private Color markerColorSet = markerColor;
    private Color lineColor = Color.black;
    /**
     * -1 means no named font; otherwise an id from GLSupport or registerFont.
     */
    private int fontId = -1;
    private boolean bold = false;
    private int fontSize = 12;
    /**
     * Each row has its own copies, so setBaseColor can overwrite them without changing the shared
     * gray constants. Until then they hold the grays 173, 190 and 211.
     */
    private final short[] darkRgb = mediumGrayRgb.clone();
    private final short[] baseRgb = baseGrayRgb.clone();
    private final short[] lightRgb = lightGrayRgb.clone();
    /**
     * Projected screen positions of the top-left, top-right, bottom-left and bottom-right corners,
     * refreshed by each renderSelf and read by pixelToValue.
     */
    private Point2D[] corners = new Point[4];

    public void setBaseColor(Color baseColor) {
        baseRgb[0] = (short) baseColor.getRed();
        baseRgb[1] = (short) baseColor.getGreen();
        baseRgb[2] = (short) baseColor.getBlue();
        // Both shades are derived from the new base. For example, (100, 200, 240) gives dark (91,
        // 182, 218) and light (111, 222, 255).
        darkRgb[0] = darken(baseRgb[0]);
        darkRgb[1] = darken(baseRgb[1]);
        darkRgb[2] = darken(baseRgb[2]);
        lightRgb[0] = lighten(baseRgb[0]);
        lightRgb[1] = lighten(baseRgb[1]);
        lightRgb[2] = lighten(baseRgb[2]);
        // Refreshes the background that renderSelf uses: mode 0 takes the dark shade, mode 2 the
        // light one, and any other mode the base color.
        switch (mode2) {
        case 0:
            currentRgb[0] = darkRgb[0];
            currentRgb[1] = darkRgb[1];
            currentRgb[2] = darkRgb[2];
            break;
        case 2:
            currentRgb[0] = lightRgb[0];
            currentRgb[1] = lightRgb[1];
            currentRgb[2] = lightRgb[2];
            break;
        default:
            currentRgb[0] = baseRgb[0];
            currentRgb[1] = baseRgb[1];
            currentRgb[2] = baseRgb[2];
            break;
        }
    }

    /**
     * Darken an RGB value.
     */
    private short darken(short rgb) {
        // The cast truncates, so 100 * 0.9105 = 91.05 becomes 91.
        return (short) (rgb * darkenFactor);
    }

    /**
     * Lighten an RGB value.
     */
    private short lighten(short rgb) {
        // The cap keeps the result a valid channel: 240 would give about 266 and 255 is returned
        // instead.
        return (short) Math.min(255, rgb * lightenFactor);
    }

    /**
     * Builds a new Color on each call from the current base channels.
     */
    public Color getBaseColor() {
        return new Color(baseRgb[0], baseRgb[1], baseRgb[2]);
    }

    /**
     * The mode's shade is applied once, here, to the given color. In mode 0 white is stored as
     * (232, 232, 232).
     */
    public void setFillColor(Color fillColor) {
        switch (mode2) {
        case 0:
            this.fillColor = new Color(darken((short) fillColor.getRed()),
                    darken((short) fillColor.getGreen()), darken((short) fillColor
                            .getBlue()));
            break;
        case 2:
            this.fillColor = new Color(
                    lighten((short) fillColor.getRed()),
                    lighten((short) fillColor.getGreen()),
                    lighten((short) fillColor.getBlue()));
            break;
        default:
            this.fillColor = fillColor;
            break;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public TimeWallRow(Plotter p) {
        // Uses mode 1, the base shade.
        this(p, 1);
    }

    public TimeWallRow(final Plotter p, int mode) {
        super(p);
        this.mode2 = mode;
        // The background starts from the default grays, because setBaseColor has not run yet.
        if (mode2 == 0) {
            currentRgb[0] = darkRgb[0];
            currentRgb[1] = darkRgb[1];
            currentRgb[2] = darkRgb[2];
        } else if (mode2 == 1) {
            currentRgb[0] = baseRgb[0];
            currentRgb[1] = baseRgb[1];
            currentRgb[2] = baseRgb[2];
        } else {
            currentRgb[0] = lightRgb[0];
            currentRgb[1] = lightRgb[1];
            currentRgb[2] = lightRgb[2];
        }

        // setCorners only copies into these objects, so they must exist before the first
        // renderSelf.
        for (int i = 0; i < 4; i++) {
            corners[i] = new Point();
        }
    }

    /**
     * Fills the next preallocated entry of panel instead of creating one, so panel's labels must
     * already exist from layoutLabels with create true. The capacity test reads this row's
     * labelCount; at 1500 the label is printed to standard output and dropped.
     */
    public void addLabel(long value, String text, TimeWallRow panel) {
        if (labelCount >= panel.labels.length) {
            System.out.println("Too many labels: " + text);
            return;
        }
        panel.labels[panel.labelCount].setName(text);
        panel.labels[panel.labelCount].setValue(value);
        ++panel.labelCount;
    }

    public int layoutLabels(long startTime, long endTime,
            TimeRange times, boolean create, TimeWallModel model) {
        // The window is stored first, because timeScale below and the later paint and card passes
        // read it.
        viewStart = startTime;
        viewEnd = endTime;
        if (create) {
            // Recreates all 1500 entries with empty names, which discards any earlier labels.
            for (int loop = 0; loop < labels.length; ++loop) {
                labels[loop] = new TickEntry();
                labelTexts[loop] = "";
                labels[loop].setName(labelTexts[loop]);
            }
            int maxTicks;
            // In mode 1 the tick budget grows as less of the wall is visible. A visible fraction
            // of 0.5 gives (int)(0.2 * 30) = 6, and very small fractions are capped at 1499.
            if (mode2 == 1) {
                maxTicks = (int) (0.2 * (15.0 / parent.getVisibleFraction()));
                if (maxTicks >= labels.length)
                    maxTicks = labels.length - 1;
            } else {
                maxTicks = 15;
            }

            // The count is reset before the mapper receives this row, so labels are filled again
            // from index 0.
            labelCount = 0;
            parent.getTimeMapper().applyRange(times.getMinTime(),
                    times.getMaxTime(), maxTicks, this, model);
        }
        // Pixel length of the axis between the margins. Width 800 with margins of 50 and 50 over
        // the window 1000 to 2000 gives 700 / 1000 = 0.7 pixels per time unit.
        double w = width - startX - endX;
        // An empty window would divide by zero, so a scale of 1 is used instead.
        if (viewStart == viewEnd) {
            timeScale = 1;
        } else {
            timeScale = w / (viewEnd - viewStart);
        }
        // Returns the last label's value truncated to int, or entry 0's value when no labels were
        // added.
        return (int) labels[Math.max(0, labelCount - 1)].getValue();
    }

    /**
     * Set all of the known geometry items for this object.
     */
    public void setGeometry(double leftX, double rightX, double topPadY,
            double baseline) {
        // leftX and rightX are margin widths, not coordinates; the axis ends at width - rightX.
        this.startX = leftX;
        this.endX = rightX;
        this.topPad = topPadY;
        this.baseline = baseline;
    }// setGeometry

    public int getMode() {
        return this.mode2;
    }

    /**
     * The parent provides the time mapper, draw items, card cursors and neighbors, and it is also
     * registered as listener. Call this before layoutLabels with create true and before any
     * render.
     */
    public void setParent(TimeWallNode parent) {
        this.parent = parent;
        setListener(parent);
    }

    /**
     * Draws a vertical line at x in the caller's current color and then switches to black, so each
     * caller sets its color again before drawing another line.
     */
    public void drawSegment(double x, double startY, double endY) {
        final double[] pts = new double[2];
        context.beginLine();
        pts[0] = x;
        pts[1] = startY;
        context.vertex(pts);
        pts[1] = endY;
        context.vertex(pts);
        context.endLine();
        context.setColor(Color.black);
    }// drawSegment

    /**
     * Draws a horizontal line at height startY in lineColor. Here startX and endX are the
     * parameters, which hide the margin fields of the same names.
     */
    void drawColoredSegment(double startY, double startX, double endX) {
        final double[] pts = new double[2];
        context.setColor(this.lineColor);
        context.beginLine();
        pts[0] = startX;
        pts[1] = startY;
        context.vertex(pts);
        pts[0] = endX;
        context.vertex(pts);
        context.endLine();
        context.setColor(Color.black);
    }

    public void renderSelf(Plotter p, int renderType) {
        p.pushMatrix();
        apply(p);
        // Render type 7 fills only a gray rectangle over the row, tagged with this row's hash code
        // as pick id, and pops the matrix before returning.
        if (renderType == 7) {
            p.setPickId(this.hashCode());
            double l = 0;
            double r = l + width;
            double t = 0;
            double b = t + height;
            p.setColor(new Color(grayRgb[0], grayRgb[1], grayRgb[2]));
            p.fillRect(l, t, r, b);
            p.popMatrix();
            return;
        }
        // A row with no width is hidden and draws nothing.
        if (width > 0) {
            setVisible(true);
            double l = 0;
            double r = l + width;
            double t = 0;
            double b = t + height;
            double of;
            // A negative offset counts as 0 in the visibility tests on draw items, while the
            // position arithmetic in paintContents still uses scrollOffset.
            if (scrollOffset < 0) {
                of = 0;
            } else {
                of = scrollOffset;
            }

            p.setColor(new Color(currentRgb[0], currentRgb[1],
                    currentRgb[2]));
            p.fillRect(l, t, r, b);
            // The order matches the indexes pixelToValue reads: 0 top-left, 1 top-right, 2
            // bottom-left, 3 bottom-right.
            setCorners(new Point[] { p.project(l, t, 0), p.project(r, t, 0),
                    p.project(l, b, 0), p.project(r, b, 0) });
            // Reads back the row's translation and offset and sets them again through setPosition.
            apply(captureState());
            p.setColor(fillColor);
            p.drawRect(l, t, r, b);
            int edgeWidth = 14;
            p.setColor(fillColor);

            // Bottom and top edge bands.
            p.fillRect(l, b - edgeWidth, r, b);
            // The top band is 17 pixels tall, 3 more than the 14-pixel bottom band.
            p.fillRect(l, t, r, t + edgeWidth + 3);
            // The 18-pixel left band is always drawn in mode 0, and in mode 1 only when edgeFlag
            // is 1; the right band follows mode 2 or edgeFlag 2 in the same way.
            if (mode2 == 0
                    || (mode2 == 1 && edgeFlag == 1)) {
                p.fillRect(l, t, l + edgeWidth + 4, b);
            }
            if (mode2 == 2
                    || (mode2 == 1 && edgeFlag == 2)) {
                p.fillRect(r - edgeWidth - 4, t, r, b);
            }
            // The edge request lasts one frame, so setEdgeFlag must be called again before each
            // render that needs it.
            edgeFlag = 0;

            // Don't bother to paint if we have no space.

            if (width < startX + endX) {
                p.popMatrix();
                return;
            }

            // Camera direction from the viewport, compared with the normal stored by the last
            // updateNormal call.
            com.taltarix.matrix.Vector4 tran = p.getRenderer().getViewport()
                    .getViewMatrix();
            // Row contents are drawn only while isFacingAway returns false for the camera direction.
            if (this.isFacingAway(tran)) {
                p.popMatrix();
                return;
            }

            paintContents(p, l, t, r, b, of, tran);
        } else {
            setVisible(false);
        }
        p.popMatrix();
    }

    private void paintContents(Plotter p, double l, double t, double r,
            double b, double of,
            com.taltarix.matrix.Vector4 tran) {
        // Mode 1 rows get an outline in the base color drawn over the edge bands.
        if (mode2 == 1) {
            p.setColor(getBaseColor());
            p.drawRect(l, t, r, b);
        }
        if (enabled2) {
            // Draw the perspective lines.
            if (startX != 0) {
                p.setColor(new Color(borderGrayRgb[0],
                        borderGrayRgb[1], borderGrayRgb[2]));
                drawSegment(startX, baseline, height - topPad
                        - 5);
            }
            if (endX != 0) {
                p.setColor(new Color(borderGrayRgb[0],
                        borderGrayRgb[1], borderGrayRgb[2]));
                drawSegment(width - endX, baseline, height - topPad
                        - 5);
            }

            for (int j = 0; j < labelCount; j++) {
                // Ticks outside the window are skipped; both ends count as inside.
                if (labels[j].getValue() < viewStart
                        || labels[j].getValue() > viewEnd) {
                    continue;
                }
                // With startX 50, viewStart 1000 and a scale of 0.7, a tick at 1500 lands at x
                // 400.
                double timeLineWidth = startX
                        + (labels[j].getValue() - viewStart) * timeScale;
                p.setColor(markerColorSet);
                drawSegment(timeLineWidth, 14,
                        (height - topPad) - 5);

                com.taltarix.misc.Scale s = new com.taltarix.misc.Scale();

                // Clamp label text width
                double maxWidth = Math.max(0,
                        width - (timeLineWidth + 2));
                // The scale is fitted from the label's character count against the whole row
                // width, not against maxWidth.
                p.fitText(
                        labels[j].getName().length(), width, 10, 0, s);
                p.setScale(s.factor);

                p.setColor(textColor);
                // With GLSupport active the text goes through GLSupport with maxWidth passed
                // along; otherwise the Plotter draws it with an AWT font looked up in the local
                // registry.
                if (com.taltarix.jogl.GLSupport.isActive()) {
                    com.taltarix.jogl.GLSupport.drawString(
                            (float) timeLineWidth + 2,
                            (float) (2 - fontSize * 0.7f), labels[j].getName(),
                            fontSize, fontId, bold, textColor, maxWidth);
                } else {
                    p.setFont(new Font(getFontName(fontId),
                            bold ? Font.BOLD : Font.PLAIN, fontSize));
                    p.setTextOrigin(timeLineWidth + 2, 2, 0, fontId != -1);
                    // The width passed is 1.4 times maxWidth in both branches; only the last
                    // argument differs, false in mode 0 and true otherwise.
                    if (mode2 == 0) {
                        p.drawText(labels[j].getName(),
                                maxWidth * 1.4, fontId != -1,
                                false);
                    } else {
                        p.drawText(labels[j].getName(),
                                maxWidth * 1.4, fontId != -1,
                                true);
                    }
                }
            }
        }

        // Border gray stays the color for draw items until a kind 1 item sets another one.
        p.setColor(new Color(borderGrayRgb[0], borderGrayRgb[1],
                borderGrayRgb[2]));

        // Each parent draw item is handled by its index: 1 sets the color for later items, 2 draws
        // a horizontal line, 3 a vertical marker, and 5 and 6 draw text in mode 1.
        for (int loop = 0; loop < this.parent.getDrawItemCount(); loop++) {
            switch (this.parent.getDrawItems()[loop].getIndex()) {

            case 1:
                p.setColor(
                        this.parent.getDrawItems()[loop].getColor());
                break;
            case 2:
                double startAt;
                double endAt;
                // Disabled rows shift the item's x range by scrollOffset and clip it to the row.
                // For example, x0 100 to x1 900 with offset 200 over width 600 gives 0 to 600.
                // Enabled rows span the axis between the margins.
                if (!enabled2) {
                    double lineStart = this.parent.getDrawItems()[loop].getX0()
                            - scrollOffset;
                    double lineEnd = this.parent.getDrawItems()[loop].getX1()
                            - scrollOffset;

                    if (l > lineStart)
                        lineStart = l;
                    if (r < lineEnd)
                        lineEnd = r;

                    startAt = lineStart;
                    endAt = lineEnd;
                } else {
                    startAt = startX;
                    endAt = width - endX;
                }

                drawColoredSegment(this.parent.getDrawItems()[loop].getY0(),
                        startAt, endAt);
                break;

            case 3: {
                // Only disabled rows draw these markers.
                if (!enabled2) {

                    // Don't paint if we're not seen
                    double an = this.parent.getDrawItems()[loop].getX0();
                    // With an offset of 200 and a width of 600, only an x0 strictly between 200
                    // and 800 is drawn.
                    if (an <= of || an >= of + width) {
                        break;
                    }

                    double lineStart = an - scrollOffset;
                    if (l > lineStart)
                        lineStart = l;

                    p.setColor(markerColorSet);
                    drawSegment(lineStart,
                            this.parent.getDrawItems()[loop].getY0(),
                            this.parent.getDrawItems()[loop].getY1());
                }
                break;
            }
            case 4: {
                if (enabled2) {
                    break;
                }

                if (this.mode2 != 1) {
                    break;
                }

                if (!isFacingAway(tran)) {
                    break;
                }

                // Don't paint if we're not seen
                double an = this.parent.getDrawItems()[loop].getLabelWidth();
                if (an <= of || an >= of + width) {
                    break;
                }
                if (l > an - scrollOffset) {
                    double lineStart = l;
                }
            }
                break;

            case 5: // label the row
            case 6: // label the timewall with the row text
                // Kind 6 uses the row's text and is skipped when that text is null or empty; kind
                // 5 uses the item's own label.
                if (mode2 != 1) {
                    break;
                }
                String label;
                if (this.parent.getDrawItems()[loop].getIndex() == 6) {
                    if (text == null || text.length() == 0) {
                        break;
                    }
                    label = text;
                } else {
                    label = this.parent.getDrawItems()[loop].getLabel();
                }
                // Text height follows the font size: 10 at size 12, 15 at size 18.
                double labelHeight = 10.0 * fontSize / 12.0;

                com.taltarix.misc.Scale s = new com.taltarix.misc.Scale();
                // The scale is fitted as if the text had 500 pixels of width.
                p.fitText(
                        label.length(), 500.0,
                        labelHeight, 0, s);
                p.setScale(s.factor);

                p.setTextOrigin(0,
                        this.parent.getDrawItems()[loop].getLabelHeight(), 0, fontId != -1);

                p.setColor(valueColor);

                if (com.taltarix.jogl.GLSupport.isActive()) {
                    // The GL y is the item's label height minus about 1.4 text heights, so a label
                    // height of 10 at size 12 gives 10 - 14 = -4.
                    com.taltarix.jogl.GLSupport.drawString(0,
                            (float) (this.parent.getDrawItems()[loop].getLabelHeight()
                                    - labelHeight * 1.399999976158142),
                            label, fontSize, fontId, bold, valueColor, -1);
                } else {
                    p.drawText(label, fontId != -1);
                }

                break;
            }
        }

    }

    public void renderChildren(com.taltarix.ivgl.Plotter p, int renderType) {

        // Disabled rows draw no cards.
        if (!enabled2) {
            return;
        }

        boolean tooEarly = false;
        // Both cursors come from the same parent call. cursor is moved by the first skip loop and
        // the main drawing loop; cardIter is moved by the later skip loops, drawLeadingCards and
        // drawVisibleCards.
        SeriesCursor cursor = parent.getCardSelection();
        SeriesCursor cardIter = parent.getCardSelection();
        com.taltarix.matrix.Vector4 tran = p.getRenderer().getViewport()
                .getViewMatrix();

        // Don't bother to paint if we have no space.
        if (width < startX + endX) {
            return;
        }

        // The early returns above come before pushMatrix, so only the end of the method pops it.
        p.pushMatrix();

        apply(p);

        TimedItem c = cursor.getFirstState();
        TimeWallCard currentRefA = null;
        if (c != null) {
            currentRefA = (TimeWallCard) c.getSample();
        }
        // The neighbor supplies the lead-in and the start placement for cards that began before
        // the window; when it is null the lead-in is 0.
        TimeWallRow adjacentRow = parent.neighborOf(this);

        // First, skip over any items that end before the view.

        while (currentRefA != null && !tooEarly) {
            // Cards whose start plus lead-in plus overlap offset falls before viewStart are passed
            // over. The loop stops at the first card that does not, or when the cursor runs out.
            if (isBeforeView(currentRefA, adjacentRow)) {

                c = cursor.getNextState();
                if (c != null) {
                    currentRefA = (TimeWallCard) c
                            .getSample();
                } else {
                    currentRefA = null;
                }
            } else {
                tooEarly = true;
            }
        }

        TimeWallCard currentRefB = null;
        boolean tooLate = false;

        tooEarly = false;
        // Cards are drawn only when isFacingAway is false. renderSelf skips the row contents in the
        // opposite case.
        if (!isFacingAway(tran)) {

            // Skips early cards a second time, now on cardIter.
            c = cardIter.getFirstState();
            if (c != null) {
                currentRefB = (TimeWallCard) c.getSample();
            }

            while (currentRefB != null && !tooEarly) {
                if (isBeforeView(currentRefB, adjacentRow)) {
                    c = cardIter.getNextState();
                    if (c != null) {
                        currentRefB = (TimeWallCard) c
                                .getSample();
                    } else {
                        currentRefB = null;
                    }
                } else {
                    tooEarly = true;
                }
            }

            // Draw the marker lines of the cards without a Y axis value.

            drawLeadingCards(currentRefB, cardIter, p);

            // Main pass: each visible card up to viewEnd is positioned, marked collapsed when its
            // card data has no Y axis value, and drawn only if it is not collapsed. Invisible
            // cards are stepped over.
            while (currentRefB != null && !tooLate) {
                if (currentRefB.isVisible()) {
                    long cardBegan = parent.getTimeMapper().timeOf(currentRefB);
                    if (cardBegan > viewEnd) {
                        tooLate = true;
                    } else {
                        Bounds small = currentRefB.computeBounds();

                        // Cards that start before the window are placed by adjustStart; the others
                        // at startX + (start - viewStart) * timeScale.
                        if (cardBegan < viewStart) {
                            adjustStart(adjacentRow, cardBegan,
                                    small);
                        } else {
                            small.x = startX
                                    + (cardBegan - viewStart)
                                    * timeScale;
                        }

                        small.x += currentRefB
                                .getOverlapOffset();
                        currentRefB.apply(small);

                        // The pixel measure is turned into a duration: a measure of 70 at a scale
                        // of 0.7 gives 100 time units, truncated to long.
                        long cardPeriod = (long) (parent
                                .measureCard(currentRefB) / timeScale);
                        double trailOffset = currentRefB.getOverlapOffset()
                                / timeScale;

                        // A card that ends exactly at viewEnd already counts as crossing the end
                        // here.
                        boolean cardOverlapsViewStart = (cardBegan + trailOffset) < viewStart;
                        boolean cardOverlapsViewEnd = (cardBegan + cardPeriod
                                + trailOffset) >= viewEnd;
                        int drawMode;
                        // drawMode tells the card which window edges it crosses: 3 both, 1 the
                        // start, 2 the end, 0 neither. A crossing counts only when that side's
                        // margin is 0, and its bounds are then reset to the full row width.
                        if (cardOverlapsViewStart && startX == 0
                                && cardOverlapsViewEnd && endX == 0) {
                            currentRefB.setBounds(0, 0, 0, width, 0, 0);
                            drawMode = 3;
                        } else if (cardOverlapsViewStart && startX == 0) {
                            currentRefB.setBounds(0, 0, 0, width, 0, 0);
                            drawMode = 1;
                        } else if (cardOverlapsViewEnd && endX == 0) {
                            currentRefB.setBounds(0, 0, 0, width, 0, 0);
                            drawMode = 2;
                        } else {
                            drawMode = 0;
                        }

                        // Cards without a Y axis value are collapsed.
                        TimeWallItem tItem = (TimeWallItem) currentRefB
                                .getItem();
                        // These casts need the parent's model to be a DefaultTimeWallModel that
                        // returns DefaultCard data and each card item to be a TimeWallItem;
                        // otherwise a ClassCastException is thrown.
                        String yAxis = ((DefaultCard) ((DefaultTimeWallModel) parent
                                .getModel()).getCardData(tItem.getData()))
                                .getYAxis();
                        currentRefB.setCollapsed(yAxis == null
                                || yAxis.length() == 0);

                        if (!currentRefB.isCollapsed())
                            currentRefB.draw(p, mode2, drawMode,
                                    renderType);

                        c = cursor.getNextState();
                        if (c != null) {
                            currentRefB = (TimeWallCard) c
                                    .getSample();
                        } else {
                            currentRefB = null;
                        }
                    }
                } else {
                    c = cursor.getNextState();
                    if (c != null) {
                        currentRefB = (TimeWallCard) c
                                .getSample();
                    } else {
                        currentRefB = null;
                    }
                }
            }

            // cardIter is rewound for the collapsed-card pass, which again starts at the first
            // card not before the window.
            c = cardIter.getFirstState();
            if (c != null) {
                currentRefB = (TimeWallCard) c.getSample();
            } else {
                currentRefB = null;
            }

            tooEarly = false;
            while (currentRefB != null && !tooEarly) {
                if (isBeforeView(currentRefB, adjacentRow)) {
                    c = cardIter.getNextState();
                    if (c != null) {
                        currentRefB = (TimeWallCard) c
                                .getSample();
                    } else {
                        currentRefB = null;
                    }
                } else {
                    tooEarly = true;
                }
            }

            // Collapsed cards are drawn last, after the main pass.
            drawVisibleCards(currentRefB, cardIter,
                    adjacentRow, p, renderType);
        }
        p.popMatrix();
    }

    /**
     * Whether the card, including its lead and offset, ends before the view.
     */
    private boolean isBeforeView(TimeWallCard card, TimeWallRow adjacentRow) {
        // The overlap offset is in pixels and is converted to time before it is added. Start 900,
        // lead-in 50 and offset 35 at scale 0.7 give 1000, which is not before a viewStart of
        // 1000.
        final double trailOffset = card.getOverlapOffset() / timeScale;
        return parent.getTimeMapper().timeOf(card)
                + getLeadIn(adjacentRow, card) + trailOffset < viewStart;
    }

    /**
     * Returns how far a card reaches past its start, in time units. It is 0 with no neighbor. When
     * the neighbor has its own neighbor and the span length is not -1, the span length is used;
     * otherwise the measured pixel size is divided by the neighbor's scale, so 70 over 0.7 gives
     * 100.
     */
    private double getLeadIn(TimeWallRow adjacentRow,
            TimeWallCard currentRefA) {
        if (adjacentRow == null) {
            return 0;
        }
        TimeWallRow nextAdjacentRow = parent.neighborOf(adjacentRow);
        long clippedTime = currentRefA.getSpanLength();
        double lead;
        if (nextAdjacentRow != null && clippedTime != -1) {
            assert (nextAdjacentRow != null && clippedTime != -1);
            lead = currentRefA.getSpanLength();
        } else {
            lead = parent.measureCard(currentRefA)
                    / adjacentRow.getTimeScale();
        }
        return lead;
    }

    /**
     * Places a card that began before this row's window, using the neighbor's window start and
     * scale; adjacentRow must not be null. With neighbor start 800, scale 0.5, card start 700,
     * viewStart 1000 and startX 50: x = 50 + (800 - 1000) * 0.5 = -50. Then 100 times the far
     * neighbor's scale is subtracted, which is nothing when no far neighbor exists.
     */
    private void adjustStart(TimeWallRow adjacentRow,
            long currentTime, Bounds bounds) {
        double otherTimeScale = 0;

        TimeWallRow farAdjacentRow = parent.neighborOf(adjacentRow);
        if (farAdjacentRow != null) {
            otherTimeScale = farAdjacentRow.getTimeScale();
        }

        double startTime = adjacentRow.getStartTime();
        bounds.x = startX
                + (Math.max(startTime, currentTime) - viewStart)
                * adjacentRow.getTimeScale();

        if (currentTime < startTime) {
            double before = (startTime - currentTime);
            bounds.x = bounds.x - before * otherTimeScale;
        }
    }

    /**
     * Draws a 2-pixel vertical line in the card's color for each visible card that has no Y axis
     * value and whose X axis value lies inside the window. It advances the given cursor and
     * returns true if it stopped at a visible card starting after viewEnd, or false if the cursor
     * ran out.
     */
    private boolean drawLeadingCards(TimeWallCard currentRefB,
            SeriesCursor cursor, Plotter p) {
        TimedItem c;
        TimeWallCard lineCard = currentRefB;
        boolean lineTooLate = false;
        while (lineCard != null && !lineTooLate) {
            if (lineCard.isVisible()) {

                long cardBegan = parent.getTimeMapper().timeOf(
                        lineCard);
                if (cardBegan > viewEnd) {
                    lineTooLate = true;
                } else {

                    TimeWallItem tItem = (TimeWallItem) lineCard
                            .getItem();
                    DefaultCard data = (DefaultCard) ((DefaultTimeWallModel) parent
                            .getModel()).getCardData(tItem.getData());
                    String yAxis = data.getYAxis();
                    if (yAxis == null || yAxis.length() == 0) {
                        // The line is placed by the card data's X axis value, not by the start
                        // time from the time mapper.
                        double xx = data.getXAxisLong();
                        if (xx >= viewStart && xx <= viewEnd) {
                            double timeLineWidth = (xx - viewStart)
                                    * timeScale;
                            p.setColor(lineCard.getColor());
                            // Line width goes back to 1 after each line.
                            com.taltarix.jogl.GLSupport.setLineWidth(2);
                            drawSegment(startX + timeLineWidth, baseline,
                                    (height - topPad) - 5);
                            com.taltarix.jogl.GLSupport.setLineWidth(1);
                        }
                    }

                    c = cursor.getNextState();
                    if (c != null) {
                        lineCard = (TimeWallCard) c
                                .getSample();
                    } else {
                        lineCard = null;
                    }

                }
            } else {
                c = cursor.getNextState();
                if (c != null) {
                    lineCard = (TimeWallCard) c
                            .getSample();
                } else {
                    lineCard = null;
                }
            }
        }
        return lineTooLate;
    }

    /**
     * Uses the same placement and cursor rules as the main pass of renderChildren, but draws only
     * collapsed cards. Returns true if it stopped at a visible card starting after viewEnd.
     */
    private boolean drawVisibleCards(TimeWallCard currentRefB,
            SeriesCursor cursor, TimeWallRow adjacentRow,
            final Plotter p, int renderType) {
        TimedItem c;
        TimeWallCard lineCard;
        boolean lineTooLate;
        lineCard = currentRefB;
        lineTooLate = false;
        while (lineCard != null && !lineTooLate) {
            if (lineCard.isVisible()) {

                long cardBegan = parent.getTimeMapper().timeOf(
                        lineCard);
                if (cardBegan > viewEnd) {
                    lineTooLate = true;
                } else {

                    Bounds small = lineCard.computeBounds();

                    if (cardBegan < viewStart) {
                        adjustStart(adjacentRow, cardBegan, small);
                    } else {
                        small.x = startX
                                + (cardBegan - viewStart)
                                * timeScale;
                    }

                    small.x += lineCard.getOverlapOffset();

                    lineCard.apply(small);

                    long cardPeriod = (long) (parent
                            .measureCard(lineCard) / timeScale);
                    double trailOffset = lineCard.getOverlapOffset()
                            / timeScale;

                    boolean cardOverlapsViewStart = (cardBegan + trailOffset) < viewStart;
                    // Here, unlike in the main pass, a card ending exactly at viewEnd does not
                    // count as crossing the end.
                    boolean cardOverlapsViewEnd = (cardBegan + cardPeriod
                            + trailOffset) > viewEnd;
                    int drawMode;
                    if (cardOverlapsViewStart && startX == 0
                            && cardOverlapsViewEnd && endX == 0) {
                        lineCard.setBounds(0, 0, 0, width, 0, 0);
                        drawMode = 3;
                    } else if (cardOverlapsViewStart && startX == 0) {
                        lineCard.setBounds(0, 0, 0, width, 0, 0);
                        drawMode = 1;
                    }

                    else if (cardOverlapsViewEnd && endX == 0) {
                        lineCard.setBounds(0, 0, 0, width, 0, 0);
                        drawMode = 2;
                    } else {
                        drawMode = 0;
                    }
                    if (lineCard.isCollapsed()) {
                        lineCard.draw(p, mode2, drawMode, renderType);
                    }

                    c = cursor.getNextState();
                    if (c != null) {
                        lineCard = (TimeWallCard) c
                                .getSample();
                    } else {
                        lineCard = null;
                    }

                }
            }
            else {
                c = cursor.getNextState();
                if (c != null) {
                    lineCard = (TimeWallCard) c
                            .getSample();
                } else {
                    lineCard = null;
                }

            }

        }
        return lineTooLate;
    }

    /**
     * adjustStart reads this on neighbor rows as their window start.
     */
    private double getStartTime() {
        return viewStart;
    }

    /**
     * Transforms (0, 0, 1, 0). With w = 0 only the rotation and scale of the matrix apply, not its
     * translation. The result is stored in the transform field that isFacingAway and isEitherForward
     * read, so call this first to get current values. The returned object is that field itself.
     */
    public com.taltarix.matrix.Vector4 updateNormal() {
        final double[] pt = new double[] { 0, 0, 1, 0 };
        com.taltarix.matrix.Vector4 in = new com.taltarix.matrix.Vector4();
        in.set(pt);

        context.setMatrixMode(4);
        com.taltarix.matrix.Matrix4 mat = context.getMatrix();
        this.transform.set(mat.transform(in));

        return transform;
    }

    /**
     * Whether the product of the transformed normal and the given vector is
     * not negative, values near zero counting as zero.
     */
    public boolean isFacingAway(com.taltarix.matrix.Vector4 tran) {
        double offset = transform.dot(tran);
        // A product of 0.0000005 is treated as 0 and so counts as facing away.
        if (Math.abs(offset) < epsilon) {
            offset = 0;
        }
        return offset >= 0;
    }

    /**
     * Unlike isFacingAway there is no epsilon, and only strictly positive products count.
     */
    public boolean isEitherForward(com.taltarix.matrix.Vector4 tA,
            com.taltarix.matrix.Vector4 tB) {
        double zB = this.transform.dot(tB);
        double zA = this.transform.dot(tA);
        return zA > 0 || zB > 0;
    }

    /**
     * apply(Bounds) maps x, y and z to the translation and width, height and depth to the offset.
     */
    public void setPosition(double tx, double ty, double tz, double sx,
            double sy, double sz) {
        translate(tx, ty, tz);
        setOffset(sx, sy, sz);
    }// setPosition

    public void apply(Bounds bounds) {
        setPosition(bounds.x, bounds.y, bounds.z, bounds.width,
                bounds.height, bounds.depth);
    }// apply

    /**
     * Reverses apply(Bounds): the translation goes to x, y and z and the offset to width, height
     * and depth, in a new Bounds on each call.
     */
    public Bounds captureState() {
        Bounds positionInfo = new Bounds();
        com.taltarix.matrix.Vector4 t = new com.taltarix.matrix.Vector4();
        t.set(getTranslation());

        com.taltarix.matrix.Vector4 s = new com.taltarix.matrix.Vector4();
        s.set(getOffset());

        positionInfo.x = t.getX();
        positionInfo.y = t.getY();
        positionInfo.z = t.getZ();
        positionInfo.width = s.getX();
        positionInfo.height = s.getY();
        positionInfo.depth = s.getZ();
        return positionInfo;
    }// captureState

    public void updateFromMatrix(Tally tally) {
    }

    /**
     * Clicks with a negative x, and all clicks on mode 1 rows, are ignored. Other clicks become a
     * time that is reported to the parent together with the row and the event.
     */
    public void dispatchEvent(Tally tally) {
        if (tally.x < 0) {
            return;
        }
        if (mode2 == 1) {
            return;
        }
        long value = timeAtPixel(tally.x, tally.y);
        this.parent.onPanelClick(this, value, tally);
    }

    /**
     * A negative z gives 0. Mode 1 scales the x distance from a fixed origin by width. Mode 2 uses
     * the distance in the x-z plane from a fixed point as a fraction of width, and other modes use
     * 1 minus that fraction.
     */
    long timeAt(double[] coords) {
        if (coords[2] < 0) {
            return 0;
        }
        if (mode2 == 1) {
            return viewStart
                    + (long) ((viewEnd - viewStart) * ((coords[0] - 1315) / width));
        } else if (mode2 == 2) {
            double p = new com.taltarix.matrix.Vector4(1563, 0, 1800, 0)
                    .minus(
                    new com.taltarix.matrix.Vector4(coords[0], 0, coords[2], 0))
                    .length();
            // A distance of half the width gives viewStart + span / 2. The fraction is not
            // clamped, so points farther away than the width map past viewEnd.
            p = p / width;
            long span = viewEnd - viewStart;
            long t = viewStart + (long) (span * p);
            return t;
        } else {
            double p = new com.taltarix.matrix.Vector4(1315, 0, 1800, 0)
                    .minus(
                    new com.taltarix.matrix.Vector4(coords[0], 0, coords[2], 0))
                    .length();
            // The direction is reversed: a distance of a quarter of the width gives a fraction of
            // 0.75.
            p = 1 - (p / width);
            long span = viewEnd - viewStart;
            long t = viewStart + (long) (span * p);
            return t;
        }
    }

    /**
     * Mode 1 maps the pixel x through the projected corners; the other modes unproject the pixel
     * and use its local x. Width 800, x 200 and the window 1000 to 2000 give 1250.
     */
    long timeAtPixel(int x, int y) {
        /*
         * Transform the point.
         */
        Tally t = new Tally();
        t.x = x;
        t.y = y;
        t.z = 0;
        com.taltarix.matrix.Vector4 point = com.taltarix.ivcore.TransformUtil
                .unprojectPoint(context, this, t);

        long time;
        if (mode2 == 1) {
            double rowX = pixelToValue(x);
            time = viewStart
                    + (long) ((viewEnd - viewStart) * (rowX / width));
        } else if (mode2 == 0) {
            double rowX = point.getX();
            time = viewStart
                    + (long) ((viewEnd - viewStart) * (rowX / width));
        } else {
            double rowX = point.getX();
            time = viewStart
                    + (long) ((viewEnd - viewStart) * (rowX / width));
        }
        return time;
    }

    /**
     * Maps a pixel x position to a distance along the row, using the corner
     * points.
     */
    private double pixelToValue(int x) {
        // Divides the offset from the top-left corner by the x distance between the top-right and
        // bottom-left corners. Corners at x 100 and 900 with width 800 map pixel 500 to 400.
        double deltaX = x - corners[0].getX();
        return (deltaX / Math.abs(corners[1].getX() - corners[2].getX()))
                * width;
    }

    /**
     * Copies into the existing Point objects, so corners keeps its own instances.
     */
    private void setCorners(Point[] corners) {
        for (int loop = 0; loop < 4; loop++) {
            this.corners[loop].setLocation(corners[loop]);
        }
    }

    public double getTimeScale() {
        return this.timeScale;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public void setMarkerColor(Color markerColor) {
        this.markerColorSet = markerColor;
    }

    public void setValueColor(Color valueColor) {
        this.valueColor = valueColor;
    }

    /**
     * The name is resolved to an id at once; bold and size are used by both text paths.
     */
    void setFont(String fontName, boolean bold, int size) {
        this.bold = bold;
        this.fontSize = size;
        this.fontId = getFontId(fontName);
    }

    static int getFontId(String fontName) {
        if (com.taltarix.jogl.GLSupport.isActive()) {
            return com.taltarix.jogl.GLSupport.getFontId(fontName);
        } else {
            return registerFont(fontName);
        }
    }

    /**
     * Null or blank names give -1. A new name gets the next counter value, starting at 1, and a
     * known name returns its stored id, so registering A, B and then A again yields 1, 2, 1.
     */
    private static int registerFont(String fontName) {
        if (fontName == null || fontName.trim().length() == 0) {
            return -1;
        }
        Integer id = (Integer) nameToId.get(fontName);
        if (id != null) {
            return id.intValue();
        }
        id = new Integer(++idCounter);
        nameToId.put(fontName, id);
        idToName.put(id, fontName);
        return idCounter;
    }

    /**
     * Reverse lookup in the local registry; an id that was never registered, such as -1, returns
     * null.
     */
    static String getFontName(int fontId) {
        return (String) idToName.get(new Integer(fontId));
    }

    /**
     * True once all 1500 label slots are in use.
     */
    boolean isFull() {
        return labelCount >= this.labels.length;
    }

    double getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Read by draw items of kinds 2 and 3 on disabled rows and by the visibility bounds in
     * renderSelf.
     */
    void setScrollOffset(double scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    double getWidth() {
        return width;
    }

    /**
     * timeScale depends on width but changes only at the next layoutLabels.
     */
    void setWidth(double width) {
        this.width = width;
    }

    double getHeight() {
        return height;
    }

    void setHeight(double height) {
        this.height = height;
    }

    void setEdgeFlag(int edgeFlag) {
        this.edgeFlag = edgeFlag;
    }

    /**
     * Returns how many pixels of the span from nodeTime to nodeTime + span fall inside the window,
     * or 0 when it lies wholly outside. With the window 1000 to 2000 at scale 0.7, a node at 1800
     * with span 500 gives (2000 - 1800) * 0.7 = 140.
     */
    double overlapLength(long nodeTime, long span) {
        if (nodeTime > viewEnd) {
            return 0;
        }
        if (nodeTime + span < viewStart) {
            return 0;
        }
        long start = Math.max(viewStart, nodeTime);
        return (Math.min(viewEnd, nodeTime + span) - start) * getTimeScale();
    }
}// TimeWallRow
