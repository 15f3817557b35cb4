// Stand-in for the cocos2d-x engine's Lua bridge (the engine and the Lua scripts are not part of this
// project): callLuaFunctionWithString prints what would be handed to the Lua function and keeps the message,
// so the start example and the tests can read what reached Lua.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	private static final List<String> messages = new ArrayList<String>();

	/** Returns 0: there is no Lua function here to give a value back. */
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("lua[" + luaFunctionId + "] " + value);
		synchronized (messages) {
			messages.add(value);
		}
		return 0;
	}

	/** The messages handed to Lua so far, oldest first. */
	public static List<String> messages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	public static void clear() {
		synchronized (messages) {
			messages.clear();
		}
	}
}
