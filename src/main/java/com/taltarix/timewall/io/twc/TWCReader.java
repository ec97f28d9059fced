/*
 * Builds TimeWallModel objects from TWC text given as a file name, stream, URL or Reader, or
 * generates a synthetic load-test model when the file name is a comma-separated size list. Each
 * parsing read creates a fresh TimeWallParser and copies this reader's client, log stream, warning
 * level and card and model classes into it. After parsing it records the parser's file version.
 * Setters therefore take effect only for reads started after them. Static helpers look up card
 * attributes by TWC name, with predefined ones marked by a leading '$'.
 */
package com.taltarix.timewall.io.twc;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.DefaultTimeWallModel;
import com.taltarix.timewall.TimeWallModel;
import com.taltarix.timewall.io.TimeWallReader;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This reads time wall data as a text file.
 */
public class TWCReader implements TimeWallReader {
    /**
     * One of IGNORE_ERRORS, LOG_ERRORS or FAIL_ON_ERROR, passed to the parser as its error level;
     * setWarningLevel does not check the range.
     */
    private int warningLevel = LOG_ERRORS;
    private PrintStream logStream = System.err;
    /**
     * Null until set; the parser and the load-test code receive whatever class is stored here when
     * creating models and cards.
     */
    private Class timeWallModelClass = null;
    private Class cardClass = null;
    private TWCReaderClient client = null;
    /**
     * Takes the parser's file version after each parsing read; the load-test path leaves it
     * unchanged.
     */
    private String loadMessage = null;
    /**
     * Empty by default and handed to the parser only by read(String).
     */
    private String encoding = "";

    public final static int IGNORE_ERRORS = 0;
    public final static int LOG_ERRORS = 1;
    public final static int FAIL_ON_ERROR = 2;

    /* a null stream selects System.err */
    public void setLogStream(PrintStream ps) {
        logStream = ps == null ? System.err : ps;
    }

    /**
     * Creates and discards one instance to prove the class has an accessible no-argument
     * constructor, so an unusable subclass is rejected here rather than during parsing.
     */
    public void setTimeWallModelClass(DefaultTimeWallModel model) {
        try {
            model.getClass().newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("DefaultTimeWallModel instance must be of a class with an accessible null constructor");
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("DefaultTimeWallModel instance must be of a class with an accessible null constructor");
        }
        this.timeWallModelClass = model.getClass();
    }

    public void setTimeWallCardClass(DefaultCard card) {
        try {
            card.getClass().newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("DefaultCard instance must be of a class with an accessible null constructor");
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("DefaultCard instance must be of a class with an accessible null constructor");
        }
        this.cardClass = card.getClass();
    }

    public int getWarningLevel() {
        return warningLevel;
    }

    public void setWarningLevel(int level) {
        warningLevel = level;
    }

    public void setClient(TWCReaderClient clientArg) {
        this.client = clientArg;
    }

    public TWCReaderClient getClient() {
        return client;
    }

    public void setEncoding(String encStr) {
        encoding = encStr;
    }

    public String getEncoding() {
        return encoding;
    }


    public TimeWallModel read(String fileName) throws IOException {
        // A comma after the first character switches to load-test mode, e.g. "3,2" gives 3 columns
        // and 2 bands with 1 band per column, while "5," has a single token and throws
        // IOException.
        if (fileName.indexOf(",") > 0) {
            // see if it is in i,j format
            StringTokenizer st = new StringTokenizer(fileName, ",");
            if (st.countTokens() < 2) {
                throw new IOException("Bad loadtest " + fileName);
            }
            // Non-numeric parts throw NumberFormatException from the Integer constructor rather
            // than IOException.
            int numColumns = new Integer(st.nextToken()).intValue();
            int numFirstBand = new Integer(st.nextToken()).intValue();
            int numBandsPerColumn = 1;
            if (st.hasMoreTokens()) {
                numBandsPerColumn = new Integer(st.nextToken()).intValue();
            }
            return createLoadTestModel(numColumns, numFirstBand, numBandsPerColumn);
        } else {
            TimeWallParser parser = new TimeWallParser(this.client);
            parser.setErrorStream(logStream);
            parser.setErrorLevel(warningLevel);
            parser.setCardClass(cardClass);
            parser.setModelClass(timeWallModelClass);
            // Only this path calls setEncoding; the stream, URL and Reader reads do not.
            parser.setEncoding(encoding);

            DefaultTimeWallModel model = parser.loadFile(fileName);
            loadMessage = parser.getFileVersion();
            return model;
        }
    }

    public TimeWallModel read(InputStream in) throws IOException {
        TimeWallParser parser = new TimeWallParser(this.client);
        parser.setErrorStream(logStream);
        parser.setErrorLevel(warningLevel);
        parser.setCardClass(cardClass);
        parser.setModelClass(timeWallModelClass);
        DefaultTimeWallModel model = parser.parseStream(in);
        loadMessage = parser.getFileVersion();
        return model;
    }

    /**
     * Get the model from the supplied URL.
     */
    public DefaultTimeWallModel read(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        // Buffers the connection stream and reuses read(InputStream), so the same parser setup
        // applies.
        return (DefaultTimeWallModel) read(new BufferedInputStream(conn.getInputStream()));
    }

    public DefaultTimeWallModel read(Reader reader) throws IOException {
        TimeWallParser parser = new TimeWallParser(this.client);
        parser.setErrorStream(logStream);
        parser.setErrorLevel(warningLevel);
        parser.setCardClass(cardClass);
        parser.setModelClass(timeWallModelClass);
        DefaultTimeWallModel model = parser.readModel(reader);
        loadMessage = parser.getFileVersion();
        return model;
    }

