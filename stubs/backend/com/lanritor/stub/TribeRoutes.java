package com.lanritor.stub;

import java.util.Map;

/** The backend stand-in's paths for tribes (IM groups). */
final class TribeRoutes {

	private TribeRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
	}
}
