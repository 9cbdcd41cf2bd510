package com.lanritor.stub;

import java.util.Map;

/** The backend stand-in's paths for the academic circle and plans: forum, topics, reviews, news, hot instructions, plans. */
final class CircleRoutes {

	private CircleRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
	}
}
