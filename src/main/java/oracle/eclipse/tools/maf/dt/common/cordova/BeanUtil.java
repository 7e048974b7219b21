/*
 * Reflection helpers that read JavaBean properties from objects whose classes come from another
 * bundle. A caller first builds a map from property name to descriptor with
 * getPropertyDescriptors. It then passes that map to getProperty for each property it reads, so
 * one map serves every bean of the introspected class.
 */
package oracle.eclipse.tools.maf.dt.common.cordova;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.maf.dt.common.Activator;

class BeanUtil {
	/**
	 * Invokes the descriptor's read method on the bean and casts the result, unchecked, to the
	 * caller's type. A name absent from the map raises AssertionError, while reflection failures,
	 * including exceptions thrown by the getter, are logged and yield null.
	 */
	public static <T> T getProperty(Object bean, Map<String, PropertyDescriptor> propertyDescriptors,
			String propName) {
		PropertyDescriptor propertyDescriptor = propertyDescriptors.get(propName);
		if (propertyDescriptor == null) {
			throw new AssertionError();
		}

		Method readMethod = propertyDescriptor.getReadMethod();
		try {
			Object value = readMethod.invoke(bean);
			@SuppressWarnings("unchecked")
			T rv = (T) value;
			return rv;
		}
		catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			Activator.log(e);
			return null;
		}
	}

	public static Map<String, PropertyDescriptor> getPropertyDescriptors(
			Object bean) throws IntrospectionException {

		// If the bean has a public no-arg getPluginClass method, the class it returns is
		// introspected instead of the bean's own class. Otherwise, or when that call fails or
		// returns null, the bean's runtime class is used.
		Class<?> pluginClass = getPluginClass(bean);
		if (pluginClass == null) {
			pluginClass = bean.getClass();
		}
		BeanInfo info = Introspector.getBeanInfo(pluginClass);
		PropertyDescriptor[] descriptors = info.getPropertyDescriptors();

		if (descriptors != null) {
			return toMap(descriptors);
		}

		return null;
	}
	
	private static Class<?> getPluginClass(Object bean) {
		try {
			Method method = bean.getClass().getMethod("getPluginClass");
			return (Class<?>) method.invoke(bean);
		}
		catch(NoSuchMethodException nsme) {
			return null;
		}
		catch (SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			Activator.log(e);
			return null;
		}
	}
	

	/**
	 * Keys are the property names that getProperty looks up; a repeated name would keep the last
	 * descriptor.
	 */
	private static Map<String, PropertyDescriptor> toMap(PropertyDescriptor[] descriptors) {
		Map<String, PropertyDescriptor> map = new HashMap<>();
		for (PropertyDescriptor pd : descriptors) {
			map.put(pd.getName(), pd);
		}

		return map;
	}
}
