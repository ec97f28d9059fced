package com.taltarix.timewall;

import com.taltarix.ivcore.Renderer;
import com.taltarix.ivgl.Plotter;
import com.taltarix.jogl.GLSupport;
import com.taltarix.misc.Bounds;
import com.taltarix.xcbase.NodeList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Controller for time wall
 */
class TimeWallController {
    // items and the cards created for them
    private NodeList itemList = new NodeList();
    private NodeList cardList = new NodeList();

    // time mapping strategy
    private AxisScale placement = null;
    private int layoutMode;

    // label formatting strategy
    private LabelFormatter labelFormatter = null;
    private int scaleMode;

    private Renderer scene;

    // paints cards and labels
    private TimeWallNode renderer = null;

    private SkyFloorView viewport;

    private Plotter graphics;

    private int selectionIndex = 0;

    private TimeWallModel model;

    /**
     * Creates controller and data view stack for time wall.
     */
    public TimeWallController(Plotter plotter, TimeWall timeWall, Renderer sceneRenderer) {
        this.scene = sceneRenderer;
        this.timeWall = timeWall;
        this.graphics = plotter;

        model = timeWall.getDataModel();

        // create data model adapter
        viewport = new SkyFloorView(plotter, timeWall.getDataModel(), sceneRenderer.getScene().getScene());
        viewport.setOffset(2880.0, 1440.0, 2880.0);

        // The viewport becomes the renderer's stack, which it draws and picks through; the
        // renderer's scene stays the animator whose frame timer the viewport was built with.
        sceneRenderer.setStack(viewport);
    }

    public Renderer getScene() {
        return scene;
    }

    /**
     * Colors are applied and the strategies rebuilt; an existing renderer receives the new time
     * mapper and label formatter.
     */
    void setModel(TimeWallModel model) {
        this.model = model;
        viewport.applyColors(model);
        updateAxis(model);
    }

    /**
     * The x axis counts as a time axis when its class is java.util.Date or a subclass; the Date
     * class is looked up on first use and kept in dateClass. scaleMode is always set to 1 here, so
     * the label formatter built is a CategoryAxis.
     */
    private void updateAxis(TimeWallModel model) {
        // configure strategies
        boolean isTimeAxis = (dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass)
            .isAssignableFrom(model.getXAxisClass());

        scaleMode = 1;

        layoutMode = isTimeAxis ? 0 : 1;

        createStrategies();

        if (renderer != null) {
            renderer.setTimeMapper(placement, labelFormatter);
        }
    }

    /** Refresh internal state */
    void refresh() {
        viewport.applyColors(timeWall.getDataModel());

        createStrategies();

        // update the renderer
        renderer.applyModel(timeWall.getDataModel());
    }

    public long getCenterTime() {
        return renderer.getCenterTime();
    }

    /**
     * create renderer
     */
    boolean createRenderer(Plotter plotter) {
        renderer = new TimeWallNode(plotter, placement,
            labelFormatter, model);
        return true;
    }

    // create strategies
    private void createStrategies() {
        // time scale
        if (layoutMode == 0) {
            placement = new AxisLabeler();
        } else {
            placement = new XAxisTicks();
        }

        // label format
        if (scaleMode == 0) {
            labelFormatter = new LogAxisScale();
        } else {
            labelFormatter = new CategoryAxis(this.timeWall);
        }
    }

    /**
     * Relayout the time wall.
     */
    public boolean relayout(boolean reset) {
        Bounds bounds = new Bounds();

        bounds.x = 1440.0;
        bounds.y = 144.0;
        bounds.z = 1800.0;

        applyAxis();

        for(TimeWallCard s = (TimeWallCard)cardList.first(); s != null; s = (TimeWallCard)cardList.next()) {
            renderer.addCard(s);
        }

        renderer.rebuildCards();

        renderer.setDepthBounds(bounds.x, bounds.y, bounds.z);
        viewport.attach(renderer, true);

        return true;
    }

    /**
     * apply tick formatting strategies
     */
    void applyAxis() {
        // The flag becomes the formatter's value index: 2 for the log scale and 4 otherwise.
        int flags = 0;
        if (scaleMode == 0) {
            flags = 2;
        } else {
            flags = 4;
        }
        labelFormatter.updateLabels(itemList, flags, 0, null);
    }

