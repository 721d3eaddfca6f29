package apps.utility;

import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public class AppsReflectionUtil {

	/**
	 * Finds the named method on the object's class or one of its superclasses, made accessible.
	 */
	public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
		// Each class is searched in turn because getDeclaredMethod sees only that class's own
		// methods, private ones included. The parameter types must match exactly.
		for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// try the superclass
			}
		}
		// Returns null when no class in the chain declares the method.
		return null;
	}
}
