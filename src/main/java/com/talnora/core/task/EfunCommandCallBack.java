/*
 * Receives an EfunCommand after it has run, so its response can be read.
 */
package com.talnora.core.task;

import com.talnora.core.task.command.abstracts.EfunCommand;

public interface EfunCommandCallBack {

	void cmdCallBack(EfunCommand command);
}
