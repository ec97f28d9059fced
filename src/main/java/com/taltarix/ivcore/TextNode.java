package com.taltarix.ivcore;

import java.text.BreakIterator;

/**
 * Scene node that shows the name of its group, cut to the
 * space that is available.
 */
public abstract class TextNode
        extends SceneNode {
  private String wrapped;
  private String fullText;
  private com.taltarix.misc.Scale textStyle = new com.taltarix.misc.Scale();

  public TextNode(com.taltarix.ivgl.Plotter c) {
    super(c);
    wrapped = "";
    fullText = "";
  }

  public TextNode(com.taltarix.ivgl.Plotter c, GroupNode forGroup, Renderer data) {
    super(c);
    super.apply(forGroup);
    wrapped = "";
    fullText = "";
  }

  public void setCoords(double dx1,
          double dy1,
          double dz1,
          double dx2,
          double dy2,
          double dz2) {
    translate(dx1, dy1, dz1);
    setOffset(dx2, dy2, dz2);
  }

  /**
   * The first corner becomes the translation, and the second becomes the offset, which rewraps the
   * text.
   */
  public void apply(com.taltarix.misc.Bounds bounds) {
    setCoords(bounds.x, bounds.y, bounds.z,
            bounds.width, bounds.height, bounds.depth);
  }

  public void setOffset(double x,
          double y,
          double z) {
    GroupNode currGroup = getGroup();

    // The offset is stored before wrapping, so the text always matches the new size. Without a
    // group the text keeps its last value.
    super.setOffset(x, y, z);

    if (currGroup != null) {
      wrapText(currGroup.toString(),
              x, y, z,
              textStyle);
    }
  }

  /**
   * Cuts the text to the characters that fit; when a line break
   * opportunity lies beyond that limit, the text is cut at the
   * last one before it.
   */
  public void wrapText(String rawText,
          double vx,
          double vy,
          double vz,
          com.taltarix.misc.Scale dims) {
    int numCharsFit;
    BreakIterator breaker;

    int length = rawText.length();
    numCharsFit = context.fitLength(
            rawText, (float) vx, (float) vy,
            (float) vz, dims);
    // The fit is clamped to the length so that substring stays in range. Text that fits whole is
    // never cut.
    if (length < numCharsFit) {
      numCharsFit = length;
    }

    breaker = BreakIterator.getLineInstance();
    breaker.setText(rawText);

    int last = 0, i = breaker.next();
    while (i != BreakIterator.DONE) {
      if (numCharsFit + 1 < i) {
        // A first word longer than the fit is cut inside the word, so the wrapped part is never empty.
        numCharsFit = last > 0 ? last : numCharsFit;
        break;
      } else {
        last = i;
      }
      i = breaker.next();
    }
    this.wrapped = rawText.substring(0, numCharsFit);
    this.fullText = rawText;
  }

  public String getWrapped() {
    return wrapped;
  }

  public String getFullText() {
    return fullText;
  }
}
