/*
 * Opens InfoActivity from the start screen's info button. The intent names the activity class and
 * also restricts resolution to the given package.
 */
package com.cynovik.smartguide.catalog;

import android.content.Intent;
import android.view.View;

import com.cynovik.smartguide.activity.InfoActivity;

final class InfoClickListener implements View.OnClickListener {
	final StartGuideFragment fragment;

	InfoClickListener(StartGuideFragment paramStartGuideFragment) {
		this.fragment = paramStartGuideFragment;
	}

	public final void onClick(View paramView) {
		Intent localIntent = new Intent(fragment.getActivity(),
				InfoActivity.class);
		localIntent.setPackage("com.cynovik.smartguide.strollon");
		fragment.startActivity(localIntent);
	}
}
