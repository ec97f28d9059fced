/*
 * Draws one card of the time wall and answers style queries about it through LabelStyle. Its draw
 * method runs one of three passes: a pick pass for texture mode 7, a detail-mode pass handed to
 * GLSupport.drawCard, or a flat pass that draws the selection halo, background, shadow, border,
 * spotlight flag and label. Card geometry comes from computeBounds, which reads the node's
 * translation and offset; when draw gets nonzero flags it clips that geometry to the rectangle
 * stored by setBounds. A detail-mode draw saves the card's left, top, width and measured span, and
 * four LabelStyle getters return those saved values, so they hold zeros until such a draw has run.
 */
package com.taltarix.timewall;

import com.taltarix.ivcore.GroupNode;
import com.taltarix.ivcore.Renderer;
import com.taltarix.ivcore.TextNode;
import com.taltarix.ivgl.Plotter;
import com.taltarix.jogl.GLSupport;
import com.taltarix.jogl.LabelStyle;
import com.taltarix.jogl.TextureImage;
import com.taltarix.jogl.TextMetrics;
import com.taltarix.matrix.Vector4;
import com.taltarix.misc.Bounds;
import com.taltarix.misc.Scale;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Single card in time wall.
 */
class TimeWallCard extends TextNode implements LabelStyle {
    public TimeWallCard(Plotter g, TimeWallItem group,
        Renderer parent, String yAxisValue, TimeWallModel dataModel) {
        super(g, group, parent);
        this.yAxisValue = yAxisValue;
        this.model = dataModel;
        // Read once from the group here; getColor and the flat draw use it instead of the model's
        // default card color whenever it is non-null.
        this.customColor = group.getColor();
    }

    /**
     * Only stored and returned in the code shown; no drawing in this class reads it.
     */
    void setOverlapOffset(double offset) {
        this.overlapOffset = offset;
    }

    double getOverlapOffset() {
        return overlapOffset;
    }

    /**
     * Starts true, so the flat pass skips the card body until this is set false; the detail pass
     * hands the flag on to GLSupport.drawCard.
     */
    void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Clip rect horizontally to the given bounds. A rect whose width drops
     * below zero is reduced to zero size.
     */
    public void clampBounds(Bounds rect, Bounds bounds) {
        // Example: rect x 10, width 50 and bounds x 20, width 30 give width 40 at x 20 after the
        // left clip, then 40 - (60 - 50) = 30 after the right clip.
        if (bounds.x > rect.x) {
            rect.width -= bounds.x - rect.x;
            rect.x = bounds.x;

            if (rect.width < 0) {
                rect.width = 0;
                rect.height = 0;
            }
        }

        if (bounds.x + bounds.width < rect.x + rect.width) {
            rect.width = rect.width - ((rect.x + rect.width) - (bounds.x + bounds.width));
        }
    }

    /**
     * On or off.
     */
    public void setVisible2(boolean visible2) {
        // Read only by the pick pass, where a hidden card draws no pick polygon; isVisible2
        // reports spotlit, not this field.
        this.visible2 = visible2;
    }

    private boolean visible2 = true;

