/*
 * Lays out and animates a wall of timed cards across three rows placed side by side over a
 * 1240-pixel strip: the left row covers time before a visible window, the center row the window
 * itself, and the right row the time after it. The constructor styles the rows from the model and
 * allocates the draw-item buffers, then runs layoutPanels, which ends in rebuildCards.
 * rebuildCards derives the time range from the card index, fills m_drawItems with colour, line and
 * label entries, and places each card. Panning starts in dragTo, which stores a pixel target and
 * adds this node to the animator; onLayoutChanged then steps toward that target through
 * clampSpacing and scrollBy, and removes the node once it arrives. rebuildCards, isInView,
 * updateVisibleCards and getCenterTime each rebuild the visible window from the same shared state:
 * the left row's width as a fraction of 957.56, m_leftVisibleProportion and m_timeRange.
 */
package com.taltarix.timewall;

import java.awt.Color;
import com.taltarix.ivcore.Animator;
import com.taltarix.ivcore.CompositeNode;
import com.taltarix.ivcore.Renderer;
import com.taltarix.ivcore.SceneNode;
import com.taltarix.ivcore.ViewListener;
import com.taltarix.ivgl.Plotter;
import com.taltarix.jogl.RenderOptions;
import com.taltarix.matrix.Vector4;
import com.taltarix.misc.Bounds;
import com.taltarix.misc.Scale;
import com.taltarix.misc.Tally;

/**
 * Width = 1240
 */
class TimeWallNode extends CompositeNode implements ViewListener
{
    /**
     * axisColor is the colour entry placed before each row title in addTimeLabels; accentColor is
     * the colour entry placed before the axis lines and before each row separator.
     */
    private final static Color axisColor = Color.black;
    private final static Color accentColor = new Color(100, 100, 200);

    /**
     * Three rows built with indices 0, 1 and 2. The style setters below apply one value to all
     * three, except setYTitle, which sets only the center row.
     */
    private TimeWallRow m_left;
    private TimeWallRow m_center;
    private TimeWallRow m_right;
    private double m_height;

    /**
     * Static: the last pan step is shared by all wall nodes. It starts at 10.
     */
    private static double lastVelSave = 10.0f;

    private boolean xbasedTimeline = true;

    /**
     * Read once when the class loads. layoutPanels uses it to pick the left and right row
     * translations, while setTimeWallAxisDesc asks RenderOptions again on each call.
     */
    private static boolean nativeRender = RenderOptions.isNative();

    /**
     * Both are 124, half of the 248-pixel center row. m_curCenterView is never left below
     * m_centerScrollOffset, and layoutPanels sets the left row's width to m_curCenterView minus
     * m_centerLeftGap.
     */
    private final static int m_centerScrollOffset = 124;
    private final static int m_centerLeftGap = 124;

    /**
     * Rows sorted by ascending depth. calcDepthOrder fills all three slots and renderChildren
     * reads each slot's mode, so calcDepthOrder must have run first, as the constructor ensures.
     */
    private TimeWallRow[] m_panels = new TimeWallRow[3];

    /**
     * Fraction of the total time range that the center row shows. layoutPanels resets it to 0.2
     * and setVisibleFraction changes it; with a range of 1000 time units, 0.2 gives a 200-unit
     * window.
     */
    private double m_leftVisibleProportion;
    /**
     * Current and target pan positions in pixels. layoutPanels sets both to 620, scrollBy moves
     * the current one by each step and clamps it to 124..1116, and dragTo sets the target through
     * timeToX.
     */
    private double m_curCenterView;
    private double m_endCenterView;

    /**
     * View edges placed 124 either side of the layout x. calcDepthOrder translates to them before
     * reading each row's depth, and renderChildren projects the right edge.
     */
    private double m_curViewLeftEdge;
    private double m_curViewRightEdge;
    private double m_viewDepth;

    /**
     * Default step that onLayoutChanged hands to clampSpacing on each animation step; dragTo sets
     * it to 10 or to a ratio that depends on distance.
     */
    private double m_moveVelocity;

    /**
     * Pan styles read by clampSpacing and dragTo; initLayout starts the node in
     * m_relTimeScrollMode.
     */
    private final static int m_absTimeScrollMode = 0;
    private final static int m_relTimeScrollMode = 1;
    private final static int m_logScrollMode = 2;

    private int m_scrollMode;

    private TooltipPainter m_tooltip;
    private CardSet m_cardIndex;

    private final static Color m_gridLineColor = new Color(0x8a, 0x8a, 0x8a);

    private TimeWallModel m_model;

    /**
     * Read only when xbasedTimeline is false; that branch of rebuildCards walks the entries until
     * it meets one whose name is null.
     */
    private TickEntry[] m_timeWallLabels = new TickEntry[1500];

    private AxisScale m_axis;
    private LabelFormatter m_labelFormatter;

    /**
     * Base card width in units. measureCard divides it by 4 and multiplies by pixelsPerUnit, so
     * the default 4.0 gives 56.36 pixels. applyModel resets it on every call.
     */
    private float m_defaultCardWidth = 4.0f;

    /**
     * Builds the card index and the three rows, styles them, then lays everything out. The order
     * of steps matters because layoutPanels ends in rebuildCards, which needs m_model, m_drawItems
     * and m_drawItemsStrs to be ready.
     */
    TimeWallNode( Plotter canvas, AxisScale timeAxis, LabelFormatter timeLabel,
            TimeWallModel model )
    {
        super( canvas );

        m_axis = timeAxis;
        m_labelFormatter = timeLabel;
        m_cardIndex = new CardSet( timeAxis, timeLabel );
        m_tooltip = new TooltipPainter();

        m_left = new TimeWallRow( canvas, 0 );
        m_center = new TimeWallRow( canvas, 1 );
        m_right = new TimeWallRow( canvas, 2 );

        // applyModel works only from its argument, so it may run before m_model is set. m_model
        // must be set before initLayout, because layoutCards reads it.
        applyModel( model );
        m_model = model;
        m_drawItemCount = 0;

        // An x-based rebuild uses 6 entries plus 4 per label row, so 148 rows fill 598 of these
        // 600 slots.
        m_drawItems = new SeriesRow[600];
        // The cast needs the formatter to be a CategoryAxis. getMaxLabels bounds how many row
        // titles addTimeLabels can store.
        m_drawItemsStrs = new String[( ( CategoryAxis ) m_labelFormatter )
                .getMaxLabels()];

        for ( int i = 0; i < 600; i++ )
        {
            m_drawItems[i] = new SeriesRow();
        }

        initLayout();

        // sort by depth
        calcDepthOrder();
        updateNormals();
    }

    private void setBackColor( Color color )
    {
        m_left.setBaseColor( color );
        m_center.setBaseColor( color );
        m_right.setBaseColor( color );
        
    }

