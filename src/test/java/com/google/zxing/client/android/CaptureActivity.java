/*
 * Test stand-in for the device's barcode scanner (com.google.zxing.client.android.CaptureActivity),
 * which this build does not ship: with it on the class path the router resolves "capture" as it
 * does where the scanner is installed; tests answer for the scanner through onActivityResult.
 */
package com.google.zxing.client.android;

public class CaptureActivity extends android.app.Activity {}