    /**
     * clear internal state
     */
    void release(boolean releaseMode, boolean clearLists) {
        if (renderer != null) {
            viewport.remove(renderer);
            scene.refresh("remove");

            if (clearLists) {
                clearLists();
            }
            renderer = null;
            placement = null;
            labelFormatter = null;
        }
    }

    /*** Scale graph by the given zoom factor */
    public void setZoom(float zoom) {
        double z = renderer.getMinFraction();
        renderer.setVisibleFraction(z * zoom);
    }

    /*** Get the zoom factor of the time wall */
    public float getZoom() {
        double z = renderer.getMinFraction();
        return (float) (renderer.getVisibleFraction() / z);
    }

    /***
     * Add a card to the time wall
     */
    int addCard(TimeWallItem item) {
        createCardView(item);
        return 0;
    }

    /**
     * The item and its card are added to the two lists together. The card starts visible only if
     * the item is active.
     */
    private TimeWallCard createCardView(TimeWallItem item) {
        itemList.insert(item);
        // create card view
        TimeWallCard view = new TimeWallCard(
            graphics, item, null, item.getSuffix(), model);

        view.setVisible(item.isVisible());

        cardList.add(view);

        return view;
    }

    /**
     * Add card for y axis value.
     */
    void addCardForYAxis(TimeWallItem item, List visibleYAxisValues) {
        // The card is always created, but it is handed to the renderer only when its y value is in
        // visibleYAxisValues.
        TimeWallCard view = createCardView(item);

        CardData data = model.getCardData(item.getData());
        if (visibleYAxisValues.contains(data.getYAxis())) {
            renderer.addCard(view);
        }
    }

    /**
     * Create cards and rebuild the layout.
     */
    void rebuild() {
        updateAxis(model);
        applyAxis();
        renderer.rebuildCards();
    }

    /**
     * Add many cards to the time wall.
     */
    int addCards(Iterator items, List visibleYAxisValues) {
        // Existing cards are dropped first, and items whose y value is not listed get no card.
        // Cards are not handed to the renderer here. Always returns 0.
        clearLists();

        for(;items.hasNext();) {
            TimeWallItem item = (TimeWallItem)items.next();

            if (visibleYAxisValues.contains(item.getSuffix())) {
                addCard(item);
            }
        }

        return 0;
    }

    private boolean clearLists() {
        itemList.clear();
        cardList.clear();

        return true;
    }

    /**
     * Remove a card from the time wall.
     */
    public void removeCard(Object id) {
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {

            TimeWallItem item = (TimeWallItem)tc.getItem();

            if (item.getData() == null) {
                continue;
            }

            Object itemId = model.getId(item.getData());

            if (itemId.equals(id)) {
                renderer.removeChild(tc);

                cardList.remove(tc);
                this.itemList.remove(item);
                break;
            }
        }
    }