    private void setOutlineColor( Color color )
    {
        m_left.setFillColor( color );
        m_center.setFillColor( color );
        m_right.setFillColor( color );
    }

    /**
     * A null colour leaves the rows' current line colour in place, as in the other null-checked
     * setters below; setBackColor and setOutlineColor pass their value through unchecked.
     */
    private void setYLines( Color color )
    {
        if ( color != null )
        {
            m_left.setLineColor( color );
            m_center.setLineColor( color );
            m_right.setLineColor( color );
        }
    }

    private void setXLines( Color color )
    {
        if ( color != null )
        {
            m_left.setMarkerColor( color );
            m_center.setMarkerColor( color );
            m_right.setMarkerColor( color );
        }
    }

    /**
     * Only the center row carries the title text.
     */
    private void setYTitle( String text )
    {
        m_center.setText( text );
    }

    private void setXValuesColor( Color color )
    {
        if ( color != null )
        {
            m_left.setTextColor( color );
            m_center.setTextColor( color );
            m_right.setTextColor( color );
        }
    }

    private void setYValuesColor( Color color )
    {
        if ( color != null )
        {
            m_left.setValueColor( color );
            m_center.setValueColor( color );
            m_right.setValueColor( color );
        }
    }

    private void setTimeWallAxisDesc( String name, boolean isBold, int fontSize )
    {
        if ( RenderOptions.isNative() )
        {
            if ( ( name == null ) || ( name.trim().length() == 0 ) )
            {
                name = "SansSerif";
            }
        }

        m_left.setFont( name, isBold, fontSize );
        m_center.setFont( name, isBold, fontSize );
        m_right.setFont( name, isBold, fontSize );
    }

    /**
     * Pushes the model's colours, title and axis font to the rows. A DefaultTimeWallModel also
     * supplies the card width, and this method passes its tooltip font and image display mode to
     * RenderOptions.
     */
    void applyModel( TimeWallModel model )
    {
        setBackColor( model.getWallColor() );
        setOutlineColor( model.getBorderColor() );
        setYLines( model.getYAxisLinesColor() );
        setXLines( model.getXAxisLinesColor() );
        setXValuesColor( model.getXAxisTextColor() );
        setYValuesColor( model.getYAxisTextColor() );
        setYTitle( model.getYAxisLabel() );
        setTimeWallAxisDesc( model.getWallAxisFontName(),
                model.isWallAxisFontBold(), model.getWallAxisFontSize() );

        // Reset on every call, so a model that is not a DefaultTimeWallModel gets 4.0 rather than
        // the width a previous model supplied.
        m_defaultCardWidth = 4.0f;
        if ( model instanceof DefaultTimeWallModel )
        {
            DefaultTimeWallModel defModel = ( DefaultTimeWallModel ) model;
            m_defaultCardWidth = defModel.getDefaultCardWidth();
            RenderOptions
                    .setTooltipFont( defModel.getTooltipFontName(), defModel
                            .isTooltipFontBold() );
            if ( defModel.getImageDisplayOption() == DefaultTimeWallModel.CARDS_AS_IMAGES )
            {
                RenderOptions.setImageDisplay( "Image" );
            }
            else if ( defModel.getImageDisplayOption() == DefaultTimeWallModel.TEXT_ONLY )
            {
                RenderOptions.setImageDisplay( "Text" );
            }
            else if ( defModel.getImageDisplayOption() == DefaultTimeWallModel.IMAGE_AND_TEXT )
            {
                RenderOptions.setImageDisplay( "Icon" );
            }
            else
            {
                // With assertions enabled, an unknown option fails here; otherwise it falls back
                // to "Icon", the same mode as IMAGE_AND_TEXT.
                assert ( false );

                RenderOptions.setImageDisplay( "Icon" );
            }
        }
    }

    private boolean initLayout()
    {
        // Lays the wall out at the origin with width 480, height 230 and depth 336, before
        // choosing the relative scroll mode.
        layoutPanels( 0.0, 0.0, 0.0, 480.0, 230.0, 336.0 );

        m_scrollMode = m_relTimeScrollMode;
        return true;
    }

    /**
     * Places both view edges 124 either side of left, stores the depth and translates the node to
     * the new left edge. Depth order and normals are not recomputed here.
     */
    void setDepthBounds( double left, double right, double depth )
    {
        m_curViewLeftEdge = left - 124;
        m_curViewRightEdge = left + 124;
        m_viewDepth = depth;
        translate( m_curViewLeftEdge, 0, m_viewDepth );
    }

    private void layoutPanels( double x, double y, double z, double width,
            double height, double depth )
    {
        double depthDefault = 336.0;
        Vector4 matrix = new Vector4();
        // A depth outside 235.2..436.8 (336 ± 30%) is replaced by 336: for example, 200 becomes
        // 336 and 400 is kept.
        if ( ( depth < depthDefault * 0.7 )
                || ( depth > depthDefault * 1.3 ) )
        {
            depth = depthDefault;
        }

        TimeWallRow leftRow = m_left;
        TimeWallRow centerRow = m_center;
        TimeWallRow rightRow = m_right;

        m_height = height;
        // Any layout call resets the pan position to 620 and the visible fraction to 0.2.
        m_endCenterView = 620;
        m_curCenterView = 620;

        // With the view at 620, the left row is 496 wide, the center row starts at 496 and is 248
        // wide, and the right row starts at 744 and takes the remaining 1240 - 744 = 496, so the
        // three widths sum to 1240.
        double leftVisibleWidth = m_curCenterView - m_centerLeftGap;
        double rightVisibleWidth = m_curCenterView + m_centerLeftGap;
        m_leftVisibleProportion = 0.2;

        m_curViewLeftEdge = x - 124;
        m_curViewRightEdge = x + 124;

        m_viewDepth = z;

        leftRow.setHeight( m_height );
        centerRow.setHeight( m_height );
        rightRow.setHeight( m_height );

        leftRow.setEdgeFlag( 0 );
        centerRow.setEdgeFlag( 0 );
        rightRow.setEdgeFlag( 0 );

        leftRow.setScrollOffset( 0 );

        leftRow.setWidth( leftVisibleWidth );

        leftRow.setParent( this );
        if ( nativeRender )
        {
            leftRow.translate( 0.0, 0.0, 0.0 );
        }
        else
        {
            leftRow.translate( 0.40, 0.45, 0.0 );
        }

        // Each row's offset mirrors its width and height; scrollBy keeps them in step after
        // resizing.
        leftRow.setOffset( leftRow.getWidth(), leftRow.getHeight(), 0.0 );

        matrix.set( 0, -530, 0, 0 );
        leftRow.setMode( 3 );
        leftRow.setPosition( matrix );

        leftRow.setGeometry( 17.22222222222222, 0, 8.61111111111111,
                17.22222222222222 );

        centerRow.setScrollOffset( leftVisibleWidth );

        centerRow.setWidth( 248.0 );

        centerRow.setParent( this );
        centerRow.translate( 0.0, 0.0, 0.0 );
        centerRow.setOffset( centerRow.getWidth(), centerRow.getHeight(), 0.0 );
        centerRow.setGeometry( 0, 0, 8.61111111111111, 17.22222222222222 );

        rightRow.setScrollOffset( rightVisibleWidth );

        rightRow.setWidth( 1240.0 - rightVisibleWidth );

        rightRow.setParent( this );
        if ( nativeRender )
        {
            rightRow.translate( 248.0, 0.0, 0.0 );
        }
        else
        {
            rightRow.translate( 246.6, 0.0, 1.0 );
        }

        rightRow.setOffset( rightRow.getWidth(), rightRow.getHeight(), 0.0 );

        matrix.set( 0, 530, 0, 0 );
        rightRow.setPosition( matrix );

        rightRow.setGeometry( 0, 17.22222222222222, 8.61111111111111, 17.22222222222222 );

        this.translate( x, y, z );

        this.setOffset( width, height, depth );

        // Each layout ends with a full card rebuild, so card positions follow the new height.
        rebuildCards();
    }

