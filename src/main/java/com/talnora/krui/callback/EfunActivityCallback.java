package com.talnora.krui.callback;

import android.content.Intent;
import android.os.Bundle;

import com.talnora.core.callback.EfunCallBack;

/**
 * Lifecycle of an SDK web screen, handed to the caller that opened it; finish() when it closes.
 */
public interface EfunActivityCallback extends EfunCallBack {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestory();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void finish();
}
