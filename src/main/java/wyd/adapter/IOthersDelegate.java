package wyd.adapter;

import android.content.Intent;

/**
 * A delegate that WydDelegateManager hands new intents and the other named events to.
 */
public interface IOthersDelegate 
{
	public void onNewIntent(Intent intent);

	public void onOthers(String message, Object[] objArry);
}