    /**
     * Returns a card's width in pixels. A card with a span (span not -1) covers the pixels that
     * its time span overlaps across the three rows, a null card gets the default width, and any
     * other card gets the default width times its own multiplier, passed through clampWidth.
     */
    double measureCard( TimeWallCard plate )
    {
        long span;
        if ( ( plate != null ) && ( ( span = plate.getSpanLength() ) != -1L ) )
        {
            long start = m_axis.timeOf( plate );
            double cardWidth = m_left.overlapLength( start, span )
                    + m_center.overlapLength( start, span )
                    + m_right.overlapLength( start, span );

            // The result is at least 0.05 units (2.82 pixels), so a span that overlaps none of the
            // rows still yields a nonzero width.
            return Math.max( cardWidth, 0.05 * pixelsPerUnit() );
        }

        if ( plate == null )
        {
            return ( m_defaultCardWidth / 4.0f ) * pixelsPerUnit();
        }

        double multiplier = plate.getCardWidth();
        double cardWidth = ( m_defaultCardWidth / 4.0f ) * pixelsPerUnit()
                * multiplier;

        return clampWidth( plate.getLineWidth(), cardWidth );
    }

    /**
     * Raises the width to at least 2.82 pixels and to pixelsPerUnit × weight / 4, then caps it at
     * the 248-pixel center row. For example, width 10 and weight 8 give 112.73; weight 20 would
     * give 281.82, which is capped to 248.
     */
    private double clampWidth( double weight, double width )
    {
        double minWidth = Math.max( width, 0.05 * pixelsPerUnit() );

        double limit = pixelsPerUnit() * weight / 4.0;
        double point = Math.max( minWidth, limit );

        point = Math.min( point, 248.0 );
        return point;
    }

    /**
     * Fixed scale of 56.36 pixels per card unit. measureCardUnits divides by the same literal, so
     * the two must change together.
     */
    private double pixelsPerUnit()
    {
        return 56.36363636363636;
    }

    public double measureCardUnits( TimeWallCard plate )
    {
        return ( measureCard( plate ) / 56.36363636363636 );
    }

    /**
     * Rebuilds the draw list and every card position from the card index. The steps run in order:
     * normalise the time range, add the row grid and titles, split the range across the three
     * rows, add the axes, then place the cards.
     */
    public void rebuildCards()
    {
        Bounds area = new Bounds();
        // Vertical room for cards below the 17.22 top offset and above the 8.61 bottom offset;
        // with the layout height of 230 this is 204.17.
        double height = m_height - 17.22222222222222 - 8.61111111111111;
        m_cardIndex.updateStrategies( m_axis, m_labelFormatter );

        // With no cards, the method returns early: m_timeRange keeps its previous value (null
        // before the first non-empty build) and m_drawItemCount keeps its old count.
        if ( m_cardIndex.getIndexSize() == 0 )
        {
            return;
        }

        m_timeRange = m_cardIndex.getTimeIndex();

        // A zero-width range is widened by up to 2678400 on each side, but never below zero,
        // because e is capped at the minimum. For example, min = max = 1000 gives [0, 2000].
        if ( m_timeRange.getMinTime() == m_timeRange.getMaxTime() )
        {
            long e = 2678400L;
            if ( e > m_timeRange.getMinTime() )
            {
                e = m_timeRange.getMinTime();
            }
            m_timeRange.setMinTime( m_timeRange.getMinTime() - e );
            m_timeRange.setMaxTime( m_timeRange.getMaxTime() + e );
        }

        // A range shorter than 60 is stretched to 60 from its minimum: [100, 130] becomes [100,
        // 160].
        if ( ( m_timeRange.getMaxTime() - m_timeRange.getMinTime() ) < 60 )
        {
            m_timeRange.setMaxTime( m_timeRange.getMinTime() + 60 );
        }

        // The draw list is rebuilt from slot 0, so entries past the new count hold stale data from
        // earlier builds.
        m_drawItemCount = 0;

        addTimeLabels();

        double offset = pixelsPerUnit();
        double E;

        if ( m_timeRange.getMaxTime() == m_timeRange.getMinTime() )
        {
            E = 1.0;
        }
        else
        {
            // Pixels per time unit over 1205.56 - 56.36 = 1149.19 pixels; with a range of 1000
            // this is 1.149.
            E = ( 1205.5555555555557 - offset ) / ( m_timeRange.getMaxTime() - m_timeRange.getMinTime() );
        }

        if ( xbasedTimeline )
        {
            // The left row's width past the 17.22 offset, as a fraction of 957.56, gives the
            // scroll position. The initial width of 496 gives exactly 0.5.
            double f = ( m_left.getWidth() - 17.22222222222222 )
                    / 957.5555555555557;

            if ( f < 0 )
            {
                f = 0;
            }

            long dt = m_timeRange.getMaxTime() - m_timeRange.getMinTime();
            long vdt;
            vdt = ( long ) ( m_leftVisibleProportion * dt );
            // With f = 0.5, a range [0, 1000] and a fraction of 0.2: vdt = 200, vust = round(0.5 ×
            // 800) = 400 and vued = 600, so the center row shows the middle fifth of the range.
            long vust = Math.round( f * ( dt - vdt ) + m_timeRange.getMinTime() );

            long vued = vust + vdt;
            m_left.layoutLabels( m_timeRange.getMinTime(), vust, m_timeRange,
                    true, m_model );
            m_center.layoutLabels( vust, vued, m_timeRange, true, m_model );
            m_right.layoutLabels( vued, m_timeRange.getMaxTime(), m_timeRange,
                    true, m_model );
        }
        else
        {
            // Each label adds two entries: a vertical line (index 3) spanning the wall's height at
            // its time position, and its name (index 4) placed 2 pixels to the right.
            for ( int i = 0; m_timeWallLabels[i].getName() != null; i++ )
            {
                double x = 17.22222222222222
                        + ( m_timeWallLabels[i].getValue() - m_timeRange.getMinTime() ) * E;

                m_drawItems[m_drawItemCount].setIndex( 3 );
                m_drawItems[m_drawItemCount].setBounds( x, 0.0, x,
                        m_height - 8.61111111111111 );
                m_drawItemCount = m_drawItemCount + 1;

                m_drawItems[m_drawItemCount].setIndex( 4 );
                m_drawItems[m_drawItemCount].setLabel( m_timeWallLabels[i]
                        .getName() );
                m_drawItems[m_drawItemCount].setLabelSize( x + 2.0, 9.0 );

                m_drawItemCount = m_drawItemCount + 1;
            }
        }

        // The axes are added after the grid, so they follow it in the draw list.
        addAxes();

        layoutCards( area, height );
    }

