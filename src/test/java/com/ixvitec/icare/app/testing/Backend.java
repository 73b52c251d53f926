/*
 * A JUnit rule that starts BackendServer before whatever it wraps and stops it afterwards, so the
 * app's network calls have a server to reach.
 */
package com.ixvitec.icare.app.testing;

import com.ixvitec.stub.backend.BackendServer;

import org.junit.rules.ExternalResource;

/** Runs the backend stand-in around a test class (@ClassRule) or around each test (@Rule). */
public final class Backend extends ExternalResource {

	@Override
	protected void before() throws Exception {
		BackendServer.start();
	}

	@Override
	protected void after() {
		BackendServer.stop();
	}
}
