/*
 * Turns a TWC text stream into a DefaultTimeWallModel holding wall settings and cards. The input
 * is decoded with a charset picked from its leading bytes or the configured encoding. readModel
 * then walks section headers. [TIMEWALL], [ROOM], [WALL] and [DEFAULT CARD ATTRS] are each one
 * line of bar-separated keys and one line of values. [CARD SCHEMA] defines typed columns up to
 * [CARDS] and then reads every remaining line as a card. Parse state such as the file version, the
 * pending x-axis bound texts and the line reader lives in fields, so an instance serves one parse
 * at a time.
 */
package com.taltarix.timewall.io.twc;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.DefaultTimeWallModel;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Reads TWC files into a {@link DefaultTimeWallModel}.
 **/
class TimeWallParser {
    /**
     * Optional listener. When set, it receives each previewable and filterable attribute name from
     * the schema and each finished card. Every callback is guarded, so null simply means no
     * callbacks.
     */
    private TWCReaderClient client;
    
    /**
     * True when the class was loaded with assertions off. newCardInstance and newModelInstance use
     * it to decide whether a failed reflective instantiation raises AssertionError or falls back
     * to the default type.
     */
    static final boolean assertionsDisabled = !TimeWallParser.class.desiredAssertionStatus();
    /**
     * Used only when the stream does not start with one of the byte sequences checked in
     * openReader. Null or empty means the platform default charset.
     */
    private String charsetName;
    /**
     * Set from the FILEVERSION key of [TIMEWALL]. "1.0" switches on legacy rules for colors, bold
     * flags and attribute naming. readModel does not reset it, so until FILEVERSION is read, the
     * value left by an earlier parse, or null, applies.
     */
    private String fileVersion;
    /**
     * Cleared when [WALL] gives a nonempty YAXISVALUES list. Otherwise the y-axis values collected
     * from the cards are sorted once the card section has been read.
     */
    private boolean sortYAxis = false;
    /**
     * Compared with TWCReader.FAIL_ON_ERROR and TWCReader.LOG_ERRORS in reportError. Any other
     * value makes errors silent.
     */
    private int errorLevel;
    /**
     * Receives logged and fail-mode messages. setErrorStream replaces null with System.err.
     */
    private PrintStream errorStream = System.err;
    /**
     * Type instantiated for each card line. Null, or a type that cannot be instantiated while
     * assertions are off, falls back to DefaultCard.
     */
    private Class cardClass;
    /**
     * Holds the reader of the current parse so that reportError can prefix logged messages with
     * the current line number.
     */
    private LineNumberReader lineReader;
    private Class modelClass;
    /**
     * Raw XAXISMINIMUM and XAXISMAXIMUM text, kept from [WALL] until the schema has fixed the
     * x-axis column type. Only then can the text be parsed and converted to a long.
     */
    private String xAxisMinText;
    private String xAxisMaxText;
    /**
     * SQL type code of the XAXISVALUE column. readModel parses the stored bound texts with it.
     */
    private int xAxisSqlType;
    /**
     * Lazily filled Class caches, loaded through classForName on first use. sqlTypeToClass,
     * parseValue, checkXAxisClass and toXAxisLong compare against them.
     */
    static Class dateClass;
    static Class numberClass;
    static Class stringClass;
    static Class sqlDateClass;
    static Class sqlTimeClass;
    static Class sqlTimestampClass;
    static Class longClass;
    static Class integerClass;
    static Class doubleClass;
    static Class floatClass;
    /**
     * Byte sequences that openReader compares with the first bytes of the input to choose a
     * decoder.
     */
    private static final byte[] UTF8_BOM;
    private static final byte[] UTF16_LE_BOM;
    private static final byte[] UTF16_BE_BOM;
    
    static {
        UTF8_BOM = new byte[] { -17, -69, -65 };
        UTF16_LE_BOM = new byte[] { -1, -2 };
        UTF16_BE_BOM = new byte[] { -2, -1 };
    }
    
    /**
     * The checker may be null; every use of it is guarded by a null test.
     */
    TimeWallParser(final TWCReaderClient checker) {
        this.client = checker;
    }
    
    String getFileVersion() {
        return this.fileVersion;
    }
    
