/*
 * Runs one plugin through the UAB core entirely by reflection, so core classes are resolved only
 * at run time. The static execute method builds a private instance and drives the core in a fixed
 * order: optional Spring context, core manager lookup, arguments, initialize, plug, start, then
 * the plugin's exit status. Log handlers are attached to the core logger only around start, and
 * any reflective failure becomes a false result.
 */
package cern.en.ice.csa.uabgenerator.common;

import cern.en.ice.csa.uabgenerator.reflection.MethodCallException;
import cern.en.ice.csa.uabgenerator.reflection.Reflection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class CoreManagerAdapter. Uses reflection to call dynamically the UAB methods.
 */
public final class CoreManagerAdapter {

	private static final String CORE_MANAGER_CLASS_NAME = "research.ch.cern.unicos.core.CoreManager";

	private Object coreManager;

	private final String pluginId;

	private final String[] args;

	private final Handler[] handlers;

	private static final Logger LOGGER = Logger.getLogger(CoreManagerAdapter.class.getName());

	/**
	 * Both arrays are cloned so later changes by the caller to the arrays do not affect this run.
	 */
	private CoreManagerAdapter(String pluginId, String[] args, Handler[] handlers) {
		this.pluginId = pluginId;
		this.args = args.clone();
		this.handlers = handlers.clone();
	}

	/**
	 * Calls the UAB core and executes the provided plugin.
	 *
	 * @param pluginId
	 *            the id of the plug-in to execute
	 * @param args
	 *            the core command line arguments
	 * @param handlers
	 *            the logging handlers
	 * @return true if the execution was successful
	 */
	public static boolean execute(String pluginId, String[] args, Handler... handlers) {

		CoreManagerAdapter coreAdapter = new CoreManagerAdapter(pluginId, args, handlers);

		try {
			// Create the Spring context
			coreAdapter.loadSpringContext(args);
			// Must be set after the context attempt and before any callCoreMethod call, since that
			// method dereferences this field.
			coreAdapter.coreManager = coreAdapter.getCoreManager();
			coreAdapter.setArguments();
			coreAdapter.callCoreMethod("initialize");
			coreAdapter.callCoreMethod("plug");
			coreAdapter.addHandlers();
			try {
				coreAdapter.callCoreMethod("start");
			} finally {
				// Runs even when start throws, so file handlers are closed and no handler stays
				// attached to the core logger.
				coreAdapter.removeHandlers();
			}
			return coreAdapter.getExitStatus();

		} catch (MethodCallException | NoSuchMethodException | InvocationTargetException | IllegalAccessException
				| NoSuchFieldException e) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.log(Level.SEVERE, "Exception in call to UAB Core: " + e.getMessage(), e);
			}
			// Every listed failure, including an exception raised inside a core method and wrapped
			// as InvocationTargetException, ends here as false.
			return false;
		}
	}

	/**
	 * Asks plugin management for this plugin's status object and compares it with the public
	 * static SUCCESS field of that object's own class, so no core type is needed at compile time.
	 */
	private boolean getExitStatus()
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, MethodCallException, NoSuchFieldException {
		Object pluginsManagement = this.callCoreMethod("getIPluginsManagement");

		Object exitStatus = Reflection.callMethod(pluginsManagement, "getExitStatus", String.class, this.pluginId);

		Class exitStatusClass = exitStatus.getClass();
		Field exitStatusSucceedField = exitStatusClass.getField("SUCCESS");
		Object exitStatusSucceed = exitStatusSucceedField.get(null);

		return exitStatus.equals(exitStatusSucceed);
	}

	/**
	 * Failure is only logged at FINE, so a core lacking this initializer still proceeds;
	 * getContext receives null for its String parameter.
	 */
	private void loadSpringContext(String... args) {
		try {
			Reflection.callStaticMethod("research.ch.cern.unicos.ApplicationInitializer", "getContext",
					new Class[] { String.class, String[].class }, null, args);
		} catch (MethodCallException e) {
			LOGGER.log(Level.FINE, "The ApplicationInitializer class does not exist in the core", e);
		}
	}

	private Object getCoreManager() throws MethodCallException {
		return Reflection.callStaticMethod(CORE_MANAGER_CLASS_NAME, "getCoreManager");
	}

	private void setArguments() throws MethodCallException {
		// The array is wrapped in an Object array so it reaches setArguments as one String[]
		// argument.
		Reflection.callMethod(coreManager, "setArguments", new Class[] { String[].class }, new Object[] { this.args });
	}

	private void addHandlers() {
		Logger uabLogger = getUabLogger();
		if (uabLogger == null || this.handlers == null) {
			return;
		}
		for (Handler handler : this.handlers) {
			if (handler != null) {
				uabLogger.addHandler(handler);
			}
		}
	}

	/**
	 * Each handler is flushed so buffered records are written; only FileHandler instances are
	 * closed, releasing their files, before detaching.
	 */
	private void removeHandlers() {
		if (this.handlers == null) {
			return;
		}
		for (Handler handler : this.handlers) {
			if (handler != null) {
				handler.flush();
				if (handler instanceof FileHandler) {
					handler.close();
				}
				Logger uabLogger = getUabLogger();
				if (uabLogger != null) {
					uabLogger.removeHandler(handler);
				}
			}
		}
	}

	/**
	 * Returns null instead of throwing, which callers treat as no logger available.
	 */
	private Logger getUabLogger() {
		String uabLoggerClass = "research.ch.cern.unicos.userreport.UABLogger";
		final String uabLoggerName = "UABLogger";

		try {
			return (Logger) Reflection.callStaticMethod(uabLoggerClass, "getLogger", String.class, uabLoggerName);
		} catch (MethodCallException e) {
			LOGGER.log(Level.INFO, "Exception while getting the UAB logger. The application errors will not be displayed.", e);
			return null;
		}
	}

	/**
	 * Only public no-argument methods are found; exceptions from the core arrive wrapped in
	 * InvocationTargetException.
	 */
	private Object callCoreMethod(String methodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method method = coreManager.getClass().getMethod(methodName);
		return method.invoke(coreManager);
	}
}
