package com.talnora.invite.task.cmd;

import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.invite.task.response.GetLeaderBoardResponse;

import org.json.JSONObject;

/**
 * The leaderboard request to the invite server: the server's answer (set with setResponse) is read
 * into a GetLeaderBoardResponse when the command executes.
 */
public class GetLeaderBoardCmd extends EfunCommand {

	private GetLeaderBoardResponse responseObj;

	public void setResponse(String response) {
		this.response = response;
	}

	@Override
	public void execute() throws Exception {
		responseObj = response == null ? null : new GetLeaderBoardResponse(new JSONObject(response));
	}

	/** The answer read by execute(); null when there was none or it was not JSON. */
	public GetLeaderBoardResponse getResponseObj() {
		return responseObj;
	}
}
