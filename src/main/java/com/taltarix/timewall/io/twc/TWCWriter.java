/*
 * Serializes a TimeWallModel into the TWC text format: bar-separated sections ([TIMEWALL], [ROOM],
 * [WALL], [DEFAULT CARD ATTRS], [CARD SCHEMA], [CARDS]), most with a row of field names followed
 * by a row of values, then one line per card. The filename and stream overloads funnel into
 * write(Writer, model), which holds the model in a field for the call. writeCardSchema must run
 * before the cards because it fills clientAttributeNames, the ordered list of client attribute
 * columns each card row appends. Validation problems go through reportError, governed by
 * warningLevel, and text values pass through escape so separators inside them cannot split fields.
 */
package com.taltarix.timewall.io.twc;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.DefaultTimeWallModel;
import com.taltarix.timewall.TimeWallModel;
import com.taltarix.timewall.io.TimeWallWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class TWCWriter implements TimeWallWriter
{

    /**
     * Set the encoding to be used for the file.  Defaults to UTF-8
     * if not set.
     * @param newEncoding the name of the encoding.
     */
    public void setEncoding(String newEncoding)
    {
        this.encoding = newEncoding;
    }

    /**
     * Returns the encoding that will be used for the file.
     * @return the name of the encoding
     */
    public String getEncoding()
    {
        return encoding;
    }

    /**
     * Sets the stream to write error messages to.  The stream will only be
     * used if a warningLevel of 1 is used.  By default errors will be
     * sent to stderr.  Passing null restores stderr.
     * @param stream the stream where error messages will be sent.
     */
    public void setLogStream(PrintStream stream)
    {
        this.logStream = stream == null ? System.err : stream;
    }

    /**
     * Returns the warning level for this writer.  Defaults to
     * just failing on an error.
     * @return the warning level of the writer.
     * @see #IGNORE_ERRORS
     * @see #LOG_ERRORS
     * @see #FAIL_ON_ERROR
     */
    public int getWarningLevel()
    {
        return warningLevel;
    }

    /**
     * Sets the warning level for this writer.
     * @param newValue - the new level, should be one of the constants.
     * @see #IGNORE_ERRORS
     * @see #LOG_ERRORS
     * @see #FAIL_ON_ERROR
     */
    public void setWarningLevel(int newValue)
    {
        warningLevel = newValue;
    }

    public void write(String filename,
               TimeWallModel model) throws IOException
    {
        File file = new File(filename);
        // Closing in the finally block releases the file even when serialization throws, for
        // example on a FAIL_ON_ERROR validation failure.
        FileOutputStream outputStream = new FileOutputStream(file);
        try
        {
            write(outputStream, model);
        }
        finally
        {
            outputStream.close();
        }
    }

    public void write(OutputStream outputStream,
               TimeWallModel model) throws IOException
    {
        // The stream is not closed here; it stays with the caller, and the final flush in
        // write(Writer, model) pushes buffered characters through to it.
        Writer writer = createWriter(outputStream);
        write(writer, model);
    }
    private OutputStreamWriter createWriter(OutputStream outputStream)
        throws IOException
    {
        OutputStreamWriter writer = null;
        // An unset or empty encoding, the default, selects UTF-8 and first writes the utf8Bom
        // bytes straight to the raw stream; the flush puts them ahead of any text the
        // OutputStreamWriter buffers. A named encoding gets no prefix, and an unsupported name
        // fails here with UnsupportedEncodingException, an IOException.
        if (encoding == null || encoding.equals(""))
        {
            // There is no magic java character to specify
            // that a file is UTF8 and java does not write
            // the standard UTF8 BOM (Byte Order Mark) that
            // appears at the beginning of a UTF8 file,
            // so we need to do it manually.
            outputStream.write(utf8Bom);
            outputStream.flush();
            writer =
                new OutputStreamWriter(outputStream, "UTF8");
        }
        else
            writer =
                new OutputStreamWriter(outputStream, encoding);
        return writer;
    }

    public void write(Writer writer,
               TimeWallModel model) throws IOException
    {
        // The model is kept in a field so the private section writers can read it without a
        // parameter; the cast means only DefaultTimeWallModel instances are accepted, others throw
        // ClassCastException.
        this.model = (DefaultTimeWallModel) model;

        // Sections must come first: writeCardSchema rebuilds clientAttributeNames, which writeCard
        // reads to emit client attribute fields in the same column order.
        writeSections(writer);
        writeCards(writer);

        writer.flush();

        this.model = null;
    }

    private void writeSections(Writer writer) throws IOException
    {
        debugLog("write room");
        writeHeader(writer);
        writeRoom(writer);
        writeWall(writer);
        writeDefaultCardAttrs(writer);
        writeCardSchema(writer);
    }

    private void writeCards(Writer writer) throws IOException
    {
        debugLog("write cards");

        // This marker has no header row; every line after it is one card.
        writer.write("[CARDS]" + TWCSyntax.LINE_SEPARATOR);
        Iterator i = model.getCards();
        while (i.hasNext())
            writeCard(writer, (DefaultCard) i.next());
    }

    /**
     * Produces one line whose fields line up with the CARD SCHEMA columns: x value, y value,
     * label, tooltip, URI, color, icon URL, span, width, height, then each client attribute. Null
     * x, span or color write nothing but their separators still appear, so positions never shift;
     * a card with only y A, label x|y, width 1.5 and height 2.0 gives |A|x\fy||||||1.5|2.0.
     */
    private void writeCard(Writer writer,
                           DefaultCard card) throws IOException
    {

        if (card.getXAxis() != null)
        {
            checkXAxis(card.getXAxis(), card);
            writer.write(escape(card.getXAxis().toString()));
        }
        writeSeparator(writer);

        writer.write(escape(card.getYAxis()) + TWCSyntax.BAR);
        writer.write(escape(card.getLabel()) + TWCSyntax.BAR);
        writer.write(escape(card.getTooltip()) + TWCSyntax.BAR);
        writer.write(escape(card.getURI()) + TWCSyntax.BAR);
        // The color goes out unescaped; hex digits never contain a separator.
        if (card.getCardColor() != null)
            writeColor(writer, card.getCardColor());
        writeSeparator(writer);

        writer.write(escape(card.getIconURL()));
        writeSeparator(writer);

        if (card.getXAxisSpan() != null)
        {
            checkXAxis(card.getXAxisSpan(), card);
            writer.write(escape(card.getXAxisSpan().toString()));
        }
        writeSeparator(writer);
        // Float.toString writes 1.5f as 1.5, and whole numbers keep a trailing .0.
        writer.write(Float.toString(card.getCardWidth()));
        writeSeparator(writer);
        writer.write(Float.toString(card.getCardHeight()));

        // A separator precedes each client attribute even when its value is null, keeping the
        // field count equal to the schema's column count.
        for (int i = 0; i < clientAttributeNames.size(); i++)
        {
            String name = (String) clientAttributeNames.get(i);
            Object object = card.getClientAttribute(name);
            writeSeparator(writer);
            if (object != null)
            {
                // A value whose class doesn't fit the model's declared class is still written
                // whenever warningLevel lets reportError return.
                checkClientAttribute(card,object,name,
                                     model.getClientAttributeClass(name));
                writer.write(escape(object.toString()));
            }
        }

        writer.write(TWCSyntax.LINE_SEPARATOR);
    }


    private void checkClientAttribute(DefaultCard card, Object instance,
                                      String attrName, Class attrClass)
    {
        // isAssignableFrom accepts subclasses: with a declared class of Number an Integer value
        // passes, while a String value is reported.
        if (!attrClass.isAssignableFrom(instance.getClass()))
        {
            StringBuffer buf = new StringBuffer("Card with id ");
            buf.append(card.getId()).append(" has a client ");
            buf.append("defined attribute (");
            buf.append(attrName).append(" = ");
            buf.append(instance).append(") which does not ");
            buf.append("match the models client defined Class (");
            buf.append(attrClass).append(") for that attribute.");
            reportError(buf.toString());
        }
    }


    /**
     * Will do the necessary checking on the x axis object, and report
     * any errors as needed.
     */
    private void checkXAxis(Object xAxisObject, DefaultCard card)
    {
        String errorMessage = null;
        if (xAxisObject == null)
            errorMessage = new StringBuffer("Card with id ").
                                    append(card.getId()).append(
                                    " has no x axis object!").toString();

        // Cannot check x axis info if the model is not yet set.
        if (model == null)
            return;
        Class xAxisClass = xAxisObject.getClass();
        // The model's x axis class must be the object's class or a supertype; a model class of
        // java.util.Date accepts a java.sql.Timestamp, but a Long is reported.
        if (errorMessage == null &&
            !model.getXAxisClass().isAssignableFrom(xAxisClass))
        {
            errorMessage = new StringBuffer("Card with id ").
                                    append(card.getId()).
                                    append(" has x axis object (").
                                    append(xAxisObject).
                                    append(") which does not match the ").
                                    append("TimeWallModel's class ").
                                    append("(").
                                    append(model.getXAxisClass()).
                                    append(").").toString();
        }

        if (errorMessage != null)
            reportError(errorMessage);
    }

    private void reportError(String errorMessage)
    {
        // FAIL_ON_ERROR aborts with IllegalArgumentException after earlier sections and cards have
        // already gone to the writer; LOG_ERRORS prints and continues; IGNORE_ERRORS or any other
        // value continues silently.
        if (warningLevel == FAIL_ON_ERROR)
            throw new IllegalArgumentException(errorMessage);
        else if (warningLevel == LOG_ERRORS && logStream != null)
            logStream.println(errorMessage);
    }

    private void writeHeader(Writer writer) throws IOException
    {
        writer.write("[TIMEWALL]" + TWCSyntax.LINE_SEPARATOR);

        // Version and BaseURL info
        //
        writer.write("FILEVERSION" + TWCSyntax.BAR);
        writer.write("BASEURL" + TWCSyntax.LINE_SEPARATOR);
        writer.write("1.3" + TWCSyntax.BAR);
        // The base URL is concatenated unescaped, so a null becomes the text null.
        writer.write(model.getBaseURL() + TWCSyntax.LINE_SEPARATOR);
    }

    private void writeRoom(Writer writer) throws IOException
    {
        writer.write("[ROOM]" + TWCSyntax.LINE_SEPARATOR);

        // Floor and Sky
        //
        writer.write("FLOORCOLOR" + TWCSyntax.BAR);
        writer.write("SKYCOLOR" + TWCSyntax.LINE_SEPARATOR);
        writeColor(writer, model.getFloorColor());
        writeSeparator(writer);
        writeColor(writer, model.getSkyColor());
        writeNewline(writer);
    }

    /**
     * The header row lists 23 names and the value row must supply exactly 23 bar-joined fields in
     * the same order; adding a property means adding both its name and its value at matching
     * positions.
     */
    private void writeWall(Writer writer) throws IOException
    {
        writer.write("[WALL]" + TWCSyntax.LINE_SEPARATOR);

        // Colors
        //
        writer.write("WALLCOLOR" + TWCSyntax.BAR);
        writer.write("BORDERCOLOR" + TWCSyntax.BAR);
        writer.write("DEFAULTCARDCOLOR" + TWCSyntax.BAR);
        writer.write("DEFAULTCARDTEXTCOLOR" + TWCSyntax.BAR);
        writer.write("SELECTIONCOLOR" + TWCSyntax.BAR);
        writer.write("SPOTLIGHTCOLOR" + TWCSyntax.BAR);
        writer.write("XAXISLINESCOLOR" + TWCSyntax.BAR);
        writer.write("XAXISTEXTCOLOR" + TWCSyntax.BAR);
        writer.write("YAXISLINESCOLOR" + TWCSyntax.BAR);
        writer.write("YAXISTEXTCOLOR" + TWCSyntax.BAR);

        // Dates and Fonts
        //
        writer.write("XAXISDATEFORMAT" + TWCSyntax.BAR);
        writer.write("AXISFONTNAME" + TWCSyntax.BAR);
        writer.write("AXISFONTSIZE" + TWCSyntax.BAR);
        writer.write("AXISFONTBOLD" + TWCSyntax.BAR);

        // Other Info
        //
        writer.write("XAXISMINIMUM" + TWCSyntax.BAR);
        writer.write("XAXISMAXIMUM" + TWCSyntax.BAR);
        writer.write("YAXISLABEL" + TWCSyntax.BAR);
        writer.write("YAXISVALUES" + TWCSyntax.BAR);
        writer.write("TOOLTIPFONTNAME" + TWCSyntax.BAR);
        writer.write("TOOLTIPFONTBOLD" + TWCSyntax.BAR);
        writer.write("IMAGEDISPLAYOPTION" + TWCSyntax.BAR);
        writer.write("MAXYLABELS" + TWCSyntax.BAR);
        writer.write("OVERLAPADJUST" + TWCSyntax.LINE_SEPARATOR);

        writeColor(writer, model.getWallColor());
        writeSeparator(writer);
        writeColor(writer, model.getBorderColor());
        writeSeparator(writer);
        writeColor(writer, model.getDefaultCardColor());
        writeSeparator(writer);
        writeColor(writer, model.getDefaultCardTextColor());
        writeSeparator(writer);
        writeColor(writer, model.getSelectionColor());
        writeSeparator(writer);
        writeColor(writer, model.getSpotlightColor());
        writeSeparator(writer);
        writeColor(writer, model.getXAxisLinesColor());
        writeSeparator(writer);
        writeColor(writer, model.getXAxisTextColor());
        writeSeparator(writer);
        writeColor(writer, model.getYAxisLinesColor());
        writeSeparator(writer);
        writeColor(writer, model.getYAxisTextColor());
        writeSeparator(writer);

        // Only a SimpleDateFormat can report a pattern, so any other DateFormat, or none, leaves
        // the field empty while the separator keeps its slot.
        if (model.getXAxisDateFormat() != null)
            if (model.getXAxisDateFormat() instanceof SimpleDateFormat)
                writer.write(
                    escape(((SimpleDateFormat)model.getXAxisDateFormat()).
                        toPattern()));
        writeSeparator(writer);

        if (model.getWallAxisFontName() != null)
            writer.write(model.getWallAxisFontName());
        writeSeparator(writer);
        writer.write(String.valueOf(model.getWallAxisFontSize()));
        writeSeparator(writer);
        writer.write(String.valueOf(model.isWallAxisFontBold()));
        writeSeparator(writer);

        // A minimum equal to Long.MAX_VALUE leaves the field empty; the maximum below does the
        // same for Long.MIN_VALUE.
        if (model.getXAxisMinimum() != Long.MAX_VALUE)
            writer.write(formatXAxisValue(model.getXAxisMinimum()));
        writeSeparator(writer);

        if (model.getXAxisMaximum() != Long.MIN_VALUE)
            writer.write(formatXAxisValue(model.getXAxisMaximum()));
        writeSeparator(writer);

        writer.write((model.getYAxisLabel() == null ?
                        "" : model.getYAxisLabel()) + TWCSyntax.BAR);

        // Each value is escaped before the commas are added, so a comma inside a value is written
        // as \c and can't be mistaken for a list separator.
        writer.write(formatYAxisValues(model));
        writeSeparator(writer);

        writer.write(model.getTooltipFontName() == null ?
                        "" : model.getTooltipFontName());
        writeSeparator(writer);

        writer.write(String.valueOf(model.isTooltipFontBold()));
        writeSeparator(writer);

        writer.write(String.valueOf(model.getImageDisplayOption()));
        writeSeparator(writer);
        writer.write(String.valueOf(model.getMaxYLabels()));
        writeSeparator(writer);
        writer.write(String.valueOf(model.getOverlapAdjust()));

        writer.write(TWCSyntax.LINE_SEPARATOR);
    }

    /**
     * Treats the stored value as seconds: multiplying by 1000 gives milliseconds for the java date
     * classes, so 86400 becomes 86400000 ms, one day after the epoch. java.util.Date is a
     * supertype of all three java.sql classes and must be tested last; any other class, such as a
     * Number type, writes the raw value in decimal without scaling.
     */
    private String formatXAxisValue(long xaxisValue)
    {
        long millisecondTime = xaxisValue * 1000;
        Class clazz = model.getXAxisClass();
        // Each Class reference is loaded on first use and cached in a static field shared by all
        // instances.
        if ((timestampClass != null ? timestampClass : (timestampClass = loadClass("java.sql.Timestamp")))
                .isAssignableFrom(clazz))
            return new Timestamp(millisecondTime).toString();
        else
        if ((timeClass != null ? timeClass : (timeClass = loadClass("java.sql.Time")))
                .isAssignableFrom(clazz))
            return new Time(millisecondTime).toString();
        else
        if ((sqlDateClass != null ? sqlDateClass : (sqlDateClass = loadClass("java.sql.Date")))
                .isAssignableFrom(clazz))
            return new Date(millisecondTime).toString();
        else
        if ((utilDateClass != null ? utilDateClass : (utilDateClass = loadClass("java.util.Date")))
                .isAssignableFrom(clazz))
            return new java.util.Date(millisecondTime).toString();
        else
            return String.valueOf(xaxisValue);
    }

    /**
     * Booleans and numbers are turned into text by string concatenation, giving for example true;
     * a null font name becomes an empty field.
     */
    private void writeDefaultCardAttrs(Writer writer) throws IOException
    {
        writer.write("[DEFAULT CARD ATTRS]" + TWCSyntax.LINE_SEPARATOR);

        writer.write("FONTNAME" + TWCSyntax.BAR);
        writer.write("FONTBOLD" + TWCSyntax.BAR);
        writer.write("DEFAULTCARDHEIGHT" + TWCSyntax.BAR);
        writer.write("DEFAULTCARDWIDTH" + TWCSyntax.LINE_SEPARATOR);

        writer.write((model.getDefaultCardFontName() == null ?
                                "" : model.getDefaultCardFontName()) +
                                TWCSyntax.BAR);
        writer.write(model.isDefaultCardFontBold() + TWCSyntax.BAR);
        writer.write(model.getDefaultCardHeight() + TWCSyntax.BAR);
        writer.write(model.getDefaultCardWidth() + TWCSyntax.LINE_SEPARATOR);
    }

    /**
     * Writes one line per column as name|type|| where type is a java.sql.Types code in decimal.
     * The ten fixed columns follow the field order writeCard uses, and client attribute columns
     * come after with a leading underscore; a String attribute named owner gives _owner|12||
     * because sqlTypeCode falls back to VARCHAR.
     */
    private void writeCardSchema(Writer writer) throws IOException
    {
        writer.write("[CARD SCHEMA]" + TWCSyntax.LINE_SEPARATOR);

        ArrayList twcColumnNames = new ArrayList();
        String xAxisType = xAxisSqlType( model.getXAxisClass() );
        // Names and types alternate in this array, which is why the loop below steps by two.
        String[] definedColumns = new String[]
        {
            "XAXISVALUE"    , xAxisType,
            "YAXISVALUE"    , varcharType,
            "LABEL"         , varcharType,
            "TOOLTIP"       , varcharType,
            "URI"           , varcharType,
            "COLOR"         , varcharType,
            "ICONURL"       , varcharType,
            "XAXISSPANVALUE", xAxisType,
            "CARDWIDTH"     , decimalType,
            "CARDHEIGHT"    , decimalType
        };
        ArrayList twcColumnTypes = new ArrayList();

        // Seed the column data with the model's defined columns
        //
        for ( int i = 0; i < definedColumns.length; i += 2 )
        {
            twcColumnNames.add( definedColumns[ i ] );
            twcColumnTypes.add( definedColumns[ i + 1 ] );
        }

        // Tack on the client defined columns
        //
        clientAttributeNames.clear();
        Iterator names =  model.getClientDefinedAttributes();
        while (names.hasNext())
        {
            String name =  (String) names.next();
            clientAttributeNames.add(name);

            String columnName = '_' + name;
            twcColumnNames.add( columnName );

            Class columnJavaClass = model.getClientAttributeClass( name );
            String columnType = sqlTypeString( columnJavaClass );
            twcColumnTypes.add( columnType );
        }

        // Serialize each column
        //
        for ( int i = 0; i < twcColumnNames.size(); i++ )
        {
            writer.write( twcColumnNames.get( i ) + TWCSyntax.BAR );
            writer.write( twcColumnTypes.get( i ) + TWCSyntax.BAR );
            writer.write( TWCSyntax.BAR );
            writer.write( TWCSyntax.LINE_SEPARATOR );
        }
    }

    private static final String varcharType = Integer.toString
                 (Types.VARCHAR);
    private static final String decimalType = Integer.toString
                 (Types.DECIMAL);

    /**
     * A class that is neither a Date nor a Number is reported, but when reportError returns the
     * column still gets a code from sqlTypeCode, VARCHAR for a String.
     */
    private String xAxisSqlType( Class xaxisClass )
    {
        // Because this is used to output a column to the client as an
        // xaxis or xaxisspan value, we only allow non-String values for
        // the xaxis class.  Require the Class to be a java.util.Date or
        // subclass thereof or a java.lang.Number or subclass thereof.
        //
        if ( !(utilDateClass != null ? utilDateClass : (utilDateClass = loadClass("java.util.Date")))
                .isAssignableFrom( xaxisClass ) &&
             !(numberClass != null ? numberClass : (numberClass = loadClass("java.lang.Number")))
                .isAssignableFrom( xaxisClass ) )
        {
            reportError("The xAxisClass should be a Date or Number! " +
                        xaxisClass);
        }
        return sqlTypeString( xaxisClass );
    }

    private String sqlTypeString( Class clazz )
    {
        return Integer.toString( sqlTypeCode( clazz ) );
    }

    /**
     * The first matching supertype wins, so subclasses of java.util.Date are tested before it: a
     * Timestamp maps to TIMESTAMP, a java.sql.Date reaches the DATE branch, and Long shares
     * INTEGER with Integer. Anything unmatched, String included, falls back to VARCHAR.
     */
    private int sqlTypeCode( Class clazz )
    {
        if ((doubleClass != null ? doubleClass : (doubleClass = loadClass("java.lang.Double"))).isAssignableFrom(clazz))
            return Types.DOUBLE;
        if ((floatClass != null ? floatClass : (floatClass = loadClass("java.lang.Float"))).isAssignableFrom(clazz))
            return Types.FLOAT;
        if ((integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer"))).isAssignableFrom(clazz))
            return Types.INTEGER;
        if ((longClass != null ? longClass : (longClass = loadClass("java.lang.Long"))).isAssignableFrom(clazz))
            return Types.INTEGER;
        if ((shortClass != null ? shortClass : (shortClass = loadClass("java.lang.Short"))).isAssignableFrom(clazz))
            return Types.SMALLINT;
        if ((timeClass != null ? timeClass : (timeClass = loadClass("java.sql.Time"))).isAssignableFrom(clazz))
            return Types.TIME;
        if ((timestampClass != null ? timestampClass : (timestampClass = loadClass("java.sql.Timestamp"))).isAssignableFrom(clazz))
            return Types.TIMESTAMP;
        if ((utilDateClass != null ? utilDateClass : (utilDateClass = loadClass("java.util.Date"))).isAssignableFrom(clazz))
            return Types.DATE;
        return Types.VARCHAR;
    }

    private void writeNewline(Writer writer) throws IOException
    {
        writer.write(TWCSyntax.LINE_SEPARATOR);
    }

    private void writeSeparator(Writer writer) throws IOException
    {
        writer.write(TWCSyntax.BAR);
    }

    private void writeColor(Writer writer,
                            Color color) throws IOException
    {
        // Masking with 0x00ffffff drops the alpha byte: Color(255,136,0) has getRGB 0xffff8800 and
        // is written ff8800. Leading zeros vanish, so pure blue becomes ff, which Color.decode in
        // NamedColors reads back as the same value.
        writer.write(Integer.toHexString(color.getRGB() & 0x00ffffff));
    }

    /**
     * Backslashes are doubled so the escape sequences stay unambiguous; newline becomes \n, bar \f
     * and comma \c. For example a|b,c becomes a\fb\cc, and null becomes an empty field.
     */
    private String escape(String value)
    {
        if (value == null)
            return "";

        StringBuffer result = new StringBuffer(value.length());

        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);

            if (c == '\\')
                result.append(TWCSyntax.BACKSLASH).
                    append(TWCSyntax.BACKSLASH);
            else if (c == '\n')
                result.append("\\n");
            else if (c == '|')
                result.append("\\f");
            else if (c == ',')
                result.append("\\c");
            else
                result.append(c);
        }

        return result.toString();
    }



    /**
     * Values are cast to String and the comma goes only between items, so an empty list writes an
     * empty field.
     */
    private String formatYAxisValues(TimeWallModel model)
    {
        StringBuffer sb = new StringBuffer(150);
        Iterator i = model.getYAxisValues().iterator();
        while (i.hasNext())
        {
            sb.append(escape((String) i.next()));
            if (i.hasNext())
                sb.append(',');
        }

        return sb.toString();
    }

    /**
     * Output goes to System.out, not logStream, and the local flag keeps it off.
     */
    private void debugLog( String message )
    {
        /*
         * If you want the debugging output set debugging to true
         */
        boolean debugging = false;
        if( debugging )
            System.out.println(this.getClass().getName() +":" + message);
    }

    /**
     * Written by createWriter only when no encoding is set.
     */
    private static final byte[] utf8Bom = new byte[]
    {
        (byte) 239, (byte) 187, (byte) 191
    };

    /**
     * An empty string here means UTF-8 with the utf8Bom prefix; see createWriter.
     */
    private String encoding = "";
    private int warningLevel = FAIL_ON_ERROR;
    private PrintStream logStream = System.err;
    /**
     * Both are overwritten on each write call and read throughout it.
     */
    private ArrayList clientAttributeNames = new ArrayList();
    private DefaultTimeWallModel model;
    /**
     * Values accepted by setWarningLevel; reportError compares against them.
     */
    public static final int IGNORE_ERRORS = 0;
    public static final int LOG_ERRORS = 1;
    public static final int FAIL_ON_ERROR = 2;
    static Class timestampClass;
    static Class timeClass;
    static Class sqlDateClass;
    static Class utilDateClass;
    static Class numberClass;
    static Class doubleClass;
    static Class floatClass;
    static Class integerClass;
    static Class longClass;
    static Class shortClass;

    /**
     * ClassNotFoundException is rethrown as NoClassDefFoundError with the original as its cause,
     * so callers need no checked handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

}
