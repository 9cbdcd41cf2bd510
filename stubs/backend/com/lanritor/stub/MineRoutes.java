package com.lanritor.stub;

import java.util.Map;

/** The backend stand-in's paths for the mine tab: profile and its edits, credits, feedback, bindings, my questions and topics, version. */
final class MineRoutes {

	private MineRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
	}
}
