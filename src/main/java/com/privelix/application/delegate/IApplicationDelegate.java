/*
 * Callbacks an application delegate receives: creation and named events with arguments.
 */
package com.privelix.application.delegate;

import android.content.Context;

public interface IApplicationDelegate
{
  void onCreate(Context context);
  void onOthers(Context context, String tag, Object[] params);
}
