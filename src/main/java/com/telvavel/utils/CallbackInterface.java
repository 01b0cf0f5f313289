/*
 * Callback contract with two hooks: one receives a UPC string with latitude and longitude, the
 * other a boolean plot flag.
 */
package com.telvavel.utils;

public interface CallbackInterface {
    void scanCallBack(String upc, double latitude, double longitude);
    void notificationCallBack(boolean plotEnable);
}
