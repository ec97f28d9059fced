/*
 * Maps a color string to a java.awt.Color, matching it case-insensitively against a static table
 * of thirteen AWT color constants and otherwise decoding it as a hex number after prefixing '#'.
 */
package com.taltarix.timewall.io.twc;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Locale;

final class NamedColors
{

    static Color colorOf(String name)
    {
        // Null or empty input returns null instead of reaching Color.decode.
        if (name == null || name.length() == 0)
            return null;

        // Try a named color first, otherwise decode as a hex value.
        //
        Color color = (Color) colorsByName.get(name.toUpperCase(Locale.ENGLISH));
        if (color == null)
        {
            // Input such as ff8800 becomes #ff8800 and decodes to that RGB value; text that is
            // neither a table name nor a number makes Color.decode throw NumberFormatException.
            color = Color.decode('#' + name);
        }

        return color;
    }

    private NamedColors()
    {
    }

    private static final Hashtable colorsByName =
        new Hashtable();

    static
    {
        colorsByName.put("BLACK", Color.black);
        colorsByName.put("WHITE", Color.white);
        colorsByName.put("RED", Color.red);
        colorsByName.put("GREEN", Color.green);
        colorsByName.put("BLUE", Color.blue);
        colorsByName.put("CYAN", Color.cyan);
        colorsByName.put("MAGENTA", Color.magenta);
        colorsByName.put("YELLOW", Color.yellow);

        colorsByName.put("DARK_GRAY", Color.darkGray);
        colorsByName.put("GRAY", Color.gray);
        colorsByName.put("LIGHT_GRAY", Color.lightGray);
        colorsByName.put("ORANGE", Color.orange);
        colorsByName.put("PINK", Color.pink);
    }
}
