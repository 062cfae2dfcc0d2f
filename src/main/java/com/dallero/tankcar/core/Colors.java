/*
 * Shared AndEngine Color constants given as RGB floats from 0 to 1; disableColor uses three equal
 * channels, so it is a grey.
 */
package com.dallero.tankcar.core;

import org.andengine.util.adt.color.Color;

public class Colors {
    public static final Color YellowColor = new Color(0.87f, 0.96f, 0.24f);
    public static final Color disableColor=new Color(.53f,.53f,.53f);
    public static final Color YellowColor2=new Color(0.93f,0.90f,0.18f);
    public static final Color Green = new Color(0.02f,0.97f,0.67f);
}
