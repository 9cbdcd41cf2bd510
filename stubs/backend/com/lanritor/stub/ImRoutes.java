package com.lanritor.stub;

import java.util.Map;

/** The backend stand-in's paths for the messages tab: users, friends, friend requests, instructions sent in chats. */
final class ImRoutes {

	private ImRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
	}
}