    /**
     * Draw the card.
     */
    public void draw(Plotter g, int labelMode, int flags,
                     int textureMode) {
        // Colors are fetched from the model on each draw, so model changes show on the next frame.
        Color highlightColor = model.getSpotlightColor();
        Color selectionColor = model.getSelectionColor();
        Color defaultCardColor = model.getDefaultCardColor();
        Color defaultCardTextColor = model.getDefaultCardTextColor();
        boolean defaultCardFontBold = model.isDefaultCardFontBold();

        // compute bounds
        Bounds bounds2 = computeBounds();
        // s is the fraction of the measured card width left after clipping and stays 1 when flags
        // is 0. Example: measured width 80 clipped to 20 gives 0.25; flags 2 keeps it for
        // getScale2 and flags 1 keeps it in cachedSideScale.
        double s = 1.0D;
        if ((flags != 0)) {
            double textWidth = ((TimeWallNode)listener).measureCard(this);
            bounds2.width = textWidth;

            bounds = getBounds();

            // clip to the stored bounds
            clampBounds(bounds2, bounds);
            s = bounds2.width / textWidth;

            if (flags == 2) {
                cachedScale = s;
            }

            if (flags == 1) {
                cachedSideScale = s;
            }
        }

        GroupNode group = getGroup();

        // Texture mode 7 draws only a pick polygon tagged with hashCode and then returns, so no
        // colors, border or label are drawn. A card hidden by setVisible2 draws nothing in it.
        if (textureMode == 7) {
            if (!visible2) {
                return;
            }
            String iconURL = null;
            TextureImage textureImage = null;

            // Example: an 800 by 100 image has aspect ratio 8, so the width fraction is capped at
            // 4, and its inverse 0.125 is below 0.25, giving progressBarPct 0.125 / 0.25 = 0.5.
            float imageWidthFraction = 1.0f;
            float progressBarPct = 1.0f;

            // Image mode needs a loaded texture; a null image or texture id -1 leaves both
            // fractions at 1 and falls back to the plain rectangle below.
            if (GLSupport.getMode().equals("Image")) {
                CardData data = model.getCardData(((TimeWallItem)group).getData());
                iconURL = data.getIconURL();
                textureImage = GLSupport.loadImage(iconURL, model.getBaseURL());

                if (textureImage != null && textureImage.getTextureId() != -1) {
                    float imageAspectRatio =
                        (float) textureImage.getWidth() / textureImage.getHeight();

                    imageWidthFraction = Math.min(4.0f, imageAspectRatio);

                    float cardAspectRatio = 1 / imageAspectRatio;
                    float maxAspectRatio = 0.25f;

                    if (cardAspectRatio < maxAspectRatio) {
                        progressBarPct = (1 / imageAspectRatio) /
                            maxAspectRatio;
                    }
                }
            }

            // card id for picking
            int pickId = hashCode();
            g.setPickId(pickId);

            double[] coords = new double[2];

            g.pushMatrix();

            // A selected card's pick polygon is moved 1.5 along z, ahead of unselected cards.
            if (isSelected()) {
                g.translate(0, 0, 1.5);
            }
            g.beginPolygon();

            if (GLSupport.getMode().equals("Image") && textureImage != null &&
                textureImage.getTextureId() != -1) {
                // With progressBarPct 0.5 the corners run (x, y + 0.25h), (x, y + 0.5h), (x +
                // w*fraction/(getOffset2()*4), y + 0.5h), then that x at y.
                coords[0] = bounds2.x;
                coords[1] = bounds2.y +
                    bounds2.height * (1.0 - progressBarPct) / 2.0;
                g.vertex(coords);

                coords[1] = bounds2.y + bounds2.height * progressBarPct;
                g.vertex(coords);

                double denom = getOffset2() * 4;

                coords[0] = bounds2.x +
                    bounds2.width * imageWidthFraction / denom;
                g.vertex(coords);

                coords[1] = bounds2.y;
            } else {
                coords[0] = bounds2.x;
                coords[1] = bounds2.y;
                g.vertex(coords);

                // In detail mode the pick rectangle covers only the lower 80% of the card height.
                if (GLSupport.isDetailMode()) {
                    coords[1] = bounds2.y + 0.8 * bounds2.height;
                } else {
                    coords[1] = bounds2.y + bounds2.height;
                }

                g.vertex(coords);
                coords[0] = bounds2.x + bounds2.width;
                g.vertex(coords);
                coords[1] = bounds2.y;
            }

            // Depth is recorded before the last vertex; SceneNode.pickHit reports it.
            depth = g.getDepth();

            g.vertex(coords);
            g.endPolygon();

            g.popMatrix();

            return;
        }

        Color bkgdColor = customColor == null ? defaultCardColor : customColor;

        // if detail mode
        if (GLSupport.isDetailMode()) {
            // These four values are what getLineSpacing, getMargin, getRotation and getOpacity
            // return, so they reflect the latest detail-mode draw.
            savedLeft = bounds2.x;
            savedTop = bounds2.y;
            savedWidth = bounds2.width;
            savedSpan = ((TimeWallNode)listener).measureCard(this);

            // draw card in detail mode
            GLSupport.drawCard(g, this, model,
                (float)s, flags, collapsed);

            return;
        }

        // s below zero means the clipped width went negative, and then nothing of the flat pass is
        // drawn.
        if (s < 0.0) {
            return;
        }
        // draw selection
        if (isSelected()) {

            g.setColor(selectionColor);

            // The halo is a fresh rectangle grown by 2 on every side and clipped like the card; it
            // is drawn before the background so only its rim stays visible. fillRect takes two
            // corners, not a width and height.
            Bounds selectionRect = computeBounds();
            selectionRect.x -= 2;
            selectionRect.y -= 2;
            selectionRect.width += 4;
            selectionRect.height += 4;

            if (flags != 0) {
                bounds = getBounds();
                clampBounds(selectionRect, bounds);
            }

            g.fillRect(selectionRect.x,
                selectionRect.y,
                selectionRect.x + selectionRect.width,
                selectionRect.y + selectionRect.height);
        }

        // draw card
        if (!collapsed) {
            // fill card background
            g.setColor(bkgdColor);
            g.fillRect(bounds2.x,
                bounds2.y,
                bounds2.x + bounds2.width,
                bounds2.y + bounds2.height);

            // The shadow is two 1.5-wide strips offset from the card, and it is skipped for
            // selected cards, which show the halo instead.
            if (showBorder && (!isSelected())) {
                // draw a shadow
                g.setColor(Color.black);

                g.fillRect(bounds2.x + 1.5,
                    bounds2.y - 1.5,
                    bounds2.x + bounds2.width + 1.5,
                    bounds2.y);

                g.fillRect(bounds2.x + bounds2.width,
                    bounds2.y - 1.5,
                    bounds2.x + bounds2.width + 1.5,
                    bounds2.y + bounds2.height - 1.5);
            }
            // draw border
            g.setColor(Color.black);
            g.drawRect(bounds2.x,
                bounds2.y,
                bounds2.x + bounds2.width,
                bounds2.y + bounds2.height);
        }

        double[] coords = new double[2];

        // draw triangular flag on card
        if (spotlit && flags != 1 && flags != 3) {
            g.setColor(highlightColor);

            g.beginPolygon();
            coords[0] = bounds2.x;
            coords[1] = bounds2.y;
            g.vertex(coords);
            coords[1] = bounds2.y + bounds2.height;
            g.vertex(coords);
            coords[0] = bounds2.x - bounds2.height / 2;
            coords[1] = bounds2.y + bounds2.height / 2;
            g.vertex(coords);
            g.endPolygon();
        }

        // The label is drawn only for label mode 1.
        if (labelMode == 1) {
            // draw label
            drawLabel(bounds2, defaultCardTextColor, model.getDefaultCardFontName(),
                defaultCardFontBold);
        }
    }

