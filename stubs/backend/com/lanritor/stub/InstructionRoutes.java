package com.lanritor.stub;

import java.util.Map;

/** The backend stand-in's paths for the instructions tab: categories, instruction lists and search, download, detail, reviews, credits. */
final class InstructionRoutes {

	private InstructionRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
	}
}
