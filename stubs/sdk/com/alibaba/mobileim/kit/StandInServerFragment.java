// Part of the stand-in IM SDK (not a class of the real SDK): the common base of the stand-in's
// screens that show what the stand-in server holds (ChattingFragment, ConversationListFragment).
// While the screen is resumed it reloads at once and again after each change notice of the server.
package com.alibaba.mobileim.kit;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.StandInIMServer;

public abstract class StandInServerFragment extends Fragment {

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			reload();
		}
	};

	/** Shows what the server holds now. */
	protected abstract void reload();

	@Override
	public void onResume() {
		super.onResume();
		StandInIMServer.addChangeListener(refresh);
		reload();
	}

	@Override
	public void onPause() {
		StandInIMServer.removeChangeListener(refresh);
		super.onPause();
	}
}