    private void drawLabel(Bounds bounds2, Color fontColorValue, String fontName,
                           boolean fontBoldFlag) {
        int wl = getWrapped().length();
        int fl = getFullText().length();
        String text2 = null;

        // text beyond the wrapped part goes on a second line
        if (wl < fl) {
            // Example: full text 30 chars, wrapped 10: 20 > 10 so the second line is chars 10 to
            // 17 plus dots, 10 chars like the first. Full 18, wrapped 10: chars 10 to 18
            // unchanged.
            if (2 * wl >= fl) {
                text2 = getFullText().substring(wl, fl);
            } else {
                String dots = "...";

                // A card too narrow for three characters (a short span) shows the dots alone.
                text2 = getFullText().substring(wl, Math.max(wl, (2 * wl) - dots.length())) + dots;
            }
        }
        double maxHeight = TextMetrics.getMaxHeight();

        Scale scale = new Scale();

        // A non-empty font name takes the AWT font path sized by fitFontSize; otherwise
        // context.fitText fills in scale.factor.
        boolean useBigFont = fontName != null && fontName.length() > 0;

        if (useBigFont) {
            // Size 12 is only the size that fitFontSize measures.
            Font font =
                new Font(fontName, fontBoldFlag ? Font.BOLD : Font.PLAIN, 12);

            // shrink font to fit width and height
            float size = fitFontSize(bounds2.width, maxHeight, font, getWrapped(), text2);
            font = font.deriveFont(size);
            context.setFont(font);

            // Example: a fitted size of 24 gives a factor of 24 * 0.04267, about 1.02.
            scale.factor = size * 0.04267F;
        } else {
            context.fitText(getWrapped().length(), bounds2.width,
                maxHeight, 0.0, scale);
        }

        context.setLineSpacing(scale.factor * 1.25);

        String text =
            getWrapped();

        // Example: factor 0.3 and height 100 put the first baseline at y + 70 and the second at y
        // + 40, each 2 lower without the big font.
        context.setTextOrigin(bounds2.x + 2,
            bounds2.y + bounds2.height *
            (1.0f - scale.factor) - (useBigFont ? 0 : 2), 0.0, useBigFont);

        context.setColor(fontColorValue);
        context.drawText(text, useBigFont);

        if (text2 != null) {
            context.setTextOrigin(bounds2.x + 2,
                bounds2.y + bounds2.height *
                (1.0f - 2.0f * scale.factor) -
                (useBigFont ? 0 : 2), 0.0, useBigFont);
            context.drawText(text2, useBigFont);
        }
    }

