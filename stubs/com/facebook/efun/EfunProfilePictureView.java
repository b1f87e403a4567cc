package com.facebook.efun;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the platform Facebook wrapper's profile picture view (Facebook is not reached): a
 * plain blue square in place of the picture of the profile it is given.
 */
public class EfunProfilePictureView extends View {

	public EfunProfilePictureView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(59, 89, 152));
	}

	public void setProfileId(String profileId) {
	}
}
