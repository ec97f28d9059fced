/*
 * Shows tooltip text in a transparent, non-editable JTextArea that fills the tip, so line breaks
 * in the text appear as separate lines. Text and font are forwarded to the area, the size comes
 * from the layout, and painting fills the tip's background before drawing the area.
 */
package com.taltarix.timewall;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTextArea;
import javax.swing.JToolTip;

/**
 * Multi-line JToolTip.  The tip text is rendered by a
 * JTextArea, so it can span several lines.
 */
class MultiLineToolTip extends JToolTip
{
    private JTextArea textArea;
    private BorderLayout layout = new BorderLayout();

    /**
     * Creates an empty ToolTip.
     *
     * @see JComponent#createToolTip
     * @see JComponent#setToolTipText
     *
     */
    public MultiLineToolTip()
    {
        textArea = new JTextArea();
        textArea.setOpaque(false);
        textArea.setEditable(false);

        setLayout(layout);
        add(textArea, BorderLayout.CENTER);
    }

    /* (non-Javadoc)
     * @see javax.swing.JToolTip#setTipText(java.lang.String)
     */
    public
    void setTipText(String text)
    {
        super.setTipText(text);
        textArea.setText(text);
    }

    public
    void setFont(Font f)
    {
        super.setFont(f);
        // The superclass constructor can call setFont before this field is assigned.
        if (textArea != null)
            textArea.setFont(f);
    }

    public
    Dimension getPreferredSize()
    {
        // The size follows the text area's preferred size, so more lines make a taller tip.
        return layout.preferredLayoutSize(this);
    }

    public void paintComponent(Graphics g)
    {
        Color backgroundColor;
        backgroundColor = getBackground();
        g.setColor(backgroundColor);
        g.fillRect(0,0,getWidth(),getHeight());

        // A graphics object translated to the area's bounds lets it paint at its own origin; it is
        // disposed below.
        g = g.create(
                textArea.getX(),
                textArea.getY(),
                textArea.getWidth(),
                textArea.getHeight());

        // The text color is copied from the tooltip on each paint.
        textArea.setForeground(getForeground());

        textArea.paint(g);
        g.dispose();
    }
}
// end MultiLineToolTip