    /**
     * nchars holds a pixel width, not a character count. Example: width 100 over 50 px of text and
     * height 30 over a 15 px font give min(2, 2) times 12 (the measured size) = 24. A second line
     * doubles the height used.
     */
    private float fitFontSize(double width, double height, Font font, String line1, String line2) {
        FontMetrics metrics = context.getGraphics().getFontMetrics(font);
        int nchars = metrics.stringWidth(line1);
        int fontHeight = metrics.getHeight();

        if (line2 != null) {
            nchars = Math.max(nchars, metrics.stringWidth(line2));
            fontHeight *= 2;
        }

        // Integer nchars is promoted to double, so an empty text with positive width divides to
        // infinity and the height ratio alone sets the size.
        return 12 * (float) Math.min(width / nchars, height / fontHeight);
    }

    /**
     * Draw the card marker for the given scene.
     */
    public void render(Plotter g, int sceneId) {
        // compute bounds
        Bounds bounds2 = computeBounds();

        // Only scene 8 draws anything; other scene ids return with nothing drawn.
        if (sceneId == 8) {
            double dx = 0;
            TimeWallRow row = ((TimeWallNode)listener).panelAt(rowIndex);

            g.pushMatrix();

            // Row 0 turns by -530 about y, moves back by its row's x position, then to the card,
            // and if the context's node set holds this card it moves past the card's width and
            // turns back.
            if (rowIndex == 0) {
                Vector4 matrix = row.getPosition();
                g.rotate(-530, 'y');
                g.translate(-1.0 * matrix.getX(), 0, 0);
                g.translate(bounds2.x,
                    bounds2.y, bounds2.z);
                depth = g.getDepth();

                boolean state = g.getContext().getNodeSet().contains(this);

                if (state) {
                    g.translate(bounds2.width, 0.0, 0.0);
                    g.rotate(530, 'y');
                    g.translate(-dx, 0, 0);
                }
            } else if (rowIndex == 2) {
                // Row 2 shifts 248 along x, turns by 530 about y, then moves to the card, turning
                // back only when the card is in the node set.
                g.translate(248, 0.0, 0.0);
                g.rotate(530, 'y');
                g.translate(bounds2.x,
                    bounds2.y, bounds2.z);
                depth = g.getDepth();

                boolean state = g.getContext().getNodeSet().contains(this);

                if (state) {
                    g.rotate(-530, 'y');
                }
            } else {
                g.translate(bounds2.x,
                    bounds2.y, bounds2.z);
            }

            g.setColor(HIGHLIGHT_COLOR);
            g.fillRect(0.0, 0.0, dx, bounds2.height);

            g.popMatrix();
        }
    }

    /**
     * Compute bounds.
     */
    public Bounds computeBounds() {
        // A new Bounds is built on every call, so draw can grow or clip it without touching the
        // node.
        Bounds aBounds = new Bounds();

        Vector4 matrix = getTranslation();
        Vector4 off = getOffset();

        aBounds.x = matrix.getX();
        aBounds.y = matrix.getY();
        aBounds.z = matrix.getZ();

        aBounds.width = off.getX();
        aBounds.height = off.getY();
        aBounds.depth = off.getZ();

        return aBounds;
    }

    /**
     * Set bounds.
     */
    public void setBounds(double x, double y, double z,
               double width, double height, double depth) {
        // Fills the stored rectangle that draw clips against when flags is nonzero.
        bounds.x = x;
        bounds.y = y;
        bounds.z = z;
        bounds.width = width;
        bounds.height = height;
        bounds.depth = depth;
    }

    public Bounds getBounds() {
        // Returns the stored object itself, so changes made by a caller change the clip rectangle.
        return bounds;
    }

    public void setSpotlit(boolean spotlit) {
        this.spotlit = spotlit;
    }

    public GroupNode getItem() {
        return group;
    }

    public double getScale2() {
        // Holds s from the latest draw with flags 2; it is 0 before any such draw.
        return cachedScale;
    }