    /**
     * Places the cards of each value row in time order. Cards that start within X time units of a
     * cluster's first card stack upward inside the row, and the spacing shrinks as the cluster
     * grows.
     */
    private void layoutCards( Bounds area, double height )
    {
        double e = 0;
        if ( m_model instanceof DefaultTimeWallModel )
        {
            DefaultTimeWallModel dwModel = ( DefaultTimeWallModel ) m_model;
            e = dwModel.getOverlapAdjust();
        }

        area.z = 0;
        area.depth = 0;
        // area.height is read into G below before the loop overwrites it for each card, so this
        // first value, 17.61, sets the stacking unit.
        area.height = pixelsPerUnit() / 3.2;

        double offset = pixelsPerUnit();
        double E;

        if ( m_timeRange.getMaxTime() == m_timeRange.getMinTime() )
        {
            E = 1.0;
        }
        else
        {
            E = ( 1205.5555555555557 - offset ) / ( m_timeRange.getMaxTime() - m_timeRange.getMinTime() );
        }

        // Each value row gets F pixels. With height 204.17 and values 0..3, F = 51.04 and v = F -
        // G = 33.43 is the room left for stacking.
        double F = height / ( m_timeRange.getMaxValue()
                - m_timeRange.getMinValue() + 1L );

        double H = 2.0;
        double G = area.height;
        double v = F - G;

        // The time span of 2 card units (112.73 pixels) at scale E; cards starting within it share
        // a cluster.
        double X = pixelsPerUnit() * H / E;

        for ( long v_count = m_timeRange.getMinValue(); v_count <= m_timeRange
                .getMaxValue(); v_count += 1 )
        {
            SeriesCursor iter = m_cardIndex.iteratorAt( v_count );
            if ( m_cardIndex.isTimeMissing( v_count ) )
            {
                continue;
            }

            // A start far below any real time, so the first card of each row always opens a
            // cluster.
            long uoffset = -9223372036854775807L;
            double dY = 0.0;
            double rowY = 0.0;
            TimedItem entry = iter.getFirstState();
            SceneNode plate = ( entry == null ? null : entry.getSample() );
            double startY = 0.0;

            while ( plate != null )
            {
                long t = m_axis.timeOf( plate );
                long row = m_labelFormatter.timeOf( plate ) - m_timeRange.getMinValue();
                area.x = 17.22222222222222
                        + ( ( t - m_timeRange.getMinTime() ) * E );

                // A new cluster begins when a card starts at or after the previous cluster's
                // limit. The loop below counts the cards whose start falls in [t, t + X).
                if ( t > uoffset )
                {
                    SeriesCursor cluster = new SeriesCursor( iter );
                    long ulimit = ( long ) ( t + X );
                    uoffset = ulimit;
                    int count = 0;
                    TimedItem head = cluster.getFirstState();
                    SceneNode other = ( head == null ? null : head.getSample() );

                    // Count the cards that start inside this card's span.
                    while ( other != null )
                    {
                        long ct = m_axis.timeOf( other );
                        if ( ct < ulimit )
                        {
                            if ( ct >= t )
                            {
                                count++;
                            }
                            // Go onto next
                            TimedItem n = cluster.getNextState();
                            other = ( n == null ? null : n.getSample() );
                        }
                        else
                        {
                            break;
                        }
                    }

                    // Rows are counted from the label formatter's value minus the minimum value.
                    // Row 0 with v = 33.43 starts at y = 50.65; a three-card cluster gives dY =
                    // 11.14, so its cards sit at 50.65, 39.51 and 28.37.
                    rowY = 17.22222222222222 + v + F * row;
                    startY = rowY;

                    if ( count == 0 )
                    {
                        dY = G;
                    }
                    else
                    {
                        dY = v / count;
                    }

                    // The step between cards never exceeds one card height, so a lone card (dY =
                    // 33.43) steps by 17.61.
                    if ( dY > G )
                    {
                        dY = G;
                    }
                }

                area.y = rowY;

                // Under a DefaultTimeWallModel, each card must be a TimeWallCard whose item is a
                // TimeWallItem; the casts fail otherwise.
                if ( m_model instanceof DefaultTimeWallModel )
                {
                    DefaultTimeWallModel dwModel = ( DefaultTimeWallModel ) m_model;
                    TimeWallItem dwItem = ( TimeWallItem ) ( ( TimeWallCard ) plate )
                            .getItem();
                    CardData cdata = dwModel.getCardData( dwItem.getData() );
                    if ( cdata != null )
                    {
                        // Cards whose card data has an empty Y-axis string are pinned 5 pixels
                        // above the bottom offset instead of sitting in their row.
                        if ( cdata.getYAxis().length() == 0 )
                        {
                            area.y = m_height - 8.61111111111111 - 5.0;
                        }
                        else
                        {
                            area.y = rowY;
                        }
                    }
                }

                area.width = measureCard( ( TimeWallCard ) plate );
                // Card height scales the stacking unit by the card's line width.
                area.height = G * ( ( TimeWallCard ) plate ).getLineWidth();
                ( ( TimeWallCard ) plate ).apply( area );

                rowY = rowY - dY;

                if ( e != 0 )
                {
                    // After the step, rowY - startY + dY is this card's height above the cluster's
                    // first card, so the first card gets no offset and the second gets e × dY.
                    double f = Math.abs( rowY - startY + dY );
                    ( ( TimeWallCard ) plate ).setOverlapOffset( e * f );
                }

                TimedItem n = iter.getNextState();
                plate = ( n == null ? null : n.getSample() );
            }
        }
    }

