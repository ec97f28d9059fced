package com.taltarix.timewall.io.twc;

/**
 * Separator and escape characters used by the TWC file format.
 */
interface TWCSyntax {
	
    /**
     * Platform dependent, so the same model yields CRLF lines on Windows and LF elsewhere.
     */
    static final String LINE_SEPARATOR =
        System.getProperty("line.separator");
    static final String UNDERSCORE =
        String.valueOf('_');
    static final String BAR =
        String.valueOf('|');
    static final String BACKSLASH =
        String.valueOf('\\');
    static final String COMMA = String.valueOf(',');
    
}
