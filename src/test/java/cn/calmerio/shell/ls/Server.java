package cn.calmerio.shell.ls;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches the server stand-in (stubs/server) through the system class loader, so that one server on
 * 127.0.0.1:80 serves every Robolectric sandbox of the run.
 */
public final class Server {
	private Server() {
	}

	public static Object call(String method, Object... args) {
		try {
			Class<?> c = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
			for (Method m : c.getMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					return m.invoke(null, args);
				}
			}
			throw new IllegalArgumentException(method);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The server's data lock: while a test holds it, each request waits for its reply. */
	public static Object lock() {
		try {
			Field f = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader()).getDeclaredField("LOCK");
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the server once, on port 80, and puts its data back to the seed. */
	public static void reset() {
		call("start", 80);
		call("reset");
	}
}
