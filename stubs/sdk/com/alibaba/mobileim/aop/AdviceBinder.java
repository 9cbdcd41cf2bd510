// Stand-in for the IM SDK's advice binder, written from its callers in this project. The app binds a
// class to a customisation point; each screen of the stand-in makes a new object of it (through its
// (Pointcut) constructor) when it opens, or of the hooks' base class when none is bound.
package com.alibaba.mobileim.aop;

import java.util.HashMap;
import java.util.Map;

public class AdviceBinder {

	private static final Map<PointCutEnum, Class<?>> bound = new HashMap<PointCutEnum, Class<?>>();

	public static synchronized void bindCustomAdvice(PointCutEnum point, Class<?> adviceClass) {
		bound.put(point, adviceClass);
	}

	/** A new advice for the point: of the bound class if it extends base, else of base. */
	public static <T> T newAdvice(PointCutEnum point, Class<T> base) {
		Class<?> cls;
		synchronized (AdviceBinder.class) {
			cls = bound.get(point);
		}
		if (cls == null || !base.isAssignableFrom(cls)) {
			cls = base;
		}
		try {
			return base.cast(cls.getConstructor(Pointcut.class).newInstance(new Pointcut()));
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
