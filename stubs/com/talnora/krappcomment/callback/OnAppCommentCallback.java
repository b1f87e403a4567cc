package com.talnora.krappcomment.callback;

import java.io.Serializable;

/**
 * Stand-in for the rating-prompt module's callback: the prompt has closed, rated or not.
 */
public interface OnAppCommentCallback extends Serializable {

	void onClose(boolean isSuccess);
}
