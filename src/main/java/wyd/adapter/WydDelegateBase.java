package wyd.adapter;

import android.content.Intent;

/**
 * A delegate that WydDelegateManager hands the game activity's lifecycle to.
 */
public interface WydDelegateBase 
{
	public void onCreate();

	public void onStart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void onRestart();

	public void onFinish();

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
