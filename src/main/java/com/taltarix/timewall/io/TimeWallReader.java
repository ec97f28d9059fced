/*
 * Loads a TimeWallModel from a file name or an input stream; failures surface as IOException.
 */
package com.taltarix.timewall.io;

import com.taltarix.timewall.TimeWallModel;

import java.io.IOException;
import java.io.InputStream;

public interface TimeWallReader {

    TimeWallModel read(String fileName) throws IOException;

    TimeWallModel read(InputStream in) throws IOException;
}