    private DefaultTimeWallModel createLoadTestModel(int numColumns, int numFirstBand, int numBandsPerColumn) {
        // Clears the client for good: later reads on this reader also run without one until
        // setClient is called again.
        this.client=null;
        DefaultTimeWallModel model = TimeWallParser.newModelInstance(this.timeWallModelClass);

        model.setFloorColor(Color.green);
        model.setSkyColor(Color.blue);
        model.setWallAxisFontName("Serif");
        model.setWallAxisFontBold(true);
        fillLoadTestModel(model, numColumns, numFirstBand, numBandsPerColumn);
        return model;
    }

    private void fillLoadTestModel(DefaultTimeWallModel model, int numColumns, int numFirstBand,
                                   int numBandsPerColumn) {
        // Zero counts are rejected too, so every load-test model holds at least one card.
        if ((numColumns <= 0) || (numFirstBand <= 0) || (numBandsPerColumn <= 0)) {
            throw new IllegalArgumentException("Negative load-test dimension");
        }
        // Parsed with the US short date format (month/day/year), whatever the default locale.
        DateFormat dateTimeFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
        Date date = null;
        try {
            // The text is a constant, so a ParseException can only come from the format setup and
            // is raised as an Error.
            date = dateTimeFormat.parse("10/1/02");
        } catch (ParseException exc) {
            throw new Error("Programming Error: " + exc);
        }

        // Loads java.util.Date on first use and caches it in the static dateClass field.
        model.setXAxisClass(dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass);

        // Milliseconds to seconds, matching the seconds stored through setXAxisLong below.
        long startTime = date.getTime() / 1000;

        for (int i = 0; i < numFirstBand; i++) {

            String yValue = "band" + i;

            for (int j = 0; j < numColumns; j++) {

                for (int k = 0; k < numBandsPerColumn; k++) {

                    String cardLabel = "id:" + i + "/" + j + "/" + k;
                    String cardToolTip = "tooltip:" + i + "/" + j + "/" + k;

                    cardToolTip += " The quick brown fox jumps over the lazy dog";

                    // Keeps a random prefix of 0 to 42 characters, so some tooltips come out
                    // empty; the source text is at least 57 characters long.
                    cardToolTip = cardToolTip.substring(0, (int) (Math.random() * 43));

                    // Bands step by 100000 seconds and columns by 500000 while k leaves the time
                    // unchanged, e.g. i=1, j=2 sits 1100000 seconds after the base, and all
                    // numBandsPerColumn cards there share the same x and y values.
                    long seconds = startTime + i * 100000 + j * 500000;
                    String xValue = Long.toString(seconds);

                    DefaultCard card = TimeWallParser.newCardInstance(this.cardClass);

                    card.setXAxis(xValue);
                    card.setXAxisLong(seconds);
                    card.setYAxis(yValue);
                    card.setLabel(cardLabel);
                    card.setTooltip(cardToolTip);
                    card.setURI("http://www.vendor.example");
                    card.setCardColor(Color.black);
                    card.setIconURL("icon" + i + ".png");


                    card.setXAxisLong(seconds);
                    // The total number of cards added is numFirstBand times numColumns times
                    // numBandsPerColumn, e.g. "3,2,4" gives 24.
                    model.addCard(card);

                }
            }
        }
    }

    /**
     * Returns the value of a predefined card attribute, looked up by its
     * TWC name without the leading '$'.
     */
    public static Object getPreDefinedCardAttribute(String name, DefaultCard card) {

        // Upper-cased with the English locale so the lookup ignores case, e.g. "label" and "Label"
        // both reach getLabel.
        final String UPPER_NAME = name.toUpperCase(Locale.ENGLISH);
        if ("XAXISVALUE".equals(UPPER_NAME)) {
            return card.getXAxis();
        } else if ("YAXISVALUE".equals(UPPER_NAME)) {
            return card.getYAxis();
        } else if ("LABEL".equals(UPPER_NAME)) {
            return card.getLabel();
        } else if ("TOOLTIP".equals(UPPER_NAME)) {
            return card.getTooltip();
        } else if ("COLOR".equals(UPPER_NAME)) {
            return card.getCardColor();
        } else if ("URI".equals(UPPER_NAME)) {
            return card.getURI();
        } else if ("ICONURL".equals(UPPER_NAME)) {
            return card.getIconURL();
        } else if ("XAXISSPANVALUE".equals(UPPER_NAME)) {
            return card.getXAxisSpan();
        } else if ("CARDWIDTH".equals(UPPER_NAME)) {
            // Width and height are boxed as Float so every branch returns an Object.
            return new Float(card.getCardWidth());
        } else if ("CARDHEIGHT".equals(UPPER_NAME)) {
            return new Float(card.getCardHeight());
        }

        // Any name not matched above fails rather than returning null.
        throw new IllegalArgumentException("Illegal attribute " + name);
    }

    /**
     * Names starting with '$' are predefined attributes; all others are client attributes.
     */
    public static Object getCardAttribute(String name, DefaultCard card) {

        // E.g. "$tooltip" loses its sign and resolves to getTooltip, while "tooltip" is looked up
        // among the client attributes.
        if (name.startsWith("$")) {
            return getPreDefinedCardAttribute(name.substring(1), card);
        } else {
            return card.getClientAttribute(name);
        }
    }

    /**
     * Lazily filled cache for java.util.Date, shared by all instances.
     */
    static Class dateClass;
    static Class loadClass(String name){
        try {
            return Class.forName(name);
        } catch( ClassNotFoundException cause ) {
            // A missing class becomes a NoClassDefFoundError carrying the ClassNotFoundException
            // as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cause);
        }
    }
}