    /**
     * Adds a colour entry, the top horizontal axis at y 17.22, and vertical lines at x 17.22 and
     * 1222.78 that reach down to the bottom offset: four entries in all.
     */
    private void addAxes()
    {
        // color
        m_drawItems[m_drawItemCount].setIndex( 1 );
        m_drawItems[m_drawItemCount].setColor( accentColor );
        m_drawItemCount++;

        m_drawItems[m_drawItemCount].setIndex( 2 );
        m_drawItems[m_drawItemCount].setBounds( 17.22222222222222,
                17.22222222222222, 1222.7777777777778, 17.22222222222222 );
        m_drawItemCount++;

        m_drawItems[m_drawItemCount].setIndex( 3 );
        m_drawItems[m_drawItemCount].setBounds( 17.22222222222222, 0.0,
                17.22222222222222, m_height - 8.61111111111111 );
        m_drawItemCount++;

        m_drawItems[m_drawItemCount].setIndex( 3 );
        m_drawItems[m_drawItemCount].setBounds( 1222.7777777777778, 0.0,
                1222.7777777777778, m_height - 8.61111111111111 );
        m_drawItemCount++;
    }

    /**
     * Adds the grid colour, a label entry at height m_height - 10, and for each label row a
     * separator line plus its title, giving 2 + 4 × nRows entries.
     */
    private void addTimeLabels()
    {
        int nRows = ( ( CategoryAxis ) m_labelFormatter ).getCount();

        // With height 230 and 4 rows, each row is 49.79 tall. With zero rows the gap is infinite,
        // but the loop adds nothing.
        double labelGapHeight = ( m_height - 30.833333333333332 ) / nRows;

        // color
        m_drawItems[m_drawItemCount].setIndex( 1 );
        m_drawItems[m_drawItemCount].setColor( m_gridLineColor );
        m_drawItemCount++;

        m_drawItems[m_drawItemCount].setIndex( 6 );
        m_drawItems[m_drawItemCount].setLabel( null );
        m_drawItems[m_drawItemCount].setLabelSize( 0.0, m_height - 10.0 );
        m_drawItemCount++;

        // Draw horizontal lines between each row.
        for ( int header = 0; header < nRows; header++ )
        {
            m_drawItems[m_drawItemCount].setIndex( 1 );
            m_drawItems[m_drawItemCount].setColor( accentColor );
            m_drawItemCount++;

            // For row 0 with a gap of 49.79, y = 67.01: the separator is drawn at the truncated 67
            // and the title at 61.01.
            double y = 17.22222222222222 + ( header + 1 ) * labelGapHeight;

            m_drawItems[m_drawItemCount].setIndex( 2 );
            m_drawItems[m_drawItemCount].setBounds( 17.22222222222222, ( int ) y,
                    1222.7777777777778, ( int ) y );
            m_drawItemCount++;

            m_drawItems[m_drawItemCount].setIndex( 1 );
            m_drawItems[m_drawItemCount].setColor( axisColor );
            m_drawItemCount++;

            m_drawItems[m_drawItemCount].setIndex( 5 );
            // header indexes m_drawItemsStrs, which is sized by getMaxLabels(). getCount() must
            // therefore not exceed it.
            m_drawItemsStrs[header] = m_labelFormatter.formatLabel( header );
            m_drawItems[m_drawItemCount].setLabel( m_drawItemsStrs[header] );
            m_drawItems[m_drawItemCount].setLabelSize( 0.0, y - 6.0 );
            m_drawItemCount++;
        }
    }

    /**
     * Pans by the pixel distance between two times as mapped by timeToX; nothing moves when either
     * time is zero.
     */
    void shiftByTime( long timeBefore, long timeAfter )
    {
        // Convert to pixels.
        double px1 = timeToX( timeBefore );
        double px2 = timeToX( timeAfter );

        if ( ( timeAfter != 0 ) && ( timeBefore != 0 ) )
        {
            scrollBy( px2 - px1 );
        }
    }

    /**
     * Pans by delta pixels by moving width between the rows. For delta = 10 from the initial
     * layout: the left row goes from 496 to 486, the right row's offset from 744 to 734 and its
     * width to 506, and the center row's offset to 486 with its width kept at 248; m_curCenterView
     * goes from 620 to 610.
     */
    public void scrollBy( double delta )
    {
        // Captured before resizing; only the branch that is not x-based uses it, to reposition the
        // center row's content.
        Bounds state = m_center.captureState();

        m_left.setWidth( m_left.getWidth() - delta );

        m_right.setScrollOffset( m_right.getScrollOffset() - delta );
        double centerStart = m_right.getScrollOffset();
        if ( centerStart >= 1240 )
        {
            centerStart = 1240;
        }

        m_right.setWidth( m_right.getWidth() + delta );

        m_center.setScrollOffset( m_center.getScrollOffset() - delta );
        double centerEnd = m_center.getScrollOffset();
        if ( centerEnd < 0 )
        {
            m_center.setWidth( centerStart );
        }
        else
        {
            // The center row's width is the gap between the right row's start and its own, or the
            // right row's start if that gap is not smaller.
            if ( centerStart - centerEnd < centerStart )
            {
                m_center.setWidth( centerStart - centerEnd );
            }
            else
            {
                m_center.setWidth( centerStart );
            }
        }

        // Fix overshoot problem.
        if ( delta > 0 )
        {
            // In the direction of travel, a row narrower than half a step collapses to zero, and
            // the opposite row is capped at 992 (1240 minus the center row's 248).
            if ( m_left.getWidth() < ( delta / 2.0 ) )
                m_left.setWidth( 0 );

            if ( m_right.getWidth() > 992 )
            {
                m_right.setWidth( 992 );
            }
        }
        else
        {
            if ( m_right.getWidth() < ( -delta / 2.0 ) )
                m_right.setWidth( 0 );

            if ( m_left.getWidth() > 992 )
            {
                m_left.setWidth( 992 );
            }
        }
        // The center row never shrinks below 248 pixels.
        if ( m_center.getWidth() < 248 )
        {
            m_center.setWidth( 248 );
        }

        // Offsets must track the new widths before relayout, as in layoutPanels.
        m_left.setOffset( m_left.getWidth(), m_left.getHeight(), 0 );
        m_right.setOffset( m_right.getWidth(), m_right.getHeight(), 0 );
        m_center.setOffset( m_center.getWidth(), m_center.getHeight(), 0 );

        // In x-based mode, the three rows only relayout their labels for the new window, without
        // reloading.
        if ( xbasedTimeline )
        {
            updateVisibleCards( false );
        }
        else if ( centerEnd < 0 )
        {
            // resize force draw.
            state.x = -centerEnd;
            m_center.apply( state );
        }
        else
        {
            state.x = 0;
            m_center.apply( state );
        }

        // Clamping also snaps the target to the limit, so an animation that runs into either end
        // stops there instead of chasing an unreachable target.
        m_curCenterView -= delta;
        if ( m_curCenterView < m_centerScrollOffset )
        {
            m_curCenterView = m_centerScrollOffset;
            m_endCenterView = m_curCenterView;
        }
        if ( m_curCenterView > 1116 )
        {
            m_curCenterView = 1116;
            m_endCenterView = m_curCenterView;
        }

    }

