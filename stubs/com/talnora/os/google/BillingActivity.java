package com.talnora.os.google;

import android.app.Activity;

/**
 * Stand-in for the platform's Google Play billing screen (billing is not rebuilt). Its purchase
 * answer is not in this build yet.
 */
public class BillingActivity extends Activity {
}