    /**
     * Answers with the selected flag.
     */
    public boolean isItalic() {
        return isSelected();
    }

    public boolean isVisible2() {
        // Reports the spotlight flag, which getSpotlitCardIds uses to collect spotlit cards.
        return spotlit;
    }

    public double getLineSpacing() {
        return savedLeft;
    }

    public double getMargin() {
        return savedTop;
    }

    public double getRotation() {
        return savedWidth;
    }

    public double getOpacity() {
        return savedSpan;
    }

    public String getFontName() {
        // Returns the card's full text.
        return getFullText();
    }

    public String getText() {
        TimeWallItem item = (TimeWallItem)getGroup();
        CardData cardData = model.getCardData(item.getData());

        // Returns the icon URL of the card data that the model maps from this card's item.
        return cardData.getIconURL();
    }

    public Color getColor() {
        return customColor == null ? model.getDefaultCardColor() : customColor;
    }

    public double getOffset2() {
        // The image pick polygon divides by four times this value when sizing its width.
        return ((TimeWallNode)listener).measureCardUnits(this);
    }

    /** Length of span of card, or -1 if no span. */
    public long getSpanLength() {
        // Returns -1 unless the data is a DefaultCard with a span. Example: start 100, span end
        // 180, axis end 150 gives min(150, 180) - 100 = 50; an end at or before the start gives 1.
        TimeWallItem item = (TimeWallItem)getGroup();
        CardData cardData = model.getCardData(item.getData());

        if (cardData instanceof DefaultCard) {
            DefaultCard defaultCard = (DefaultCard)cardData;

            if (defaultCard.getXAxisSpan() == null) {
                return -1;
            } else {
                long end = ((TimeWallNode)listener).getTimeAxis().getEnd(this);
                end = Math.min(end, defaultCard.getXAxisSpanLong());
                long start = defaultCard.getXAxisLong();

                return Math.max(1, end - start);
            }
        } else {
            return -1;
        }
    }

    /**
     * Data that is not a DefaultCard counts as width 1.
     */
    float getCardWidth() {
        TimeWallItem item = (TimeWallItem)getGroup();
        CardData cardData = model.getCardData(item.getData());

        if (cardData instanceof DefaultCard) {
            DefaultCard defaultCard = (DefaultCard)cardData;

            return defaultCard.getCardWidth();
        } else {
            return 1;
        }
    }

    /**
     * Card height, clamped to 0.1 .. 10.
     */
    public float getLineWidth() {
        // Starts at 1, or at the model's default height for a DefaultTimeWallModel, then is
        // multiplied by a DefaultCard's own height. Example: 2 times 8 = 16, clamped to 10.
        float defH = 1;

        if (model instanceof DefaultTimeWallModel) {
            defH = ((DefaultTimeWallModel)model).getDefaultCardHeight();
        }

        TimeWallItem item = (TimeWallItem)getGroup();
        CardData cardData = model.getCardData(item.getData());

        if (cardData instanceof DefaultCard) {
            DefaultCard defaultCard = (DefaultCard)cardData;
            defH *= defaultCard.getCardHeight();
        }

        return Math.min(10, Math.max(0.1f, defH));
    }

    public boolean isVisible() {
        // A card counts as visible only when the node's own visibility and enabled3 both hold.
        return super.isVisible() && enabled3;
    }

    // row within time wall
    private int rowIndex = 0;

    // true if the card shadow is drawn
    private boolean showBorder =
        true;

    /**
     * Clip rectangle filled by setBounds and read by draw.
     */
    private Bounds bounds = new Bounds();

    // background color of the card
    private Color customColor;

    private String yAxisValue;

    // true if the triangular flag is drawn
    private boolean spotlit = false;

    // true if card is turned on so can be seen by user
    private boolean enabled3 = true;

    private TimeWallModel model;

    /**
     * Fill color of the marker drawn by render in scene 8.
     */
    private static final Color HIGHLIGHT_COLOR = new Color(255, 255, 150);

    private double overlapOffset = 0;

    private double cachedScale;

    /**
     * Holds s from the latest draw with flags 1; no getter shown returns it.
     */
    private double cachedSideScale;

    private double savedLeft;
    private double savedTop;
    private double savedWidth;
    private double savedSpan;

    // when false, the card body is drawn
    private boolean collapsed = true;
}
