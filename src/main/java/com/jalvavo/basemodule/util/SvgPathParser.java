/*
 * Hands the path data to the support library's PathParser, so malformed data fails inside that
 * call.
 */
package com.jalvavo.basemodule.util;

import android.graphics.Path;
import android.support.v4.graphics.PathParser;

/**
 * Turns SVG path data ("M0,0 L10,10 ...") into a Path.
 */
public class SvgPathParser {
    public static Path parse(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }
}
