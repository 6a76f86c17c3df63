package quararix.scheduletask.routine.impl;

import java.util.HashMap;
import java.util.Map;

import quararix.scheduletask.routine.IRoutine;

/** Stand-in for the platform: routines registered by name, created from their class names. */
public class RoutineRegistry {

	private static final RoutineRegistry instance = new RoutineRegistry();

	private final Map<String, String> classNames = new HashMap<String, String>();

	public static RoutineRegistry getInstance() {
		return instance;
	}

	public synchronized void registerRoutine(String name, String className) {
		classNames.put(name, className);
	}

	/** A new instance of the routine registered under the name, or null where none is. */
	@SuppressWarnings("unchecked")
	public synchronized <I, O> IRoutine<I, O> getRoutine(String name) throws ReflectiveOperationException {
		String className = classNames.get(name);
		return className == null ? null : (IRoutine<I, O>) Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