    /**
     * Opens the named file, parses it and closes the stream in the finally block even when parsing
     * throws. A file that cannot be opened throws from the FileInputStream constructor, before any
     * parsing, and leaves nothing to close.
     */
    DefaultTimeWallModel loadFile(String file) throws IOException {
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(file);
            return this.parseStream(fi);
        }
        finally {
            if (fi != null) {
                fi.close();
            }
        }
    }
    
    /**
     * Unlike loadFile, this leaves the stream open, so closing it is up to the caller.
     */
    DefaultTimeWallModel parseStream(InputStream fi) throws IOException {
        BufferedReader fin = this.openReader(fi);
        return this.readModel(fin);
    }
    
    /**
     * Reads header lines until end of input and fills a fresh model of the configured type. Each
     * simple section consumes exactly two lines after its header, so a header must be followed
     * directly by its key line and its value line. [CARD SCHEMA] consumes everything to the end of
     * input, so no header after it is ever reached.
     */
    DefaultTimeWallModel readModel(final Reader reader) throws IOException {
        DefaultTimeWallModel model = null;
        model = newModelInstance(this.modelClass);
        // An existing LineNumberReader is reused with its count intact. Otherwise a wrapper is
        // made so that error messages can cite line numbers.
        if (!(reader instanceof LineNumberReader)) {
            this.lineReader = new LineNumberReader(reader);
        }
        else {
            this.lineReader = (LineNumberReader)reader;
        }
        // Reset per parse, so that a reused parser does not carry over a YAXISVALUES choice or
        // x-axis bounds from an earlier file. fileVersion is not reset here.
        this.sortYAxis = true;
        this.xAxisMinText = null;
        this.xAxisMaxText = null;
        // Bounds are parsed with the XAXISVALUE column's type code, which the schema sets.
        this.xAxisSqlType = Types.VARCHAR;
        String inputLine;
        while ((inputLine = this.lineReader.readLine()) != null) {
            if ("[ROOM]".equals(inputLine)) {
                this.parseSectionEntries(this.lineReader, model, inputLine);
            }
            else if ("[WALL]".equals(inputLine)) {
                this.parseSectionEntries(this.lineReader, model, inputLine);
            }
            else if ("[DEFAULT CARD ATTRS]".equals(inputLine)) {
                this.parseSectionEntries(this.lineReader, model, inputLine);
            }
            else if ("[TIMEWALL]".equals(inputLine)) {
                this.parseSectionEntries(this.lineReader, model, inputLine);
            }
            else if ("[CARD SCHEMA]".equals(inputLine)) {
                // When readCardSchema returns, the schema has set the x-axis class and every card
                // has been read. That is why the bound texts stored from [WALL] are parsed only
                // now, and [WALL] must come before [CARD SCHEMA] for its bounds to be used.
                this.readCardSchema(this.lineReader, model);
                if (this.xAxisMaxText != null) {
                    try {
                        // The default given to toXAxisLong applies only when the x-axis class is
                        // neither a Date nor a Number. In that case the maximum becomes
                        // Long.MIN_VALUE and the minimum Long.MAX_VALUE. Example: with a
                        // Types.INTEGER x-axis, the text "42" parses to Long 42 and is stored as
                        // 42.
                        Object xAxisMaxObj = this.parseValue(this.xAxisSqlType, this.xAxisMaxText, "XAXISMAXIMUM");
                        if (xAxisMaxObj != null) {
                            model.setXAxisMaximum(this.toXAxisLong(xAxisMaxObj, Long.MIN_VALUE, model));
                        }
                    }
                    catch (NumberFormatException nfe) {
                        this.reportError("Could not parse xAxisMinimum: (" + this.xAxisMinText + ")", nfe);
                    }
                }
                if (this.xAxisMinText != null) {
                    try {
                        Object xAxisMinObj = this.parseValue(this.xAxisSqlType, this.xAxisMinText, "XAXISMINIMUM");
                        if (xAxisMinObj != null) {
                            model.setXAxisMinimum(this.toXAxisLong(xAxisMinObj, Long.MAX_VALUE, model));
                        }
                    }
                    catch (NumberFormatException nfe) {
                        this.reportError("Could not parse xAxisMaxmimum: (" + this.xAxisMinText + ")", nfe);
                    }
                }
                // When YAXISVALUES gave an explicit order, that order is kept as listed. Otherwise
                // the values the cards added are put into sorted order.
                if (!this.sortYAxis) {
                    continue;
                }
                model = this.sortYAxisValues(model);
            }
            else {
                // Blank lines between sections also land here, because "" matches no header.
                this.reportError("Bad section name: " + inputLine, null);
            }
        }
        return model;
    }
    
    /**
     * The buffered wrapper supplies the mark and reset that the overload below needs to peek at
     * the first bytes.
     */
    private BufferedReader openReader(final InputStream fi) throws IOException {
        return this.openReader(new BufferedInputStream(fi));
    }
    
    /**
     * Peeks at as many bytes as UTF8_BOM holds. If all of them match, they stay consumed and the
     * rest is decoded as UTF8. Otherwise the stream is reset. If the first two bytes equal either
     * two-byte sequence, the stream is decoded with Java's "Unicode" charset, which reads the byte
     * order mark itself. Any other start goes to openReaderWithCharset.
     */
    private BufferedReader openReader(final BufferedInputStream fi) throws IOException {
        fi.mark(TimeWallParser.UTF8_BOM.length);
        byte[] buf = new byte[TimeWallParser.UTF8_BOM.length];
        if (fi.read(buf) == TimeWallParser.UTF8_BOM.length) {
            boolean isUTF8 = true;
            for (int i = 0; i < TimeWallParser.UTF8_BOM.length; ++i) {
                if (buf[i] != TimeWallParser.UTF8_BOM[i]) {
                    isUTF8 = false;
                    break;
                }
            }
            if (isUTF8) {
                return new BufferedReader(new InputStreamReader(fi, "UTF8"));
            }
            // Reset puts the peeked bytes back, so whichever decoder is chosen next starts at the
            // first byte.
            fi.reset();
            if ((buf[0] != TimeWallParser.UTF16_LE_BOM[0] || buf[1] != TimeWallParser.UTF16_LE_BOM[1]) && (buf[0] != TimeWallParser.UTF16_BE_BOM[0] || buf[1] != TimeWallParser.UTF16_BE_BOM[1])) {
                return this.openReaderWithCharset(fi);
            }
            return new BufferedReader(new InputStreamReader(fi, "Unicode"));
        }
        else {
            return this.openReaderWithCharset(fi);
        }
    }
    
    /**
     * An unsupported charset name makes InputStreamReader throw UnsupportedEncodingException. That
     * is an IOException and propagates out of the parse.
     */
    private BufferedReader openReaderWithCharset(final BufferedInputStream fi) throws IOException {
        BufferedReader reader;
        if (this.charsetName == null || this.charsetName.length() == 0) {
            reader = new BufferedReader(new InputStreamReader(fi));
        }
        else {
            reader = new BufferedReader(new InputStreamReader(fi, this.charsetName));
        }
        return reader;
    }
    
    /**
     * Moves every y-axis value from the model into a TreeSet, then re-adds them in natural String
     * order. Duplicates collapse and the order is case-sensitive, so "b", "A", "a" come back as
     * "A", "a", "b".
     */
    private DefaultTimeWallModel sortYAxisValues(final DefaultTimeWallModel model) {
        TreeSet<String> sorted = new TreeSet<String>();
        final Iterator iter = model.getYAxisValues().iterator();
        while (iter.hasNext()) {
            final String oldKey = (String)iter.next();
            model.removeYAxisValue(oldKey);
            sorted.add(oldKey);
        }
        return this.addYAxisValues(sorted, model);
    }
    
    /**
     * Adds the values in ascending order and returns the same model instance it was given.
     */
    private DefaultTimeWallModel addYAxisValues(final TreeSet<String> sorted, final DefaultTimeWallModel model) {
        final Iterator<String> iter = sorted.iterator();
        while (iter.hasNext()) {
            final String newKey = iter.next();
            model.addYAxisValue(newKey);
        }
        return model;
    }
    
    /**
     * Reads one key line and one value line and applies each key's value to the model. Unknown
     * keys are skipped. If input ends before either line, nothing is applied. A key with no value
     * left gets "", while a blank value becomes null, and setters such as setWallAxisFontName
     * receive whichever applies.
     */
    private void parseSectionEntries(final BufferedReader input, final DefaultTimeWallModel model, final String sectionName) throws IOException {
        String inputLine = input.readLine();
        if (inputLine == null) {
            return;
        }
        StringTokenizer st = null;
        String toksStr = null;
        // Uppercasing with the English locale makes key matching case-insensitive whatever the
        // default locale is. Under a Turkish default, for instance, "fileversion" would not become
        // "FILEVERSION".
        final String keysStr = inputLine.toUpperCase(Locale.ENGLISH);
        st = new StringTokenizer(keysStr, TWCSyntax.BAR);
        inputLine = input.readLine();
        if (inputLine == null) {
            return;
        }
        else {
            // unescapeBars turns "a||b" into "a| |b". StringTokenizer merges adjacent delimiters,
            // so without this step an empty field would vanish and shift every later value onto
            // the wrong key. The blank token it keeps is turned into null below.
            toksStr = this.unescapeBars(inputLine);
            final StringTokenizer toks = new StringTokenizer(toksStr, TWCSyntax.BAR);
            while (st.hasMoreElements()) {
                final String key = (String)st.nextElement();
                String valStr = "";
                // Values pair with keys by position. Extra values beyond the last key are never
                // read.
                if (toks.hasMoreTokens()) {
                    valStr = (String)toks.nextElement();
                    if (valStr.trim().length() == 0) {
                        valStr = null;
                    }
                }
                if ("[TIMEWALL]".equals(sectionName)) {
                    // checkFileVersion only reports an unexpected version. Parsing goes on, and
                    // the stored text still drives the "1.0" checks.
                    if (key.equals("FILEVERSION")) {
                        this.fileVersion = valStr;
                        this.checkFileVersion();
                    }
                    else {
                        if (!key.equals("BASEURL")) {
                            continue;
                        }
                        model.setBaseURL(valStr);
                    }
                }
                else if ("[ROOM]".equals(sectionName)) {
                    if (key.equals("FLOORCOLOR")) {
                        model.setFloorColor(this.colorOf(valStr, "FLOORCOLOR"));
                    }
                    else {
                        if (!key.equals("SKYCOLOR")) {
                            continue;
                        }
                        model.setSkyColor(this.colorOf(valStr, "SKYCOLOR"));
                    }
                }
                else if ("[WALL]".equals(sectionName)) {
                    if (key.equals("WALLCOLOR")) {
                        // WALLCOLOR is ignored in 1.0 files, so the model keeps its own wall
                        // color.
                        if ("1.0".equals(this.fileVersion)) {
                            continue;
                        }
                        model.setWallColor(this.colorOf(valStr, "WALLCOLOR"));
                    }
                    else if (key.equals("BORDERCOLOR")) {
                        model.setBorderColor(this.colorOf(valStr, "BORDERCOLOR"));
                    }
                    else if (key.equals("DEFAULTCARDCOLOR")) {
                        model.setDefaultCardColor(this.colorOf(valStr, "DEFAULTCARDCOLOR"));
                    }
                    else if (key.equals("DEFAULTCARDTEXTCOLOR")) {
                        model.setDefaultCardTextColor(this.colorOf(valStr, "DEFAULTCARDTEXTCOLOR"));
                    }
                    else if (key.equals("SELECTIONCOLOR")) {
                        model.setSelectionColor(this.colorOf(valStr, "SELECTIONCOLOR"));
                    }
                    else if (key.equals("SPOTLIGHTCOLOR")) {
                        model.setSpotlightColor(this.colorOf(valStr, "SPOTLIGHTCOLOR"));
                    }
                    else if (key.equals("XAXISLINESCOLOR")) {
                        model.setXAxisLinesColor(this.colorOf(valStr, "XAXISLINESCOLOR"));
                    }
                    else if (key.equals("XAXISTEXTCOLOR")) {
                        model.setXAxisTextColor(this.colorOf(valStr, "XAXISTEXTCOLOR"));
                    }
                    else if (key.equals("YAXISLINESCOLOR")) {
                        model.setYAxisLinesColor(this.colorOf(valStr, "YAXISLINESCOLOR"));
                    }
                    else if (key.equals("YAXISTEXTCOLOR")) {
                        model.setYAxisTextColor(this.colorOf(valStr, "YAXISTEXTCOLOR"));
                    }
                    else if (key.equals("XAXISDATEFORMAT")) {
                        // The pattern is backslash-unescaped first. A blank value and a pattern
                        // SimpleDateFormat rejects both leave sdf null, so the model's x-axis
                        // format is cleared, not left as it was.
                        SimpleDateFormat sdf = null;
                        if (valStr != null && valStr.trim().length() > 0) {
                            try {
                                sdf = new SimpleDateFormat(this.unescapeBackslashes(valStr), Locale.ENGLISH);
                            }
                            catch (IllegalArgumentException iae) {
                                this.reportError("Could not parse XaxisDateFormat: (" + valStr + ")", iae);
                            }
                        }
                        model.setXAxisDateFormat(sdf);
                    }
                    else if (key.equals("XAXISMINIMUM")) {
                        // Only the text is kept here. It is parsed after the schema, with the
                        // x-axis column's type code.
                        if (valStr == null || valStr.trim().length() == 0) {
                            continue;
                        }
                        this.xAxisMinText = valStr;
                    }
                    else if (key.equals("XAXISMAXIMUM")) {
                        if (valStr == null || valStr.trim().length() == 0) {
                            continue;
                        }
                        this.xAxisMaxText = valStr;
                    }
                    else if (key.equals("AXISFONTNAME")) {
                        model.setWallAxisFontName(valStr);
                    }
                    else if (key.equals("AXISFONTSIZE")) {
                        // The blank check sits inside the try so that continue skips the setter
                        // for empty text. Text such as "12pt" makes parseInt throw; the error is
                        // reported and the font size stays unchanged.
                        try {
                            if (valStr == null || valStr.trim().length() == 0) {
                                continue;
                            }
                            model.setWallAxisFontSize(Integer.parseInt(valStr));
                        }
                        catch (NumberFormatException nfe) {
                            this.reportError("Could not parse wallAxisFontSize (" + valStr + ")", nfe);
                        }
                    }
                    else if (key.equals("YAXISLABEL")) {
                        model.setYAxisLabel(valStr);
                    }
                    else if (key.equals("YAXISVALUES")) {
                        // Example: "Alpha, Beta,,Gamma" adds Alpha, Beta and Gamma in that order.
                        // Because the list is not empty, the later sort is turned off.
                        final List<String> ylist = this.splitCommaList(valStr);
                        if (!ylist.isEmpty()) {
                            this.sortYAxis = false;
                        }
                        for (final String ylabel : ylist) {
                            model.addYAxisValue(ylabel);
                        }
                    }
                    else if (key.equals("TOOLTIPFONTNAME")) {
                        model.setTooltipFontName(valStr);
                    }
                    else if (key.equals("TOOLTIPFONTBOLD")) {
                        if (valStr == null) {
                            continue;
                        }
                        // Any case of "true" means bold. Every other text, "1" included, means not
                        // bold.
                        valStr = valStr.toLowerCase(Locale.ENGLISH);
                        model.setTooltipFontBold("true".equals(valStr));
                    }
                    else if (key.equals("IMAGEDISPLAYOPTION")) {
                        try {
                            if (valStr == null || valStr.trim().length() == 0) {
                                continue;
                            }
                            model.setImageDisplayOption(Integer.parseInt(valStr));
                        }
                        catch (NumberFormatException nfe) {
                            this.reportError("Could not parse IMAGE_DISPLAY_OPTION (" + valStr + ")", nfe);
                        }
                    }
                    else if (key.equals("MAXYLABELS")) {
                        try {
                            if (valStr == null || valStr.trim().length() == 0) {
                                continue;
                            }
                            model.setMaxYLabels(Integer.parseInt(valStr));
                        }
                        catch (NumberFormatException nfe) {
                            this.reportError("Could not parse MAX_Y_LABELS (" + valStr + ")", nfe);
                        }
                    }
                    else if (key.equals("OVERLAPADJUST")) {
                        try {
                            if (valStr == null || valStr.trim().length() == 0) {
                                continue;
                            }
                            model.setOverlapAdjust(Float.parseFloat(valStr));
                        }
                        catch (NumberFormatException nfe) {
                            this.reportError("Could not parse OVERLAP_ADJUST (" + valStr + ")", nfe);
                        }
                    }
                    else if (key.equals("AXISFONTBOLD")) {
                        if (valStr == null) {
                            continue;
                        }
                        // 1.0 files mark bold with "1". Later versions use "true" in any letter
                        // case.
                        if ("1.0".equals(this.fileVersion)) {
                            model.setWallAxisFontBold("1".equals(valStr.trim()));
                        }
                        else {
                            valStr = valStr.toLowerCase(Locale.ENGLISH);
                            model.setWallAxisFontBold("true".equals(valStr));
                        }
                    }
                    else if (key.equals("AXISFONTCHARSET")) {
                        // The model keeps no axis font charset, so the value is not set anywhere
                        // and the axis font name stays as AXISFONTNAME set it.
                    }
                    // The remaining checks run only for 1.0 files, whose legacy keys each set two
                    // colors. Keys matched above also fall through to here, but for 1.0 they match
                    // neither legacy key and continue.
                    if (!"1.0".equals(this.fileVersion)) {
                        continue;
                    }
                    // DEFAULTAXISTEXTCOLOR sets both axis text colors. HIGHLIGHTSPOTLIGHTCOLOR
                    // sets both the spotlight and the selection color. Each setter gets its own
                    // colorOf result.
                    if (key.equals("DEFAULTAXISTEXTCOLOR")) {
                        model.setXAxisTextColor(this.colorOf(valStr, "DEFAULTAXISTEXTCOLOR"));
                        model.setYAxisTextColor(this.colorOf(valStr, "DEFAULTAXISTEXTCOLOR"));
                    }
                    else {
                        if (!key.equals("HIGHLIGHTSPOTLIGHTCOLOR")) {
                            continue;
                        }
                        model.setSpotlightColor(this.colorOf(valStr, "HIGHLIGHTSPOTLIGHTCOLOR"));
                        model.setSelectionColor(this.colorOf(valStr, "HIGHLIGHTSPOTLIGHTCOLOR"));
                    }
                }
                else {
                    // Any section name other than the four handled here applies nothing.
                    if (!"[DEFAULT CARD ATTRS]".equals(sectionName)) {
                        continue;
                    }
                    if (key.equals("FONTNAME")) {
                        model.setDefaultCardFontName(valStr);
                    }
                    else if (key.equals("FONTBOLD")) {
                        if (valStr == null) {
                            continue;
                        }
                        // The same bold rule as AXISFONTBOLD applies: "1" in 1.0 files, "true" in
                        // any case otherwise.
                        if ("1.0".equals(this.fileVersion)) {
                            model.setDefaultCardFontBold("1".equals(valStr.trim()));
                        }
                        else {
                            model.setDefaultCardFontBold(valStr.toLowerCase(Locale.ENGLISH).equals("true"));
                        }
                    }
                    else if (key.equals("DEFAULTCARDHEIGHT")) {
                        try {
                            if (valStr == null || valStr.trim().length() == 0) {
                                continue;
                            }
                            model.setDefaultCardHeight(Float.parseFloat(valStr));
                        }
                        catch (NumberFormatException nfe) {
                            this.reportError("Could not parse DEFAULT_CARD_HEIGHT (" + valStr + ")", nfe);
                        }
                    }
                    else {
                        if (!key.equals("DEFAULTCARDWIDTH")) {
                            continue;
                        }
                        try {
                            if (valStr == null || valStr.trim().length() == 0) {
                                continue;
                            }
                            model.setDefaultCardWidth(Float.parseFloat(valStr));
                        }
                        catch (NumberFormatException nfe) {
                            this.reportError("Could not parse DEFAULT_CARD_WIDTH (" + valStr + ")", nfe);
                        }
                    }
                }
            }
            // Both lines of the section have been consumed, so control returns to readModel to
            // read the next header.
            return;
        }
    }
    
    /**
     * A NumberFormatException from NamedColors.colorOf is reported, and null is returned unless
     * reportError throws. The setter then receives null.
     */
    private Color colorOf(final String x, final String fieldName) {
        Color color = null;
        try {
            color = NamedColors.colorOf(x);
        }
        catch (NumberFormatException nfe) {
            this.reportError("Could not parse color attribute for " + fieldName + ": (" + x + ")", nfe);
        }
        return color;
    }
    
    /**
     * Parses the schema first, then the cards, sharing the ordered column list and the
     * name-to-type map between them. If input ends before [CARDS], no cards are read and the error
     * is reported.
     */
    private void readCardSchema(final BufferedReader input, final DefaultTimeWallModel model) throws IOException {
        final ArrayList definedAttributes = new ArrayList();
        final HashMap attrNamesToInts = new HashMap();
        final String inputLine = this.readSchemaLines(input, model, definedAttributes, attrNamesToInts);
        if (inputLine == null) {
            this.reportError("Malformed TWC file, missing [CARDS] section!", null);
            return;
        }
        this.readCards(input, definedAttributes, attrNamesToInts, model);
    }
    
    /**
     * Reads schema lines holding a name, a type code, a filterable flag and a previewable flag,
     * separated by TWCSyntax.BAR, until [CARDS]. Returns that line, or null if input ends first.
     */
    private String readSchemaLines(final BufferedReader input, final DefaultTimeWallModel model, final ArrayList definedAttributes, final HashMap attrNamesToTypes) throws IOException {
        Class xClass = null;
        String inputLine;
        while ((inputLine = input.readLine()) != null) {
            if ("[CARDS]".equals(inputLine)) {
                return inputLine;
            }
            // Each schema line is cut at bars by index, not tokenized, so empty fields such as a
            // blank type keep their position.
            int index = 0;
            int lastIndex = inputLine.indexOf(TWCSyntax.BAR);
            if (lastIndex == -1) {
                this.reportError("Malformed card schema line! " + inputLine, null);
            }
            else {
                final String rawAttrName = inputLine.substring(index, lastIndex);
                index = lastIndex + 1;
                lastIndex = inputLine.indexOf(TWCSyntax.BAR, index);
                if (lastIndex == -1) {
                    this.reportError("Malformed card schema line! " + inputLine, null);
                }
                else {
                    final String typeText = inputLine.substring(index, lastIndex);
                    // The type defaults to Types.VARCHAR when the type text is blank. It also
                    // stays VARCHAR when the text is not an integer, in which case the error is
                    // reported first.
                    int sqlType = Types.VARCHAR;
                    boolean isNullType = false;
                    // A literal "null" type is reported, treated as VARCHAR, and later forces both
                    // flags off.
                    if (typeText.equals("null")) {
                        this.reportError("Null type definition in card schema for attr: " + rawAttrName, null);
                        sqlType = Types.VARCHAR;
                        isNullType = true;
                    }
                    else if (typeText.length() > 0) {
                        try {
                            sqlType = Integer.parseInt(typeText);
                        }
                        catch (NumberFormatException nfe) {
                            this.reportError("Could not parse SQL integer for card attribute " + rawAttrName + " : (" + typeText + ")", nfe);
                        }
                    }
                    index = lastIndex + 1;
                    lastIndex = inputLine.indexOf(TWCSyntax.BAR, index);
                    if (lastIndex == -1) {
                        this.reportError("Malformed card definition line! " + inputLine, null);
                    }
                    else {
                        // isTrueValue treats only "" and "0" as false. Example: "1|0" makes the
                        // column filterable but not previewable, while "no" would count as true.
                        boolean isFilterable = this.isTrueValue(inputLine.substring(index, lastIndex));
                        boolean isPreviewable = this.isTrueValue(inputLine.substring(lastIndex + 1));
                        if (isNullType) {
                            isFilterable = false;
                            isPreviewable = false;
                        }
                        if (rawAttrName != null) {
                            String attrToStore = "";
                            // In 1.0 files every non-standard name is a client attribute. In later
                            // files only names starting with TWCSyntax.UNDERSCORE are, and getAttributeName
                            // drops that first character.
                            if (this.isClientAttribute(rawAttrName)) {
                                final String clientAttrName = this.getAttributeName(rawAttrName);
                                try {
                                    model.defineClientAttribute(clientAttrName, sqlTypeToClass(sqlType));
                                    attrToStore = clientAttrName;
                                }
                                catch (IllegalArgumentException iae) {
                                    this.reportError("Illegal Card Attribute name " + rawAttrName, iae);
                                    // A rejected name is reported and the line is skipped, so it
                                    // defines no column.
                                    continue;
                                }
                            }
                            else {
                                // In files other than 1.0, a name that is neither standard nor
                                // underscore-prefixed is rejected here and defines no column.
                                if (!"1.0".equals(this.fileVersion) && !this.isStandardAttribute(rawAttrName)) {
                                    this.reportError("Illegal Card Attribute " + rawAttrName, null);
                                    continue;
                                }
                                // checkXAxisClass is called for every standard column but acts
                                // only on the two x-axis columns. xClass carries the first of
                                // them, so the second can be checked against it.
                                xClass = this.checkXAxisClass(model, rawAttrName, sqlTypeToClass(sqlType), xClass);
                                if ("XAXISVALUE".equals(rawAttrName.toUpperCase(Locale.ENGLISH))) {
                                    this.xAxisSqlType = sqlType;
                                }
                                // Standard names reach the client with a "$" prefix. Client
                                // attribute names reach it without their underscore.
                                attrToStore = "$" + rawAttrName;
                            }
                            if (this.client != null) {
                                if (isPreviewable) {
                                    this.client.addPreviewableAttribute(attrToStore);
                                }
                                if (isFilterable) {
                                    this.client.addFilterableAttribute(attrToStore, model);
                                }
                            }
                            // The raw name, underscore included, is stored. Its position in the
                            // list is its field position in every card line, and the type map is
                            // keyed by the same raw name.
                            definedAttributes.add(rawAttrName);
                            attrNamesToTypes.put(rawAttrName, new Integer(sqlType));
                        }
                    }
                }
            }
        }
        return inputLine;
    }
    
    /**
     * For XAXISVALUE or XAXISSPANVALUE, reports a class that differs from the other x-axis
     * column's class, sets the model's x-axis class to the newest one and returns it. Other names
     * return the previous class unchanged.
     */
    private Class checkXAxisClass(final DefaultTimeWallModel model, final String attrName, final Class dataClazz, Class previousDataClazz) {
        final String upperName = attrName.toUpperCase(Locale.ENGLISH);
        if ("XAXISVALUE".equals(upperName) || "XAXISSPANVALUE".equals(upperName)) {
            if (previousDataClazz != null && !previousDataClazz.equals(dataClazz)) {
                this.reportError("XAxis and XAxisSpan definitions must match. " + previousDataClazz + " != " + dataClazz, null);
            }
            previousDataClazz = dataClazz;
            model.setXAxisClass(previousDataClazz);
            // java.sql Date, Time and Timestamp extend java.util.Date, and Integer, Long, Double
            // and Float extend Number. So of the classes sqlTypeToClass yields, only String is
            // reported here, for example for a VARCHAR x-axis.
            if (((TimeWallParser.dateClass == null) ? (TimeWallParser.dateClass = classForName("java.util.Date")) : TimeWallParser.dateClass).isAssignableFrom(previousDataClazz) || ((TimeWallParser.numberClass == null) ? (TimeWallParser.numberClass = classForName("java.lang.Number")) : TimeWallParser.numberClass).isAssignableFrom(previousDataClazz)) {}
            else {
                this.reportError("Bad card xaxis type! " + previousDataClazz, null);
            }
        }
        return previousDataClazz;
    }
    
    /**
     * Example: in a 1.2 file "_Owner" gives "Owner". In a 1.0 file the name is returned unchanged.
     */
    private String getAttributeName(final String rawAttrName) {
        if ("1.0".equals(this.fileVersion)) {
            return rawAttrName;
        }
        return rawAttrName.substring(1);
    }
    
    /**
     * Matches case-insensitively against the ten names that setStandardCardAttribute handles.
     */
    private boolean isStandardAttribute(final String rawAttrName) {
        final String upperName = rawAttrName.toUpperCase(Locale.ENGLISH);
        return "XAXISVALUE".equals(upperName) || "YAXISVALUE".equals(upperName) || "LABEL".equals(upperName) || "TOOLTIP".equals(upperName) || "COLOR".equals(upperName) || "URI".equals(upperName) || "ICONURL".equals(upperName) || "XAXISSPANVALUE".equals(upperName) || "CARDWIDTH".equals(upperName) || "CARDHEIGHT".equals(upperName);
    }
    
    /**
     * In 1.0 files every non-standard name is a client attribute. In later files only names
     * starting with TWCSyntax.UNDERSCORE are, so "_x" is one and "x" is not.
     */
    private boolean isClientAttribute(final String rawAttrName) {
        if ("1.0".equals(this.fileVersion)) {
            return !this.isStandardAttribute(rawAttrName);
        }
        return rawAttrName.startsWith(TWCSyntax.UNDERSCORE);
    }
    
    /**
     * Reads card lines, one card per line, to the end of input. Blank lines are skipped, and a
     * line without TWCSyntax.BAR is reported and skipped. Every other line becomes a card, even if
     * some of its fields failed to parse.
     */
    private void readCards(final BufferedReader input, final ArrayList definedAttributes, final HashMap attrNamesToTypes, final DefaultTimeWallModel model) throws IOException {
        String inputLine;
        while ((inputLine = input.readLine()) != null) {
            if (inputLine.length() == 0) {
                continue;
            }
            if (inputLine.indexOf(TWCSyntax.BAR) == -1) {
                this.reportError("Malformed card! " + inputLine, null);
            }
            else {
                final DefaultCard card = newCardInstance(this.cardClass);
                // Every line gets one pass per schema column. Fields beyond the schema count are
                // never read.
                int numDefinedAttributes = definedAttributes.size();
                int lastIndex = 0;
                int index = 0;
                String val = null;
                Object value = null;
                for (int i = 0; i < numDefinedAttributes; ++i) {
                    // Splitting uses the literal bar character and ignores escapes. A bar inside a
                    // value must therefore be written as \f, which unescapeBackslashes turns into
                    // TWCSyntax.BAR.
                    index = this.indexOfBar(lastIndex, inputLine);
                    // A missing trailing bar ends the field at the end of the line.
                    if (index == -1) {
                        index = inputLine.length();
                    }
                    // Example with three columns and the line "a|b". i=0 finds index 1 and takes
                    // "a", so lastIndex is 2. i=1 finds no bar, ends at length 3 and takes "b", so
                    // lastIndex is 4. i=2 again ends at 3, which is at most 4, so the field is "".
                    if (index <= lastIndex) {
                        val = "";
                    }
                    else {
                        val = this.unescapeBackslashes(inputLine.substring(lastIndex, index));
                    }
                    lastIndex = index + 1;
                    if (val != null) {
                        value = null;
                        final String attrName = (String)definedAttributes.get(i);
                        this.debugLog("index = " + i + " attrname = " + attrName + " val = >" + val + "<");
                        // Standard columns are set on the card directly. Any other column is
                        // parsed with its schema type, and client columns are handed to the card
                        // under the name without the underscore.
                        if (!this.setStandardCardAttribute(attrName, val, card, attrNamesToTypes, model)) {
                            value = this.parseValue(((Integer)attrNamesToTypes.get(attrName)).intValue(), val, attrName);
                            if (this.isClientAttribute(attrName) && !card.setClientAttribute(this.getAttributeName(attrName), value)) {
                                value = null;
                            }
                        }
                    }
                }
                // finalizeCard fills the long x-axis fields before the card reaches the model. The
                // client check runs only after the card has been added.
                this.finalizeCard(model, card);
                model.addCard(card);
                if (this.client != null) {
                    this.client.checkCard(card);
                }
            }
        }
    }
    
    /**
     * Returns true when attrName is one of the ten standard names, in any case, even if its value
     * failed to parse. False tells readCards to parse the column by its schema type.
     */
    private boolean setStandardCardAttribute(final String attrName, final String val, final DefaultCard card, final HashMap attrNamesToTypes, final DefaultTimeWallModel model) {
        boolean isStandardAttribute = false;
        final String upperName = attrName.toUpperCase(Locale.ENGLISH);
        if ("XAXISVALUE".equals(upperName)) {
            isStandardAttribute = true;
            // An empty x-axis field still yields a value: 0 for numeric types, the current time
            // for DATE, TIME and TIMESTAMP, and "" for String. So finalizeCard reports a missing
            // x-axis only when parsing failed.
            final int sqlType = (Integer)attrNamesToTypes.get(attrName);
            Object value = null;
            value = this.parseValue(sqlType, val, attrName);
            card.setXAxis(value);
        }
        else if ("YAXISVALUE".equals(upperName)) {
            isStandardAttribute = true;
            card.setYAxis(val);
            // Each card's y value is also added to the model. This is how the y-axis list fills
            // when YAXISVALUES named none, and the later sort works on this list.
            model.addYAxisValue(val);
        }
        else if ("LABEL".equals(upperName)) {
            isStandardAttribute = true;
            card.setLabel(val);
        }
        else if ("TOOLTIP".equals(upperName)) {
            isStandardAttribute = true;
            card.setTooltip(val);
        }
        else if ("COLOR".equals(upperName)) {
            isStandardAttribute = true;
            card.setCardColor(this.colorOf(val, "COLOR"));
        }
        else if ("URI".equals(upperName)) {
            isStandardAttribute = true;
            card.setURI(val);
        }
        else if ("ICONURL".equals(upperName)) {
            isStandardAttribute = true;
            card.setIconURL(val);
        }
        else if ("XAXISSPANVALUE".equals(upperName)) {
            isStandardAttribute = true;
            final int sqlType = (Integer)attrNamesToTypes.get(attrName);
            Object value = null;
            // A blank span becomes null, which makes finalizeCard store -1 as the span.
            if (val.trim().length() == 0) {
                value = null;
            }
            else {
                value = this.parseValue(sqlType, val, attrName);
            }
            card.setXAxisSpan(value);
        }
        else if ("CARDWIDTH".equals(upperName)) {
            isStandardAttribute = true;
            try {
                // Float.parseFloat throws on "", so an empty width field is reported. Text with
                // surrounding spaces such as " 12.5 " is accepted, because parseFloat trims
                // whitespace.
                card.setCardWidth(Float.parseFloat(val));
            }
            catch (NumberFormatException nfe) {
                this.reportError("Parsing problem for card width.", nfe);
            }
        }
        else if ("CARDHEIGHT".equals(upperName)) {
            isStandardAttribute = true;
            try {
                card.setCardHeight(Float.parseFloat(val));
            }
            catch (NumberFormatException nfe) {
                this.reportError("Parsing problem for card height.", nfe);
            }
        }
        return isStandardAttribute;
    }
    
    /**
     * Maps a java.sql.Types code to a Java class. DATE, TIME and TIMESTAMP map to their java.sql
     * classes, SMALLINT to Integer and INTEGER to Long. FLOAT maps to Float, and NUMERIC, DECIMAL,
     * REAL and DOUBLE to Double. Any other code, the character types included, maps to String.
     */
    private static Class sqlTypeToClass(final int sqlType) {
        Class sqlClass = null;
        switch (sqlType) {
            case Types.DATE: {
                sqlClass = ((TimeWallParser.sqlDateClass == null) ? (TimeWallParser.sqlDateClass = classForName("java.sql.Date")) : TimeWallParser.sqlDateClass);
                break;
            }
            case Types.TIME: {
                sqlClass = ((TimeWallParser.sqlTimeClass == null) ? (TimeWallParser.sqlTimeClass = classForName("java.sql.Time")) : TimeWallParser.sqlTimeClass);
                break;
            }
            case Types.TIMESTAMP: {
                sqlClass = ((TimeWallParser.sqlTimestampClass == null) ? (TimeWallParser.sqlTimestampClass = classForName("java.sql.Timestamp")) : TimeWallParser.sqlTimestampClass);
                break;
            }
            case Types.SMALLINT: {
                sqlClass = ((TimeWallParser.integerClass == null) ? (TimeWallParser.integerClass = classForName("java.lang.Integer")) : TimeWallParser.integerClass);
                break;
            }
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.REAL:
            case Types.DOUBLE: {
                sqlClass = ((TimeWallParser.doubleClass == null) ? (TimeWallParser.doubleClass = classForName("java.lang.Double")) : TimeWallParser.doubleClass);
                break;
            }
            case Types.INTEGER: {
                sqlClass = ((TimeWallParser.longClass == null) ? (TimeWallParser.longClass = classForName("java.lang.Long")) : TimeWallParser.longClass);
                break;
            }
            case Types.FLOAT: {
                sqlClass = ((TimeWallParser.floatClass == null) ? (TimeWallParser.floatClass = classForName("java.lang.Float")) : TimeWallParser.floatClass);
                break;
            }
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR: {
                sqlClass = ((TimeWallParser.stringClass == null) ? (TimeWallParser.stringClass = classForName("java.lang.String")) : TimeWallParser.stringClass);
                break;
            }
            default: {
                sqlClass = ((TimeWallParser.stringClass == null) ? (TimeWallParser.stringClass = classForName("java.lang.String")) : TimeWallParser.stringClass);
                break;
            }
        }
        return sqlClass;
    }
    
    /**
     * Parses val as the class sqlTypeToClass gives for the code. Empty text gives zero for numeric
     * types and the current time for DATE, TIME and TIMESTAMP. A NumberFormatException is an
     * IllegalArgumentException, so every parse failure is reported and null is returned. Example:
     * Types.INTEGER with "42" gives Long 42; Types.DOUBLE with "x" gives null after a report.
     */
    private Object parseValue(final int sqlType, final String val, final String attrName) {
        final Class sqlClass = sqlTypeToClass(sqlType);
        Object value = null;
        try {
            if (sqlClass.equals(((TimeWallParser.stringClass == null) ? (TimeWallParser.stringClass = classForName("java.lang.String")) : TimeWallParser.stringClass))) {
                value = val;
            }
            else if (sqlClass.equals(((TimeWallParser.doubleClass == null) ? (TimeWallParser.doubleClass = classForName("java.lang.Double")) : TimeWallParser.doubleClass))) {
                if (val.length() == 0) {
                    value = new Double(0.0);
                }
                else {
                    value = new Double(val);
                }
            }
            else if (sqlClass.equals(((TimeWallParser.floatClass == null) ? (TimeWallParser.floatClass = classForName("java.lang.Float")) : TimeWallParser.floatClass))) {
                if (val.length() == 0) {
                    value = new Float(0.0f);
                }
                else {
                    value = new Float(val);
                }
            }
            else if (sqlClass.equals(((TimeWallParser.integerClass == null) ? (TimeWallParser.integerClass = classForName("java.lang.Integer")) : TimeWallParser.integerClass))) {
                if (val.length() == 0) {
                    value = new Integer(0);
                }
                else {
                    value = new Integer(val);
                }
            }
            else if (sqlClass.equals(((TimeWallParser.longClass == null) ? (TimeWallParser.longClass = classForName("java.lang.Long")) : TimeWallParser.longClass))) {
                if (val.length() == 0) {
                    value = new Long(0L);
                }
                else {
                    value = new Long(val);
                }
            }
            else if (sqlClass.equals(((TimeWallParser.sqlTimeClass == null) ? (TimeWallParser.sqlTimeClass = classForName("java.sql.Time")) : TimeWallParser.sqlTimeClass))) {
                if (val.length() == 0) {
                    value = new Time(new Date().getTime());
                }
                else {
                    // Time.valueOf accepts only hh:mm:ss. Timestamp.valueOf and
                    // java.sql.Date.valueOf likewise require JDBC escape formats and throw
                    // IllegalArgumentException otherwise.
                    value = Time.valueOf(val);
                }
            }
            else if (sqlClass.equals(((TimeWallParser.sqlTimestampClass == null) ? (TimeWallParser.sqlTimestampClass = classForName("java.sql.Timestamp")) : TimeWallParser.sqlTimestampClass))) {
                if (val.length() == 0) {
                    value = new Timestamp(new Date().getTime());
                }
                else {
                    value = Timestamp.valueOf(val);
                }
            }
            else if (sqlClass.equals(((TimeWallParser.sqlDateClass == null) ? (TimeWallParser.sqlDateClass = classForName("java.sql.Date")) : TimeWallParser.sqlDateClass))) {
                if (val.length() == 0) {
                    value = new java.sql.Date(new Date().getTime());
                }
                else {
                    value = java.sql.Date.valueOf(val);
                }
            }
            else {
                value = val;
            }
        }
        catch (IllegalArgumentException iae) {
            this.reportError("Parsing problem for card attribute: " + attrName + " " + sqlType + " (" + val + ")", iae);
        }
        return value;
    }
    
    /**
     * A card without an x-axis value is reported, and its long fields are left as the card type
     * initialises them. Otherwise the x-axis long falls back to 0 and the span long to -1. A
     * missing span is stored as -1 outright.
     */
    private void finalizeCard(final DefaultTimeWallModel model, final DefaultCard card) {
        Object value = card.getXAxis();
        if (value == null) {
            this.reportError("Card has no xAxis setting for card: " + card.getLabel(), null);
        }
        else {
            card.setXAxisLong(this.toXAxisLong(value, 0L, model));
            value = card.getXAxisSpan();
            if (value != null) {
                card.setXAxisSpanLong(this.toXAxisLong(value, -1L, model));
            }
            else {
                card.setXAxisSpanLong(-1L);
            }
        }
    }
    
    /**
     * The model's x-axis class decides the conversion, not the class of obj. Dates become seconds,
     * using integer division that truncates toward zero, so 1500 ms gives 1 and -1500 ms gives -1.
     * Numbers use longValue, so Double 12.7 gives 12. Any other class returns defaultVal.
     */
    private long toXAxisLong(final Object obj, final long defaultVal, final DefaultTimeWallModel model) {
        long ret = defaultVal;
        final Class clazz = model.getXAxisClass();
        if (((TimeWallParser.dateClass == null) ? (TimeWallParser.dateClass = classForName("java.util.Date")) : TimeWallParser.dateClass).isAssignableFrom(clazz)) {
            ret = ((Date)obj).getTime() / 1000L;
        }
        else if (((TimeWallParser.numberClass == null) ? (TimeWallParser.numberClass = classForName("java.lang.Number")) : TimeWallParser.numberClass).isAssignableFrom(clazz)) {
            ret = ((Number)obj).longValue();
        }
        return ret;
    }
    
    /**
     * Only null, "" and "0" are false. "1", "true" and even "false" all count as true.
     */
    private boolean isTrueValue(final String val) {
        if (val == null) {
            return false;
        }
        if (val.length() == 0) {
            return false;
        }
        if ("0".equals(val)) {
            return false;
        }
        return true;
    }
    
    /**
     * In fail mode, an error without a cause throws a new IllegalArgumentException with the
     * message. An error with a cause prints the message and rethrows the cause itself. In log
     * mode, the message is printed with the current line number, which is the number of lines read
     * so far. Any other level ignores the error.
     */
    private void reportError(final String msg, final IllegalArgumentException cause) {
        String warn = msg + ((cause == null) ? "" : (": " + cause.toString()));
        if (this.errorLevel == TWCReader.FAIL_ON_ERROR) {
            if (cause == null) {
                throw new IllegalArgumentException(msg);
            }
            if (this.errorStream != null) {
                this.errorStream.println(warn);
            }
            throw cause;
        }
        else {
            if (this.errorLevel != TWCReader.LOG_ERRORS) {
                return;
            }
            if (this.errorStream != null) {
                warn = "line " + this.lineReader.getLineNumber() + ": " + warn;
                this.errorStream.println(warn);
            }
        }
    }
    
    /**
     * Lines with no "||" and no leading bar are returned as they are. Otherwise a space goes after
     * the first bar of each doubled pair and before a leading bar. Example: "a||b" gives "a| |b",
     * and "|x" gives " |x".
     */
    private String unescapeBars(final String val) {
        StringBuffer abuf = new StringBuffer(100);
        if (val.indexOf("||") == -1 && !val.startsWith("|")) {
            return val;
        }
        final StringBuffer buf = new StringBuffer(val);
        if (val.startsWith("|")) {
            abuf.append(" ");
        }
        for (int lastIndex = 0; lastIndex < buf.length(); ++lastIndex) {
            final char x = buf.charAt(lastIndex);
            char y = ' ';
            if (x == '|') {
                // At the last character there is no next one, so y keeps its space default and a
                // final bar is copied as it is.
                if (lastIndex + 1 < buf.length()) {
                    y = buf.charAt(lastIndex + 1);
                }
                if (y == '|') {
                    abuf.append('|').append(' ');
                }
                else {
                    abuf.append(x);
                }
            }
            else {
                abuf.append(x);
            }
        }
        return abuf.toString();
    }
    
    /**
     * Splits on commas and trims each item. StringTokenizer skips empty tokens, so "a, b ,,c"
     * gives a, b and c, while null or blank text gives an empty list.
     */
    private List<String> splitCommaList(final String val) {
        final List<String> ret = new ArrayList<String>();
        if (val == null || val.trim().length() == 0) {
            return ret;
        }
        final StringTokenizer toks = new StringTokenizer(val, ",");
        String tvalue = null;
        while (toks.hasMoreTokens()) {
            tvalue = toks.nextToken().trim();
            ret.add(tvalue);
        }
        return ret;
    }
    
    /**
     * Escapes: \\ gives TWCSyntax.BACKSLASH, \n or \N gives a newline, \f gives TWCSyntax.BAR,
     * and \c or \C gives TWCSyntax.COMMA. Any other escaped character stands for itself, so "\x" gives "x",
     * and a backslash that ends the text is kept, so "C:\" gives "C:\".
     */
    private String unescapeBackslashes(final String val) {
        StringBuffer abuf = new StringBuffer(100);
        // Text without a backslash is returned as the same String, with nothing copied.
        if (val.indexOf('\\') == -1) {
            return val;
        }
        final StringBuffer buf = new StringBuffer(val);
        for (int lastIndex = 0; lastIndex < buf.length(); ++lastIndex) {
            final char x = buf.charAt(lastIndex);
            // A backslash in the last position fails the bounds test and is copied by the else
            // branch, so it survives as it is.
            if (x == '\\' && lastIndex + 1 < buf.length()) {
                ++lastIndex;
                final char y = buf.charAt(lastIndex);
                final String s = "" + y + "";
                if (s.equals("\\")) {
                    abuf.append(TWCSyntax.BACKSLASH);
                }
                else if (!s.equals("n") && !s.equals("N")) {
                    if (s.equals("f")) {
                        abuf.append(TWCSyntax.BAR);
                    }
                    else if (!s.equals("c") && !s.equals("C")) {
                        abuf.append(s);
                    }
                    else {
                        abuf.append(TWCSyntax.COMMA);
                    }
                }
                else {
                    abuf.append("\n");
                }
            }
            else {
                abuf.append(x);
            }
        }
        return abuf.toString();
    }
    
    /**
     * Searches for the literal bar character from lastIndex on and returns -1 when none follows.
     */
    private int indexOfBar(final int lastIndex, final String val) {
        return val.indexOf('|', lastIndex);
    }
    
    private void checkFileVersion() {
        // Only 1.0, 1.2 and 1.3 pass. A null version, from an empty FILEVERSION value, is reported
        // as "null".
        if (!"1.0".equals(this.fileVersion) && !"1.2".equals(this.fileVersion) && !"1.3".equals(this.fileVersion)) {
            this.reportError("TWC Version detected  (" + this.fileVersion + ").  The version " + "expected is either 1.0, 1.2 or 1.3.  Attributes and" + " data may be lost without warnings.", null);
        }
    }
    
    void setErrorStream(final PrintStream os) {
        this.errorStream = ((os == null) ? System.err : os);
    }
    
    /**
     * Takes effect for errors reported after the call, including during a parse already under way.
     */
    void setErrorLevel(final int level) {
        this.errorLevel = level;
    }
    
    private void debugLog(final String message) {
        if (false) {
            System.out.println(this.getClass().getName() + ":" + message);
        }
    }
    
    /**
     * The type must be DefaultCard or a subclass with an accessible no-argument constructor. Any
     * other type fails the cast in newCardInstance, which catches no ClassCastException.
     */
    void setCardClass(final Class clazz) {
        this.cardClass = clazz;
    }
    
    /**
     * The same contract applies to DefaultTimeWallModel and its subclasses, through
     * newModelInstance.
     */
    void setModelClass(final Class clazz) {
        this.modelClass = clazz;
    }
    
    /**
     * Consulted by openReaderWithCharset only when no leading byte sequence picked a decoder.
     */
    void setEncoding(final String charsetName) {
        this.charsetName = charsetName;
    }
    
    /**
     * Instantiates the configured card type reflectively and falls back to DefaultCard for a null
     * type. A type without an accessible no-argument constructor raises AssertionError when
     * assertions are on; otherwise it also falls back to DefaultCard.
     */
    static DefaultCard newCardInstance(final Class clazz) {
        DefaultCard card = null;
        if (clazz != null) {
            try {
                card = (DefaultCard)clazz.newInstance();
                return card;
            }
            catch (InstantiationException e) {
                if (!TimeWallParser.assertionsDisabled) {
                    throw new AssertionError();
                }
            }
            catch (IllegalAccessException e2) {
                if (!TimeWallParser.assertionsDisabled) {
                    throw new AssertionError();
                }
            }
        }
        card = new DefaultCard();
        return card;
    }
    
    /**
     * Works like newCardInstance, with DefaultTimeWallModel as the fallback type.
     */
    static DefaultTimeWallModel newModelInstance(final Class clazz) {
        DefaultTimeWallModel model = null;
        if (clazz != null) {
            try {
                model = (DefaultTimeWallModel)clazz.newInstance();
                return model;
            }
            catch (InstantiationException e) {
                if (!TimeWallParser.assertionsDisabled) {
                    throw new AssertionError();
                }
            }
            catch (IllegalAccessException e2) {
                if (!TimeWallParser.assertionsDisabled) {
                    throw new AssertionError();
                }
            }
        }
        model = new DefaultTimeWallModel();
        return model;
    }
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause. That
     * unchecked error leaves the lazy class caches usable inside expressions without a try block.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }
}
