package com.cynovik.downloader.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes NetworkFetcher's network state and proxy on every connectivity change.
 */
final class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		NetworkFetcher.updateNetworkState(context);
	}
}
