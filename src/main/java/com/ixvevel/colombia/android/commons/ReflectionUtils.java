package com.ixvevel.colombia.android.commons;

import android.support.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper to invoke methods with reflection.
 */
public final class ReflectionUtils {

    /**
     * Finds the target {@link Method} for a reflective invocation, searching
     * the class and its superclasses.
     *
     * @param clazz The target class
     * @param name The name of the method
     * @param paramTypes The method's parameter types
     * @return The method
     * @throws NoSuchMethodException if the requested method isn't available
     */
    public static Method findMethod(final Class<?> clazz, final String name,
                                    final Class<?>... paramTypes)
            throws NoSuchMethodException {
        // Walks up from clazz because getDeclaredMethod sees private members of one class only,
        // not inherited ones. Interfaces are never searched. A null clazz skips the loop and goes
        // straight to the throw.
        Class<?> targetClass = clazz;
        while (targetClass != null) {
            try {
                return targetClass.getDeclaredMethod(name, paramTypes);
            } catch (final NoSuchMethodException e) {
                targetClass = targetClass.getSuperclass();
            }
        }
        // Reached once getSuperclass returns null past Object with no match. The exception carries
        // no method name.
        throw new NoSuchMethodException();
    }

    /**
     * Helper class to make the reflective invocation of methods easier.
     */
    public static final class MethodInvoker {
        private final String methodName;
        private boolean accessible;
        private boolean isStatic;
        private List<Class<?>> paramTypes;
        private Class<?> targetClass;
        private List<Object> args;
        private final Object target;

        /**
         * Initializes a new {@link MethodInvoker} for an object.
         *
         * @param object the object to invoke the method on
         * @param name the name of the method to invoke
         */
        public MethodInvoker(final Object object, final String name) {
            this.target = object;
            this.methodName = name;
            this.paramTypes = new ArrayList<Class<?>>();
            this.args = new ArrayList<Object>();
            // With a null object the class stays null, so invoke fails with NoSuchMethodException
            // unless setStaticClass supplies a class.
            this.targetClass = (object != null) ? object.getClass() : null;
        }

        /**
         * Adds an argument to the list of arguments to be passed to
         * the method.
         *
         * @param paramType the parameter's type
         * @param arg the argument
         * @return this {@link MethodInvoker}, for method chaining
         */
        private <T> MethodInvoker addArgument(final Class<T> paramType, final T arg) {
            // Both lists grow together, so index i in each describes the same argument. Lookup
            // uses the declared paramType, not the runtime class of arg, so a null arg still
            // resolves.
            this.paramTypes.add(paramType);
            this.args.add(arg);
            return this;
        }

        /**
         * Marks the {@link Method} as accessible.
         *
         * @return this {@link MethodInvoker}, for method chaining
         */
        private MethodInvoker makeAccessible() {
            this.accessible = true;
            return this;
        }

        /**
         * Marks the {@link Method} as a static member of the given class.
         *
         * @return this {@link MethodInvoker}, for method chaining
         */
        private MethodInvoker setStaticClass(final Class<?> targetClass) {
            this.isStatic = true;
            this.targetClass = targetClass;
            return this;
        }

        /**
         * Invokes the method.
         *
         * @return the return value
         * @throws Exception if the lookup or the invocation fails
         */
        public final Object invoke() throws Exception {
            final Method method;
            // Parameter types must match exactly; passing a subtype as paramType finds no method.
            method = findMethod(targetClass, methodName, paramTypes.toArray(new Class<?>[paramTypes
                    .size()]));
            // Needed for private or protected methods, which otherwise make invoke throw
            // IllegalAccessException.
            if (accessible) {
                method.setAccessible(true);
            }
            // A static call gets a null receiver, and target is ignored.
            return (isStatic) ? method.invoke(null, args.toArray())
                    : method.invoke(target, args.toArray());

        }
    }

    /**
     * Checks if a class with the given name can be loaded.
     */
    private static boolean isClassAvailable(final String clazz) {
        boolean isAvailable;
        try {
            // forName also initializes the class, so its static initializers run as part of the
            // check. Errors other than ClassNotFoundException propagate.
            Class.forName(clazz);
            isAvailable = true;
        } catch (final ClassNotFoundException ignored) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Creates an instance of the named class through its no-argument constructor.
     */
    private static <T> T createInstance(final String className,
                                        @NonNull final Class<? extends T> classType)
            throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException, InstantiationException,
            NullPointerException {
        // A null className returns null instead of throwing.
        T retObj = null;
        if (className != null) {
            final Class<?> clazz;
            clazz = Class.forName(className);
            // Throws ClassCastException before any constructor runs if the class is not a subtype
            // of classType.
            final Class<? extends T> subclass = clazz.asSubclass(classType);
            final Constructor<? extends T> ctor;
            // A null parameter array selects the no-argument constructor. setAccessible lets it be
            // private.
            ctor = subclass.getDeclaredConstructor((Class<?>[])null);
            ctor.setAccessible(true);
            retObj = ctor.newInstance();
        }
        return retObj;
    }

}
