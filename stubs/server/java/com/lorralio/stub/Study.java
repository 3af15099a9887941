/*
 * Stand-in server answers for one area of the app (see StubServer).
 */
package com.lorralio.stub;

final class Study {

	static void register() {
	}
}
