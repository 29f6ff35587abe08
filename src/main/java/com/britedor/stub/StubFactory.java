/*
 * Builds each StubApi with a fresh app id from a counter shared by the whole process.
 */
package com.britedor.stub;

/**
 * Makes the stubs. NativeLoader keys its listeners by app id, so each stub gets its own id.
 */
public class StubFactory
{
	private static int _lastAppID = 0;

	public static synchronized StubApi createStub()
	{
		// Pre-increment makes the first id 1, and ids are never reused within the process.
		return new StubApi(++_lastAppID);
	}
}
