package com.alibaba.wireless.security.framework.support;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * A step-forward to reflection which makes common use-cases easier to handle. With the types of {@link Class}
 * and {@link Object} wrappered by this class, it is easy to call methods or change properties.
 *
 *
 */
public final class Reflect {

    /**
     * The wrapped object
     */
    private final Object target;
    /**
     * Whether this reflection object accesses / invokes static members and methods
     */
    private final boolean isStaticAccess;

    /**
     * Define default constructor.
     */
    private Reflect(Object target) {
        this.target = target;
        this.isStaticAccess = false;
    }

    /**
     * Define wrap function. Wrap an object, which regularly has public members
     *
     * @param object 需要包装的对象
     */
    public static Reflect wrap(Object object) {
        // Wraps the object even if it is null.
        return new Reflect(object);
    }

    /**
     * Invoke a method and wrap its result, or the target itself for void methods.
     * @param  result the method to invoke
     * @param  target
     * @param  args
     * @return
     * @throws ReflectException
     */
    private static Reflect invokeMethod(Method result, Object target, Object... args) throws ReflectException {
        // Void methods return the wrapped target so calls can be chained. Any failure becomes a
        // ReflectException, including an exception thrown by the invoked method.
        try {
            makeAccessible(result);
            if (result.getReturnType() == void.class) {
                result.invoke(target, args);
                return Reflect.wrap(target);
            }
            else {
                return Reflect.wrap(result.invoke(target, args));
            }
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Get the POJO type to which this call is applicable
     * @return
     */
    private Class<?> getType() {
        // Members are looked up on the runtime class of the target unless access is static.
        if (isStaticAccess) {
            return (Class<?>) target;
        }
        else {
            return target.getClass();
        }
    }

    /**
     * Immutation method
     * Return the boxing type of a given type.
     *
     * If the argument <tt>primitiveType</tt> is not primitive, then it is returned as is.
     *
     * @param   primitiveType The primitive type or any other type
     * @return  Return    the boxing type of a primitive class or the argument itself
     */
    private static Class<?> boxType(Class<?> primitiveType) {
        // Lets isSimilarMethod match primitive parameters against boxed argument classes, e.g. an
        // int parameter accepts an Integer argument.
        if (primitiveType == null) {
            return null;
        }
        if (primitiveType.isPrimitive()) {
            if (boolean.class == primitiveType) {
                return Boolean.class;
            } else if (int.class == primitiveType) {
                return Integer.class;
            } else if (long.class == primitiveType) {
                return Long.class;
            } else if (short.class == primitiveType) {
                return Short.class;
            } else if (byte.class == primitiveType) {
                return Byte.class;
            } else if (double.class == primitiveType) {
                return Double.class;
            } else if (float.class == primitiveType) {
                return Float.class;
            } else if (char.class == primitiveType) {
                return Character.class;
            } else if (void.class == primitiveType) {
                return Void.class;
            }
        }
        return primitiveType;
    }

    /**
     * Make the given object accessible, unless it is a public member of a public class.
     *
     * @param object
     *            The accessible object
     * @return The accessible argument
     */
    private static <T extends AccessibleObject> T makeAccessible(T object) {
        // Public members of public classes need no setAccessible call. Everything else is forced
        // accessible.
        if (object == null) {
            return null;
        }
        if (object instanceof Member) {
            Member member = (Member) object;
            if (Modifier.isPublic(member.getModifiers()) &&
                    Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
                return object;
            }
        }
        if (object.isAccessible() == false) {
            object.setAccessible(true);
        }
        return object;
    }

    /**
     * Get a matching method from the wrapped type
     * @param name method name
     * @param paramTypes 参数的类型表
     * @return
     * @throws NoSuchMethodException
     */
    private Method findMethod(String name, Class<?>[] paramTypes) throws NoSuchMethodException {
        // getMethod finds public methods, including inherited ones. The fallback walks the
        // declared methods up the superclass chain to reach non-public ones. Parameter types must
        // match exactly, so an Integer argument does not match an int parameter here.
        Class<?> type = getType();
        try {
            return type.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            do {
                try {
                    return type.getDeclaredMethod(name, paramTypes);
                } catch (NoSuchMethodException ex) {
                    type = type.getSuperclass();
                }
            } while (type != null);
        }
        throw new NoSuchMethodException();
    }

    /**
     * Check whether a method matches the given name and argument types.
     *
     * @param method 被判定的方法
     * @param name method name
     * @param types argument types
     * @return
     */
    private static boolean isSimilarMethod(Method method, String name, Class<?>[] types) {
        // Check method name
        if (method.getName().equals(name)) {
            // Check param length
            Class<?> params[] = method.getParameterTypes();
            if (params.length == types.length) {
                // Check param type
                for (int i = 0; i < types.length; i++) {
                    // NullMarker stands for a null argument and accepts any parameter. For a
                    // primitive parameter the later invoke fails. Widening is not recognised: an
                    // Integer argument does not match a long parameter.
                    if (types[i] != NullMarker.class && !boxType(params[i]).isAssignableFrom(boxType(types[i]))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    private Reflect getFieldValue(String name) throws ReflectException {
        try {
            // For a static field the target is ignored by Field.get.
            return wrap(findField(name).get(target));
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Public fields, including inherited ones, come first, then declared fields up the
     * superclasses. When nothing matches, the first NoSuchFieldException becomes the cause.
     */
    private Field findField(String name) throws ReflectException {
        Class<?> type = getType();
        // Try for a public field first
        try {
            return makeAccessible(type.getField(name));
        } catch (NoSuchFieldException e) {
            do {
                // Try for a non-public field
                try {
                    return makeAccessible(type.getDeclaredField(name));
                } catch (NoSuchFieldException ex) {
                    type = type.getSuperclass();
                }
            } while (type != null);
            throw new ReflectException(e);
        }
    }

    /**
     * Marker type for <code>null</code> parameter values.
     */
    private static class NullMarker {
    }

    /**
     * A Reflect value is unwrapped to its target before assignment. Returns this wrapper for
     * chaining.
     */
    public final Reflect setField(String name, Object value) throws ReflectException {
        try {
            Field field = findField(name);
            // Set value to field
            field.set(target, value instanceof Reflect ? ((Reflect) value).target : value);
            // Return this wrapper
            return this;
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public final Reflect call(String name, Object... args) throws ReflectException {
        Class<?>[] types;
        // A null args array means a call with no arguments.
        if (args == null) {
            types = new Class[0];
        } else {
            types = new Class[args.length];
            // Get meta data of parameter objects
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                // A null argument is typed as NullMarker, which never matches exactly, so such
                // calls always go through the similar-method search.
                types[i] = arg == null? NullMarker.class : arg.getClass();
            }
        }

        // Try an exact match first
        try {
            Method method = findMethod(name, types);
            return invokeMethod(method, target, args);
        } catch (NoSuchMethodException e) {
            // No exact match; look for a method whose parameters accept the arguments,
            // allowing boxing conversions and null values
            try {
                Class<?> type = getType();
                // The first similar method wins. getMethods has no defined order, so overloads
                // that accept the same arguments may resolve either way.
                for (Method method : type.getMethods()) {
                    if (isSimilarMethod(method, name, types)) {
                        return invokeMethod(method, target, args);
                    }
                }
                // Then the declared methods of the type and its superclasses
                do {
                    for (Method method : type.getDeclaredMethods()) {
                        if (isSimilarMethod(method, name, types)) {
                            return invokeMethod(method, target, args);
                        }
                    }
                    type = type.getSuperclass();
                } while (type != null);
                throw new NoSuchMethodException("No similar method " + name
                        + " with params " + Arrays.toString(types) + " could be found on type " + getType() + ".");
            } catch (NoSuchMethodException ex) {
                throw new ReflectException(ex);
            }
        }
    }
    
    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment.
     */
    public final <T> T get2(String name) throws ReflectException {
        return (T) getFieldValue(name).target;
    }

    /**
     * Equality and hashing delegate to the wrapped object, so wrappers of equal targets are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Reflect) {
            return target.equals(((Reflect)obj).target);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return target.hashCode();
    }

    @Override
    public final String toString() {
        return target.toString();
    }

}