    /**
     * Chooses the next pan step from the remaining distance s, the default step def and the floor
     * min. In the default mode, with def = 10: a distance of 30 steps 10, 15 steps 7.5, and 4
     * steps the full 4, which ends the pan.
     */
    private double clampSpacing( double s, double def,
            double min )
    {
        double r = def;
        switch ( m_scrollMode )
        {
        case m_logScrollMode:
        {
            // In log mode a far target grows the step to double the previous one, up to def; a
            // near target halves the distance, floored, but not below min, and a distance under 2
            // × min is taken whole.
            if ( s > ( 2.0 * lastVelSave ) )
            {
                if ( lastVelSave < def )
                {
                    if ( ( 2.0 * lastVelSave ) < def )
                    {
                        r = 2.0 * lastVelSave;
                    }
                    else
                    {
                        r = def;
                    }
                }
                else
                {
                    r = def;
                }
            }
            else
            {
                if ( s < ( 2.0 * min ) )
                {
                    r = s;
                }
                else
                {
                    if ( s / 2.0 > min )
                    {
                        r = Math.floor( s / 2.0 );
                    }
                    else
                    {
                        r = Math.floor( min );
                    }
                }
            }
        }
            break;
        default:
            if ( s < ( 2.0 * def ) )
            {
                // Default -- smooth pan
                if ( s < ( def / 2.0 ) )
                {
                    r = s;
                }
                else
                {
                    r = s / 2.0;
                }
            }
            break;
        }

        // The step is kept for the next log-mode call and is never stored below min. It is static,
        // so every wall node shares it.
        if ( r > min )
            lastVelSave = r;
        else
            lastVelSave = min;

        return r;
    }

    /**
     * Runs on each animation step while this node is in the animator. The animator's minimum fps
     * serves as the smallest step, and the node removes itself once the current view equals the
     * target.
     */
    public void onLayoutChanged( Renderer renderer )
    {
        Renderer canvas = context.getRenderer();
        Animator scene = canvas.getScene();

        double def = canvas.getScene().getScene().getMinFps();
        double d = Math.abs( m_curCenterView - m_endCenterView );

        d = clampSpacing( d, m_moveVelocity, def );

        // A zero step means the target counts as reached, so the node leaves the animator below.
        if ( d == 0 )
        {
            m_endCenterView = m_curCenterView;
        }

        // scrollBy subtracts its delta from m_curCenterView, so a positive step moves toward a
        // smaller target.
        if ( m_endCenterView < m_curCenterView )
        {
            scrollBy( d );
        }
        else
        {
            scrollBy( -d );
        }

        if ( m_endCenterView == m_curCenterView )
        {
            scene.remove( this );
        }
    }

    public void renderSelf( Plotter renderer, int renderType )
    {
        // Nothing;
    }

    /**
     * Draws the three rows inside this node's transform. Rows are always drawn left, right, then
     * center, so the edge flags set here reach the center row in the same frame.
     */
    public synchronized void renderChildren( Plotter renderer, int renderType )
    {
        Renderer target = renderer.getRenderer();
        Vector4 start = target.getViewport().getViewMatrix();

        // The right view edge, projected at the wall's depth, is what the right row tests to
        // decide whether it faces forward.
        Vector4 cent = target.getViewport().transform( m_curViewRightEdge, 0.0, m_viewDepth );
        renderer.pushMatrix();
        apply( renderer );

        int[] ndm = new int[3];
        boolean rightFirst = false;

        if ( m_right.isEitherForward( cent, start ) )
        {
            rightFirst = true;
        }

        // Order the panels by mode, depending on how the right panel faces.
        for ( int i = 0; i < 3; i++ )
        {
            // Modes 0 and 2 swap between the first and last ndm slots depending on rightFirst;
            // mode 1 always takes the middle slot.
            switch ( m_panels[i].getMode() )
            {

            case 0:
            {
                if ( rightFirst == true )
                {
                    ndm[0] = i;
                }
                else
                {
                    ndm[2] = i;
                }
            }
                break;
            case 1:// Center
            {
                if ( rightFirst == true )
                {
                    ndm[1] = i;
                }
                else
                {
                    ndm[1] = i;
                }
            }
                break;
            case 2:
            {
                if ( rightFirst == true )
                {
                    ndm[2] = i;
                }
                else
                {
                    ndm[0] = i;
                }
            }
                break;
            default:
                break;
            }
        }

        m_left.render( renderer, renderType );
        // A hidden left row sets the center row's edge flag to 1, and a hidden right row then sets
        // it to 2, so when both rows are hidden the flag ends at 2.
        if ( !m_left.isVisible() )
        {
            m_center.setEdgeFlag( 1 );
        }

        m_right.render( renderer, renderType );
        if ( !m_right.isVisible() )
        {
            m_center.setEdgeFlag( 2 );
        }

        m_center.render( renderer, renderType );

        renderer.popMatrix();

        // The tooltip pane draws after renderer.popMatrix(), outside the node's begin/end bracket.
        m_tooltip.draw( renderer, renderType );
    }

    /**
     * Returns the hit with the largest scale factor and writes that factor into scale, or leaves
     * it at negative infinity when nothing is hit.
     */
    public SceneNode pickChildren( int hitRecord[], int flag, Scale scale )
    {
        SceneNode firstChild = null;
        SeriesCursor iter = m_cardIndex.iterateSequence();
        SceneNode plate = null;
        SceneNode pickedChild = null;
        Scale localScale = new Scale();

        scale.factor = Float.NEGATIVE_INFINITY;

        // Cards are tested from the end of the sequence backward. Only a strictly larger factor
        // wins, so on a tie the card later in the sequence is kept.
        TimedItem entry = iter.getLastState();
        plate = ( entry == null ? null : entry.getSample() );

        while ( plate != null )
        {
            if ( ( firstChild = plate.pickHit( hitRecord, flag,
                    localScale ) ) != null )
            {
                if ( localScale.factor > scale.factor )
                {
                    pickedChild = firstChild;
                    scale.factor = localScale.factor;
                }
            }

            TimedItem previous = iter.getBackState();
            if ( previous != null )
            {
                plate = previous.getSample();
            }
            else
            {
                plate = null;
            }
        }

        // Rows are tested only when no card was hit, in the order center, left, right; only the
        // first row that reports a hit is considered.
        if ( pickedChild == null )
        {
            if ( ( firstChild = m_center.pickHit( hitRecord, flag,
                    localScale ) ) != null )
            {
                if ( localScale.factor > scale.factor )
                {
                    pickedChild = firstChild;
                    scale.factor = localScale.factor;
                }
            }
            else if ( ( firstChild = m_left.pickHit( hitRecord, flag,
                    localScale ) ) != null )
            {
                if ( localScale.factor > scale.factor )
                {
                    pickedChild = firstChild;
                    scale.factor = localScale.factor;
                }
            }
            else if ( ( firstChild = m_right.pickHit( hitRecord, flag,
                    localScale ) ) != null )
            {
                if ( localScale.factor > scale.factor )
                {
                    pickedChild = firstChild;
                    scale.factor = localScale.factor;
                }
            }
        }

        return pickedChild;
    }

