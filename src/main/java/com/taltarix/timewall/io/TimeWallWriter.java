/*
 * Saves a TimeWallModel to an output stream or a named file, reporting failures as IOException.
 */
package com.taltarix.timewall.io;

import com.taltarix.timewall.TimeWallModel;

import java.io.IOException;
import java.io.OutputStream;

public interface TimeWallWriter {
    public void write(OutputStream stream, TimeWallModel model) throws IOException;
    public void write(String fileName, TimeWallModel model) throws IOException;
}
