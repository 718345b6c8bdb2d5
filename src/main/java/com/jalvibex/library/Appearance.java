package com.jalvibex.library;

import android.graphics.Color;

/**
 * The colours of the SDK's own screens: the report dialog and the feedback screen.
 */
public class Appearance {
    public int backgroundColor = Color.WHITE;
    public int textColor = Color.BLACK;
}
