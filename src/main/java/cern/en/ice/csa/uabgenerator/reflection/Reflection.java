package cern.en.ice.csa.uabgenerator.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles the creation of objects and the execution of methods using Java
 * reflexion.
 * 
 */
public final class Reflection {

    private static final Logger LOGGER = Logger.getLogger(Reflection.class.getName());

    private Reflection() {
    }

    /**
     * Creates an instance of className, using the constructor with one
     * parameter.
     * 
     * @param className
     *            is the name of the class to instantiate
     * @param parameterType
     *            is the class of the parameter of the constructor
     * @param param
     *            is the object to pass as a parameter on the constructor
     * @return an instantiation of className
     * @throws CreateInstanceException
     *             if the instance cannot be instantiated
     */
    public static Object createNewInstance(String className, Class<?> parameterType, Object param) throws CreateInstanceException {
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getConstructor(parameterType);

            return constructor.newInstance(param);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
                | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            String message = "The instance of the class : " + className + " could not be created.";
            LOGGER.log(Level.FINE, message, e);
            throw new CreateInstanceException(message);
        }
    }

    /**
     * Calls the static method method without parameters in className.
     * 
     * @param className
     * @param methodName
     * @return
     * @throws MethodCallException
     */
    public static Object callStaticMethod(String className, String methodName) throws MethodCallException {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName);

            return method.invoke(method);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            String message = "Exception calling the static method " + methodName + " in the class " + className;
            LOGGER.log(Level.FINE, message, e);
            throw new MethodCallException(message);
        }
    }

    /**
     * Calls the static method methodName in className, using the method with one
     * parameter.
     * 
     * @param className
     * @param methodName
     * @param param
     * @return
     * @throws MethodCallException
     */
    public static Object callStaticMethod(String className, String methodName, Class<?> parameterType, Object param) throws MethodCallException {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, parameterType);

            return method.invoke(method, param);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            String message = "Exception calling the static method " + methodName + " in the class " + className;
            LOGGER.log(Level.FINE, message, e);
            throw new MethodCallException(message);
        }
    }

    /**
     * Calls the static method methodName in className, using the method with several
     * parameters.
     * 
     * @param className
     * @param methodName
     * @param params
     * @return
     * @throws MethodCallException
     */
    public static Object callStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... params) throws MethodCallException {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, parameterTypes);

            return method.invoke(method, params);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            String message = "Exception calling the static method " + methodName + " in the class " + className;
            LOGGER.log(Level.FINE, message, e);
            throw new MethodCallException(message);
        }
    }

    /**
     * Calls the method methodName in instance, using the method with no
     * parameter.
     * 
     * @param instance
     * @param methodName
     * @return
     * @throws MethodCallException
     */
    public static Object callMethod(Object instance, String methodName) throws MethodCallException {
        try {
            Class<?> clazz = instance.getClass();
            Method method = clazz.getMethod(methodName);

            return method.invoke(instance);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            String message = "Exception calling the method " + methodName + " in the class " + instance.getClass().getName();
            LOGGER.log(Level.FINE, message, e);
            throw new MethodCallException(message);
        }
    }

    /**
     * Calls the method methodName in instance, using the method with one
     * parameter.
     * 
     * @param instance
     * @param methodName
     * @param param
     * @return
     * @throws MethodCallException
     */
    public static Object callMethod(Object instance, String methodName, Class<?> parameterType, Object param) throws MethodCallException {
        try {
            Class<?> clazz = instance.getClass();
            Method method = clazz.getMethod(methodName, parameterType);

            return method.invoke(instance, param);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            String message = "Exception calling the method " + methodName + " in the class " + instance.getClass().getName();
            LOGGER.log(Level.FINE, message, e);
            throw new MethodCallException(message);
        }
    }

    /**
     * Calls the method methodName in instance, using the method with several
     * parameters.
     * 
     * @param instance
     * @param methodName
     * @param param
     * @return
     * @throws MethodCallException
     */
    public static Object callMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object... params) throws MethodCallException {
        try {
            Class<?> clazz = instance.getClass();
            Method method = clazz.getMethod(methodName, parameterTypes);

            return method.invoke(instance, params);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            String message = "Exception calling the method " + methodName + " in the class " + instance.getClass().getName();
            LOGGER.log(Level.FINE, message, e);
            throw new MethodCallException(message);
        }
    }
}
