package com.lanritor.stub;

import java.util.Map;

/** The backend stand-in's paths for running an experiment: courses, report preview, the finish's credits. */
final class ExperimentRoutes {

	private ExperimentRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
	}
}
