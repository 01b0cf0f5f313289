/*
 * Loads one shared Typeface from the app's assets the first time the class is initialized.
 */
package com.telvavel.utils;

import android.graphics.Typeface;

public class Fonts {

    public static final Typeface TRADE_GOTHIC = Typeface.createFromAsset(
            MyApplication.getContext().getAssets(), "TradeGothicLTStd-Obl.otf");

}
