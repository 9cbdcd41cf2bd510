package com.lanritor.stub;

import java.util.Map;

/** The backend stand-in's paths for my instructions and reports: creating and uploading instructions, the report list. */
final class MyInstructionRoutes {

	private MyInstructionRoutes() {
	}

	static void addTo(Map<String, BackendServer.Route> routes, final BackendState state) {
	}
}
