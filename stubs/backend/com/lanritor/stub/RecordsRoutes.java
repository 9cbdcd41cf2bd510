package com.lanritor.stub;

import java.util.Map;

/** The backend stand-in's paths for the experiment records: reviews, reports, step questions and answers. */
final class RecordsRoutes {

	private RecordsRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
	}
}
