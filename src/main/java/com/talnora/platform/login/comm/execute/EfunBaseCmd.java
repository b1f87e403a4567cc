package com.talnora.platform.login.comm.execute;

import com.talnora.core.task.command.abstracts.EfunCommand;

/**
 * An account request, sent to the preferred URL and, failing that, to the spare one.
 */
public abstract class EfunBaseCmd extends EfunCommand {

	private String preferredUrl;
	private String sparedUrl;

	public String getPreferredUrl() {
		return preferredUrl;
	}

	public void setPreferredUrl(String preferredUrl) {
		this.preferredUrl = preferredUrl;
	}

	public String getSparedUrl() {
		return sparedUrl;
	}

	public void setSparedUrl(String sparedUrl) {
		this.sparedUrl = sparedUrl;
	}
}
