package com.talnora.krui.Fragment.login.base;

import android.app.Activity;

/**
 * The SDK's customer-service web screen. Its page is not in this build yet.
 */
public class CocWebViewActivity extends Activity {
}