    public void dispatchEvent( Tally tally )
    {
        // Empty 
    }

    /**
     * A click on a row pans to the clicked time, but only when the card sequence is not empty.
     */
    void onPanelClick( TimeWallRow face, long time, Tally tally )
    {
        if ( m_cardIndex.getSequenceSize() > 0 )
        {
            dragTo( time );
        }
    }

    /**
     * Pans to the card when the index accepts the selection; otherwise asks the renderer to
     * invalidate under the name "clickToNotify". It always reports true.
     */
    public boolean checkPick( SceneNode selected, SceneNode hidden, Tally tally )
    {
        if ( m_cardIndex.applySelection( selected, hidden, tally ) )
        {
            scrollToCard( selected );
        }
        else
        {
            Renderer plotter = this.context.getRenderer();
            plotter.invalidate( "clickToNotify" );
        }

        return true;
    }

    public boolean checkHit( SceneNode hit, SceneNode picked )
    {
        // OK
        return true;
    }

    /**
     * Recomputes depth order and normals only when asked to.
     */
    public void refreshIfNeeded( boolean b )
    {
        if ( b )
        {
            calcDepthOrder();
            updateNormals();
        }
    }

    public void setSelected( boolean b )
    {
        // Nothing
    }

    public boolean isSelected()
    {
        // Nothing
        return false;
    }

    SeriesCursor getCardSelection()
    {
        return m_cardIndex.iterateSequence();
    }

    // Depth ordering
    private void calcDepthOrder()
    {
        // Reads each row's depth under its own transform: the left row at the left edge turned by
        // -530 about y, the right row at the right edge turned by 530, and the center row at the
        // left edge unturned.
        context.pushMatrix( "left panel" );
        context.translate( m_curViewLeftEdge, 0.0, m_viewDepth );
        context.rotate( -530, 'y' );
        m_left.readFrom( context );
        double leftDepth = m_left.getDepth();
        context.popMatrix( "left panel" );

        context.pushMatrix( "right panel" );
        context.translate( m_curViewRightEdge, 0.0, m_viewDepth );
        context.rotate( 530, 'y' );
        m_right.readFrom( context );
        double rightDepth = m_right.getDepth();
        context.popMatrix( "right panel" );

        context.pushMatrix( "front panl" );
        context.translate( m_curViewLeftEdge, 0.0, m_viewDepth );
        m_center.readFrom( context );
        double frontDepth = m_center.getDepth();
        context.popMatrix( "front panel" );

        // Sorts the three depths in ascending order into m_panels. For example, left 5, right 3
        // and front 4 give right, center, left.
        if ( frontDepth < leftDepth )
        {
            if ( frontDepth < rightDepth )
            {
                m_panels[0] = m_center;
                if ( leftDepth <= rightDepth )
                {
                    m_panels[1] = m_left;
                    m_panels[2] = m_right;
                }
                else
                {
                    m_panels[1] = m_right;
                    m_panels[2] = m_left;
                }
            }
            else // rightDepth <= frontDepth
            {
                m_panels[0] = m_right;
                m_panels[1] = m_center;
                m_panels[2] = m_left;
            }
        }
        else
        {
            if ( leftDepth < rightDepth )
            {
                m_panels[0] = m_left;
                if ( rightDepth <= frontDepth )
                {
                    m_panels[1] = m_right;
                    m_panels[2] = m_center;
                }
                else
                {
                    m_panels[1] = m_center;
                    m_panels[2] = m_right;
                }
            }
            else // rightDepth <= leftDepth 
            {
                m_panels[0] = m_right;
                m_panels[1] = m_left;
                m_panels[2] = m_center;
            }
        }
    }

    /**
     * Updates each row's normal under the same rotations that calcDepthOrder uses, but without the
     * edge translations.
     */
    private void updateNormals()
    {
        context.pushMatrix( "updateNormals" );
        context.rotate( -530, 'y' ); // left
        m_left.updateNormal();
        context.popMatrix( "updateNormals" );

        context.pushMatrix( "updateNormals" );
        context.rotate( 530, 'y' ); // right
        m_right.updateNormal();
        context.popMatrix( "updateNormals" );

        m_center.updateNormal();
    }

    /**
     * The new axis and formatter reach the card index only on the next rebuildCards;
     * m_drawItemsStrs keeps the size given by the old formatter's getMaxLabels.
     */
    void setTimeMapper( AxisScale newAxis, LabelFormatter newFormatter )
    {
        m_axis = newAxis;
        m_labelFormatter = newFormatter;
    }

    /**
     * Registers the card in the index and makes this node its listener, so its clicks and picks
     * come back here.
     */
    void addCard( SceneNode node )
    {
        m_cardIndex.addNode( node );
        node.setListener( this );
    }

    protected boolean removeChild( SceneNode node )
    {
        return m_cardIndex.removeNode( node );
    }

    // Time range for this set of cards.
    private TimeRange m_timeRange = null;

    /**
     * Maps a time to the pixel position of the view's center. Times within half a window of either
     * end map to the ends: with range [0, 1000] and a fraction of 0.2, time 100 gives 141.22, 500
     * gives 620 (the initial view) and 900 gives 1098.78. Returns 0 before any range exists.
     */
    private double timeToX( long t )
    {
        if ( m_timeRange == null )
        {
            return 0.0;
        }
        else
        {
            long fullDayRange = m_timeRange.getMaxTime()
                    - m_timeRange.getMinTime();

            long ustart, vdt;
            vdt = ( long ) ( m_leftVisibleProportion * fullDayRange );

            ustart = fullDayRange - vdt;

            double f = ( t - m_timeRange.getMinTime() - ( m_leftVisibleProportion / 2.0 )
                    * fullDayRange )
                    / ustart;

            // 957.5555555555557 is 1205.5555555555557 minus the 248-pixel center row. This is the
            // same divisor that rebuildCards, isInView, updateVisibleCards and getCenterTime
            // use to turn the left row's width into a fraction.
            double pixelPos = 17.22222222222222 + f
                    * 957.5555555555557 + m_center.getWidth() / 2.0;
            return pixelPos;
        }
    }