    /**
     * Turn the spotlight flag of the card on or off.
     */
    public void setCardSpotlit(Object id, boolean expand) {
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            TimeWallItem item = (TimeWallItem)tc.getItem();

            if (item.getData() == null) {
                continue;
            }

            Object itemId = model.getCardData(item.getData()).getId();

            if (itemId.equals(id)) {
                tc.setSpotlit(expand);
            }
        }
    }

    /**
     * Turn off the spotlight flag of all cards.
     */
    public void clearSpotlights() {
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            tc.setSpotlit(false);
        }
    }

    /**
     * Show a message.
     */
    public void showMessage(String msg) {
        GLSupport.showMessage(msg);
    }

    /**
     * Set the text that is displayed by the tooltip.
     */
    public void showTooltip(int x, int y, String label) {
        renderer.showTooltip(x, y, label);
    }

    /**
     * Turn off tooltip.
     */
    public void hideTooltip() {
        renderer.hideTooltip();
    }

    /**
     * Select the card that corresponds to the given id.
     */
    public void setCardSelected(Object id, boolean select) {
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            TimeWallItem item = (TimeWallItem)tc.getItem();

            if (item.getData() == null) {
                continue;
            }

            Object itemId = model.getId(item.getData());

            if (itemId.equals(id)) {
                tc.setSelected(select);
            }
        }
    }

    /**
     * True if the card with the given id is selected.
     */
    public boolean isCardSelected(Object id) {
        // Only selected cards are checked; id must not be null.
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {

            if (tc.isSelected()) {
                TimeWallItem item = (TimeWallItem)tc.getItem();
                if (id.equals(model.getId(item.getData()))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Get the ids of the selected cards.
     */
    public List getSelectedCardIds() {
        ArrayList list = new ArrayList();

        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            if (tc.isSelected()) {
                TimeWallItem item = (TimeWallItem)tc.getItem();
                list.add(model.getId(item.getData()));
            }
        }
        return list;
    }

    /**
     * Get the ids of the spotlit cards.
     */
    public List getSpotlitCardIds() {
        ArrayList list = new ArrayList();

        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            if (tc.isVisible2()) {
                TimeWallItem item = (TimeWallItem)tc.getItem();
                list.add(model.getId(item.getData()));
            }
        }
        return list;
    }

    /**
     * Deselect all cards.
     */
    public void clearSelection() {
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            tc.setSelected(false);
        }
    }

    /**
     * Set whether the card is active and visible in the time wall.
     */
    public void setCardActive(Object id, boolean active) {
        // The item's active flag and the card's visibility are kept in step.
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            TimeWallItem item = (TimeWallItem)tc.getItem();

            if (item.getData() == null) {
                continue;
            }

            Object itemId = model.getId(item.getData());

            if (itemId.equals(id)) {
                item.setVisible(active);
                tc.setVisible(active);
            }
        }
    }

    /**
     * Get whether card is active.
     */
    public boolean isCardActive(Object id) {
        // Walks itemList, not cardList, and answers with the first matching item's active flag.
        // Returns false when nothing matches.
        for(TimeWallItem item = (TimeWallItem)itemList.first(); item != null;
            item = (TimeWallItem)itemList.next()) {

            if (item.getData() == null) {
                continue;
            }

            Object itemId = model.getId(item.getData());

            if (itemId.equals(id)) {
                return item.isVisible();
            }
        }

        return false;
    }

    /**
     * Turn all visual markers on or off.
     */
    public void setAllVisible(boolean visible) {
        // Sets only the flag read by the card's draw, not the card's visibility.
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            tc.setVisible2(visible);
        }
    }

    /**
     * Turn all cards on or off.
     */
    public void setAllActive(boolean active) {
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            TimeWallItem item = (TimeWallItem)tc.getItem();

            // Items without a card or an id are left as they are.
            if (item.getData() == null ||
                model.getId(item.getData()) == null) {
                continue;
            }

            item.setVisible(active);
            tc.setVisible(active);
        }
    }

    /**
     * Display the given time range in time wall.
     */
    public void setTimeRange(long start, long end) {
        renderer.shiftByTime(start, end);
    }

    /**
     * True if the given time lies inside the visible window of the time wall.
     */
    public boolean isTimeInView(long d) {
        // Returns the renderer's result for time d, with no card given.
        return renderer.isInView(null, d, false);
    }

    /**
     * True if the card with the given id lies inside the visible window of the time wall.
     */
    public boolean isCardInView(Object obj) {
        // The first matching card decides the result; true is returned when no card matches.
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            TimeWallItem item = (TimeWallItem)tc.getItem();

            if (item.getData() == null) {
                continue;
            }

            Object obj2 = model.getId(item.getData());

            if (obj2.equals(obj)) {
                long d = renderer.getTimeAxis().timeOf(tc);
                return renderer.isInView(tc, d, true);
            }
        }

        return true;
    }

    /**
     * Drag the time wall to the given time.
     */
    public void scrollTo(long d) {
        renderer.dragTo(d);
    }

    /**
     * Drag the time wall to the card with the given id.
     */
    public void scrollToCard(Object obj) {
        // Drags once per matching card, so the last match decides the final position.
        for(TimeWallCard tc = (TimeWallCard)cardList.first(); tc != null;
            tc = (TimeWallCard)cardList.next()) {
            TimeWallItem item = (TimeWallItem)tc.getItem();

            if (item.getData() == null) {
                continue;
            }

            Object obj2 = model.getId(item.getData());

            if (obj2.equals(obj)) {
                long d = renderer.getTimeAxis().timeOf(tc);
                renderer.dragTo(d);
            }
        }
    }

    /**
     * Loads the given class without throwing a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an unchecked error and keeps it as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class dateClass;

    private TimeWall timeWall;
}
