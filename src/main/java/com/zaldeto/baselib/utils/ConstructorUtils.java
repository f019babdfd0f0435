package com.zaldeto.baselib.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

public class ConstructorUtils {

    /**
     * An empty class array.
     */
    private static final Class[] EMPTY_TYPES = new Class[0];

    /**
     * An empty object array. Used in place of a null parameter array.
     */
    private static final Object[] EMPTY_ARGS = new Object[0];

    public static Object newInstance(Class clazz, Object params)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        return newInstance(clazz, toArgs(params));
    }

    /**
     * Convenience method returning a new instance of the specified class name.
     *
     * @param clazz  Class.
     * @param params Parameters to pass to the constructor.
     * @return A new instance.
     * @throws NoSuchMethodException     Thrown if an appropriate constructor does not exist.
     * @throws IllegalAccessException    Thrown if the constructor cannot be accessed.
     * @throws InvocationTargetException Thrown if the constructor itself throws an exception.
     * @throws InstantiationException    Thrown if the object cannot be instantiated, perhaps because it
     *                                   is abstract.
     */
    public static Object newInstance(Class clazz, Object[] params)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        if (params == null) {
            params = EMPTY_ARGS;
        }
        int arguments = params.length;
        Class<?>[] paramTypes = new Class[arguments];
        for (int i = 0; i < arguments; ++i) {
            paramTypes[i] = params[i].getClass();
        }
        return newInstance(clazz, params, paramTypes);
    }

    /**
     * Convenience method returning a new instance of the specified class name.
     *
     * @param clazz      Class.
     * @param params     Parameters to pass to the constructor.
     * @param paramTypes Parameter types for the constructor to be invoked.
     * @return A new instance.
     * @throws NoSuchMethodException     Thrown if an appropriate constructor does not exist.
     * @throws IllegalAccessException    Thrown if the constructor cannot be accessed.
     * @throws InvocationTargetException Thrown if the constructor itself throws an exception.
     * @throws InstantiationException    Thrown if the object cannot be instantiated, perhaps because it
     *                                   is abstract.
     */
    public static Object newInstance(Class clazz, Object[] params,
                                     Class[] paramTypes) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException,
            InstantiationException {
        if (paramTypes == null) {
            paramTypes = EMPTY_TYPES;
        }
        if (params == null) {
            params = EMPTY_ARGS;
        }

        Constructor ctor = findAccessibleConstructor(clazz, paramTypes);
        if (ctor == null) {
            throw new NoSuchMethodException("No such accessible constructor on object: " +
                    clazz.getName());
        }
        return ctor.newInstance(params);
    }

    /**
     * Returns a new instance of the specified class using a public constructor.
     *
     * @param clazz  Class to instantiate.
     * @param params Parameters to pass to the constructor.
     * @return A new instance.
     * @throws NoSuchMethodException     Thrown if an appropriate constructor does not exist.
     * @throws IllegalAccessException    Thrown if the constructor cannot be accessed.
     * @throws InvocationTargetException Thrown if the constructor itself throws an exception.
     * @throws InstantiationException    Thrown if the object cannot be instantiated, perhaps because it
     *                                   is abstract.
     */
    public static Object newPublicInstance(Class clazz, Object params)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        return newPublicInstance(clazz, toArgs(params));
    }

    /**
     * Returns a new instance of the specified class using a public constructor.
     *
     * @param clazz  Class to instantiate.
     * @param params Parameters to pass to the constructor.
     * @return A new instance.
     * @throws NoSuchMethodException     Thrown if an appropriate constructor does not exist.
     * @throws IllegalAccessException    Thrown if the constructor cannot be accessed.
     * @throws InvocationTargetException Thrown if the constructor itself throws an exception.
     * @throws InstantiationException    Thrown if the object cannot be instantiated, perhaps because it
     *                                   is abstract.
     */
    public static Object newPublicInstance(Class clazz, Object[] params)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        if (params == null)
            params = EMPTY_ARGS;
        int arguments = params.length;
        Class<?>[] paramTypes = new Class[arguments];
        for (int i = 0; i < arguments; ++i) {
            paramTypes[i] = params[i].getClass();
        }
        return newPublicInstance(clazz, params, paramTypes);
    }

    /**
     * Returns a new instance of the specified class using a public constructor.
     *
     * @param clazz      Class to instantiate.
     * @param params     Parameters to pass to the constructor.
     * @param paramTypes Parameter types for the constructor to be invoked.
     * @return A new instance.
     * @throws NoSuchMethodException     Thrown if an appropriate constructor does not exist.
     * @throws IllegalAccessException    Thrown if the constructor cannot be accessed.
     * @throws InvocationTargetException Thrown if the constructor itself throws an exception.
     * @throws InstantiationException    Thrown if the object cannot be instantiated, perhaps because it
     *                                   is abstract.
     */
    public static Object newPublicInstance(Class clazz, Object[] params,
                                           Class[] paramTypes) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException,
            InstantiationException {
        if (params == null)
            params = EMPTY_ARGS;
        if (paramTypes == null)
            paramTypes = EMPTY_TYPES;

        Constructor ctor = getPublicConstructor(clazz, paramTypes);
        if (ctor == null) {
            throw new NoSuchMethodException("No such accessible constructor on object: " +
                    clazz.getName());
        }
        return ctor.newInstance(params);
    }

    /**
     * Return a public constructor for the given parameter.
     *
     * @param clazz         The class.
     * @param parameterType The parameter.
     * @return The constructor, null if not found.
     */
    public static Constructor getPublicConstructor(Class clazz, Class parameterType) {
        return getPublicConstructor(clazz, new Class[]{parameterType});
    }

    /**
     * Return a public constructor for the given parameters.
     *
     * @param clazz          The class.
     * @param parameterTypes The parameters.
     * @return The constructor, null if not found.
     */
    public static Constructor getPublicConstructor(Class clazz, Class[] parameterTypes) {
        try {
            return filterPublic(clazz.getConstructor(parameterTypes));
        } catch (NoSuchMethodException nsme) {
            return null;
        }
    }

    /**
     * Returns the given constructor only if both it and its declaring class are public.
     *
     * @param constructor the constructor to check
     * @return the constructor if it is public, otherwise null
     */
    public static Constructor filterPublic(Constructor constructor) {
        if (constructor == null) {
            return null;
        }
        if (!Modifier.isPublic(constructor.getModifiers())) {
            return null;
        }
        if (!Modifier.isPublic(constructor.getDeclaringClass().getModifiers())) {
            return null;
        }
        return constructor;
    }

    private static Object[] toArgs(Object params) {
        Object[] ret = null;
        if (params != null) {
            ret = new Object[]{
                    params
            };
        }
        return ret;
    }

    private static Constructor findAccessibleConstructor(Class clazz,
                                                         Class paramTypes[]) {
        Constructor retval = null;
        //first, try to get the constructor normally
        try {
            retval = clazz.getConstructor(paramTypes);
            try {
                retval.setAccessible(true);
            } catch (java.lang.SecurityException e) {
                //do nothing
            }
            return retval;
        } catch (NoSuchMethodException e) {
            //Find an accessible constructor with compatible parameters...
            int p = paramTypes.length;

            Constructor candidates[] = clazz.getConstructors();
            for (int i = 0, size = candidates.length; i < size; i++) {
                //compare parameters
                Class methodsParams[] = candidates[i].getParameterTypes();

                int from;
                if (methodsParams.length == p) {
                    //get ready to try
                    from = 0;
                } else {
                    //no match
                    continue;
                }

                //compare the parameters
                boolean matches = true;
                for (int params = from; params < p; params++) {
                    matches = ClassMatcher.matches(methodsParams[params], paramTypes[params]);
                    if (!matches) {
                        break;
                    }
                }
                //bail on match
                if (matches) {
                    retval = filterPublic(candidates[i]);
                    if (retval != null) {
                        try {
                            retval.setAccessible(true);
                        } catch (java.lang.SecurityException ex) {
                            // ignore
                        }
                        break;
                    }
                }
            }
        }
        return retval;
    }
}