    /**
     * Rebuilds the visible window the same way rebuildCards does and reports whether v lies
     * strictly inside it. With useDistance, the card's width is converted to time units at
     * udur_duration / 248 and tested against the end: for a window of 400..600 and a 56.36-pixel
     * card, 560 passes alone but fails with the distance added (560 - 600 + 45 = 5).
     */
    boolean isInView( TimeWallCard plate, long v,
            boolean useDistance )
    {
        double v_uPercent = ( m_left.getWidth() - 17.22222222222222 )
                / 957.5555555555557;

        if ( v_uPercent < 0 )
        {
            v_uPercent = 0;
        }

        long dr_duration = m_timeRange.getMaxTime() - m_timeRange.getMinTime();

        long udur_duration = ( ( long ) ( m_leftVisibleProportion * dr_duration ) );

        long ve_start = Math.round( m_timeRange.getMinTime()
                + ( v_uPercent * ( dr_duration - udur_duration ) ) );
        long ve_end = ve_start + udur_duration;

        long left_delta = v - ve_start;

        double distance = measureCard( plate );
        double pixelsPerTime = udur_duration / 248.0;

        long pd = ( ( long ) ( distance * pixelsPerTime ) );

        long right_delta = v - ve_end;

        if ( useDistance )
        {
            right_delta = right_delta + pd;
        }

        if ( ( left_delta > 0 ) && ( right_delta < 0 ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    void dragTo( long targetTime )
    {
        Renderer canvas = context.getRenderer();
        // New targets are ignored while the animator is running. Adding this node to the scene
        // makes onLayoutChanged run on each step until the target is reached.
        if ( canvas.getScene().isRunning() )
            return;

        // The target is a pixel position, compared against m_curCenterView on each step.
        m_endCenterView = timeToX( targetTime );

        switch ( m_scrollMode )
        {
        case m_absTimeScrollMode:
        case m_logScrollMode:
            m_moveVelocity = 10;
            break;
        // computeRatio turns the pixel distance into the default step, so longer pans take larger
        // steps.
        case m_relTimeScrollMode:
            // Vary the pan speed with the distance.
            m_moveVelocity = canvas.getScene().getScene().computeRatio(
                    ( float ) Math.abs( m_endCenterView - m_curCenterView ),
                    0.4f );
            break;
        default:
            break;
        }

        Animator scene = canvas.getScene();
        scene.add( this );
    }

    void scrollToCard( SceneNode selected )
    {
        dragTo( m_axis.timeOf( selected ) );
    }

    /**
     * Returns the row to the left of the given one; the left row and any other row give null.
     */
    TimeWallRow neighborOf( TimeWallRow row )
    {
        if ( row == m_center )
        {
            return m_left;
        }

        if ( row == m_right )
        {
            return m_center;
        }

        return null;
    }

    /**
     * Side 1 gives the center row, 2 the right row, and any other value the left row.
     */
    TimeWallRow panelAt( int side )
    {
        if ( side == 1 ) // m_center
        {
            return m_center;
        }
        if ( side == 2 ) // m_right
        {
            return m_right;
        }

        return m_left;
    }

    /**
     * Recomputes the visible window, with the fraction clamped to 0..1 and the window clamped to
     * the time range, then relays labels in the left, right and center rows. It does nothing
     * before the first non-empty rebuild.
     */
    void updateVisibleCards( boolean reload )
    {
        if ( m_timeRange == null )
            return;

        if ( xbasedTimeline )
        {
            double v_uPercent = ( m_left.getWidth() - 17.22222222222222 )
                    / 957.5555555555557;

            if ( v_uPercent < 0 )
            {
                v_uPercent = 0;
            }
            if ( v_uPercent > 1 )
            {
                v_uPercent = 1;
            }

            long dr_duration = m_timeRange.getMaxTime()
                    - m_timeRange.getMinTime();

            long udur_duration = ( ( long ) ( m_leftVisibleProportion * dr_duration ) );
            long lv_udur_start = ( long ) ( m_timeRange.getMinTime() + v_uPercent
                    * ( dr_duration - udur_duration ) );

            if ( lv_udur_start < m_timeRange.getMinTime() )
                lv_udur_start = m_timeRange.getMinTime();
            long lv_udur_end = lv_udur_start + udur_duration;
            if ( lv_udur_end > m_timeRange.getMaxTime() )
                lv_udur_end = m_timeRange.getMaxTime();

            // layout labels from left to right.
            m_left.layoutLabels( m_timeRange.getMinTime(), lv_udur_start,
                    m_timeRange, reload, m_model );
            m_right.layoutLabels( lv_udur_end, m_timeRange.getMaxTime(),
                    m_timeRange, reload, m_model );
            m_center.layoutLabels( lv_udur_start, lv_udur_end, m_timeRange,
                    reload, m_model );
        }
    }

    TimeWallModel getModel()
    {
        return m_model;
    }

    /**
     * Changes how much of the range the center row shows and relays all three rows with reload
     * set.
     */
    void setVisibleFraction( double f )
    {
        m_leftVisibleProportion = f;
        updateVisibleCards( true );
    }

    AxisScale getTimeMapper()
    {
        return m_axis;
    }

    double getVisibleFraction()
    {
        return m_leftVisibleProportion;
    }

    /**
     * The same 0.2 that layoutPanels starts the visible fraction at.
     */
    double getMinFraction()
    {
        return 0.2;
    }

    AxisScale getTimeAxis()
    {
        return m_axis;
    }

    /**
     * Midpoint of the visible window, computed as in isInView. With the initial layout and range
     * [0, 1000], the window is 400..600, so it returns 500, the time that timeToX maps to 620.
     */
    long getCenterTime()
    {
        double v_uPercent = ( m_left.getWidth() - 17.22222222222222 )
                / 957.5555555555557;

        if ( v_uPercent < 0 )
        {
            v_uPercent = 0;
        }

        long dr_duration = m_timeRange.getMaxTime() - m_timeRange.getMinTime();

        long udur_duration = ( ( long ) ( m_leftVisibleProportion * dr_duration ) );
        long lv_udur_start = Math.round( m_timeRange.getMinTime()
                + ( v_uPercent * ( dr_duration - udur_duration ) ) );
        long ve_center = lv_udur_start + udur_duration / 2L;

        return ve_center;
    }

    private int m_drawItemCount;

    /**
     * The draw list built by rebuildCards; slots are reused between builds rather than
     * reallocated.
     */
    private SeriesRow[] m_drawItems;

    private String[] m_drawItemsStrs;

    void showTooltip( int x, int y, String label )
    {
        m_tooltip.show( x, y, label );
    }

    void hideTooltip()
    {
        m_tooltip.hide();
    }

    /**
     * Returns the array itself; only the first getDrawItemCount entries belong to the current
     * build.
     */
    SeriesRow[] getDrawItems()
    {
        return m_drawItems;
    }

    int getDrawItemCount()
    {
        return m_drawItemCount;
    }
}
