package cern.en.ice.csa.uabgenerator.UABGenerator;

import cern.en.ice.csa.uabgenerator.UABGenerator.common.XMLConfigMapperAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * The UABGenerateMojo class is the main Maven class for the UAB Generator plug-in and provides mojo goal for
 * a UAB generation from a given UnicosApplication.xml file.
 *
 */
@SuppressWarnings("deprecation")
public class UABGenerateMojo
	extends AbstractMojo
{
	
	protected Log log = getLog();
  
  /**
   * The UnicosApplication.xml's.
   * 
   */
  protected List<File> configs;
  
  /**
   * The working config
   * (the config that is currently being processed)
   * 
   */
  protected File workingConfig;
    
  /**
   * The project base directory
   *
   */
  protected File basedir;
    
  /** 
   * Fail on an error occurred while running UAB generator
   * (default is <code>false</code>).
   */
  protected boolean failOnError;
  
  /**
   * The location of the UAB installation root directory.
   */
  protected File uabHome;
  
  /**
   * Parameters to be passed to the VM.
   */
  protected List<VmParam> vmParams;
  
  /**
   * Parameters for the applicationData section.
   */
  protected List<AppDataParameter> appDataParameters;
  
  /**
   * The target directory
   */
  private File targetDir;
  
  /**
   * Log directory parameter
   */
  private String logDir;
  
  /**
   * Java home directory
   */
  protected String javaHome;
  
  /**
   * Contains a list of plugins to be invoked with UAB Generator
   */
  private List<Plugin> plugins;
    
  /**
   * Copy the UABs to target dir or not
   */
  protected boolean copyToTarget;
  
  /**
   * Display UAB generation errors
   */
  protected boolean showGenerationErrors;
  
  /**
   * Skip the execution
   */
  protected boolean skip;
  
  /**
   * Create the log file or not
   */
  protected boolean createLogFile;
  
  /**
   * The log file
   */
  protected File logFile;
  
  /**
   * The file writer for the log file
   */
  private FileWriter logFileWriter;
  
  /**
   * No GUI
   */
  protected final String[] args = {"-nogui"};
  
  /**
   * The final parameters list
   */
  private String[] finalArgs;
  
  /**
   * The registry location
   */
  protected String registryLocation;
  
  /**
   * Run the current plugin given as parameter
   * @param plugin the full package name of the plug-in
   * 
   * @throws MojoFailureException 
   */
  @SuppressWarnings("unchecked")
  protected void generate(String plugin, String pluginId) throws MojoFailureException {
    // System properties are how the UAB core finds the plugin, config and registry; they stay set
    // for later plugins in the same JVM.
    System.setProperty("plugin", plugin);
    System.setProperty("config", workingConfig.getAbsolutePath());
    
    if (vmParams != null) {
      for (VmParam param : vmParams) {
        System.setProperty(param.key, param.value);
      }
    }
    
    debug("-Dplugin=" + System.getProperty("plugin"));
    debug("-Dconfig=" + System.getProperty("config"));
    debug("-DregistryLocation=" + System.getProperty("registryLocation"));
    String argsString = "";
    for (String arg : finalArgs) {
    	argsString += (arg+" ");
    }
    debug("Args: "+ argsString);
    
    try {
    	// The UAB core is accessed through reflection
    	Class<?> coreManagerClass = Class.forName("research.ch.cern.unicos.core.CoreManager");
    	Method getCoreManagerMethod = coreManagerClass.getMethod("getCoreManager");
      

      // getCoreManager is static, so the target is null.
      Object coreManagerInstance = getCoreManagerMethod.invoke(null);
      
      Method setArgumentsMethod = coreManagerClass.getMethod("setArguments", String[].class);
      // Wrapped in Object[] so the String[] is passed as one argument, not spread as varargs.
      setArgumentsMethod.invoke(coreManagerInstance, new Object[]{finalArgs});
      
      Method initializeMethod = coreManagerClass.getMethod("initialize");
      if (initializeMethod != null) {
        initializeMethod.invoke(coreManagerInstance);
      }
      
      Method plugMethod = coreManagerClass.getMethod("plug");
      if (plugMethod != null) {
        plugMethod.invoke(coreManagerInstance);
      }
      
      Method startMethod = coreManagerClass.getMethod("start");
      if (startMethod != null) {
        startMethod.invoke(coreManagerInstance);
      }
      
      Method getIPluginsManagementMethod = coreManagerClass.getMethod("getIPluginsManagement");
      
      // Also invoked as a static method.
      Object iPluginsManagement = getIPluginsManagementMethod.invoke(null);
      
      Method getExitStatusMethod = iPluginsManagement.getClass().getMethod("getExitStatus", String.class);
      Object exitStatus = getExitStatusMethod.invoke(iPluginsManagement, pluginId);
      Class<?> exitStatusClass = exitStatus.getClass();
      Field exitStatusSucceedField = exitStatusClass.getField("SUCCESS");
      Object exitStatusSucceed = exitStatusSucceedField.get(null);
      
      boolean errorsOccurred = errorsOccurred(pluginId);
      
      // A FAILURE status throws only when failOnError is set; logged severe errors or a missing log
      // with SUCCESS status always throw.
      if (exitStatus.equals(exitStatusSucceed) == false) {
    	  appendToLogFile("\r\nThe exit status of the plug-in " + plugin + " is FAILURE.\r\n\r\n");
        if (failOnError) {
          throw new MojoFailureException("Plugin: " + pluginId + " did not finish succesfully");
        } else {
          log.error("Plugin: " + pluginId + " did not finish succesfully");
          return;
        }
      } else {      
        if (errorsOccurred) {
        	appendToLogFile("\r\nThe exit status of the plug-in " + plugin + " is FAILURE.\r\n\r\n");
          throw new MojoFailureException("Plugin: " + pluginId + " did not finish succesfully.");
        } else {
        	appendToLogFile("\r\nThe exit status of the plug-in " + plugin + " is SUCCESS.\r\n\r\n");
            log.info(pluginId + " succesfully finished!");
        }
      }
    } 
    catch (Exception e) {
      e.printStackTrace();
      throw new MojoFailureException("Plugin: " + pluginId + " could not be run. Exception " + 
    		  e.getClass().getName() + ": " + e.getMessage());
    }
    
    log.info("The execution of plugin: " + pluginId + " was successful.");
  }
  
  /**
   * Change the config file in the configuration path
   * with the parameters provided in the pom
   * 
   * @throws MojoFailureException
   */
  @SuppressWarnings("unchecked")
  protected void changeConfig(List<? extends Parameter> parameters, String basePath) throws MojoFailureException {
    
	  Resource coreConfigPath = null;

	 DefaultResourceLoader loader = new DefaultResourceLoader();
     if (workingConfig.exists()) {
         coreConfigPath = new FileSystemResource(workingConfig.getAbsolutePath());
     } 
     else {
         // A path that does not exist on disk is handed to the resource loader, which may resolve
         // it from the classpath.
         coreConfigPath = loader.getResource(workingConfig.getAbsolutePath());
     }
    
    try {
      XMLConfigMapperAdapter theXMLConfig = XMLConfigMapperAdapter.getXMLConfig(coreConfigPath);
      
      changeParametersValues(theXMLConfig, parameters, basePath);
      theXMLConfig.saveXML();
    } 
    catch (Exception e) {
      throw new MojoFailureException("Could not change UnicosApplication parameters: " + e.getMessage());
    }
  }
  
  /**
   * Modifies the values of the parameters in the Maven configuration 
   * that are also represented in the UnicosApplication.xml
   * 
   * @param theXMLConfig - the UnicosApplication
   * @param parametersList - the parameters provided in the Maven configuration
   * @param path - the path of the parameters in the Maven configuration
   * @throws IllegalArgumentException 
   * @throws IllegalAccessException 
   * @throws InvocationTargetException 
   * @throws ClassNotFoundException 
   */
  @SuppressWarnings({ "unchecked", "unused" })
  private void changeParametersValues(XMLConfigMapperAdapter theXMLConfig, List<? extends Parameter> parametersList, String path) 
		  throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, ClassNotFoundException{
	    if(parametersList == null || parametersList.size()==0) return;
	    for (Parameter parameter : parametersList) {  	
	      String []keySplit = parameter.getKey().split(":");
	      // A missing value is written as an empty string rather than skipped.
	      String value = (parameter.getValue() != null)?parameter.getValue():"";
	      String key = "";
	      for(String str : keySplit) {
	        key += "/*[name='" + str + "']";
	      }
	      
	      Object node = theXMLConfig.getNode(path + key);
		    
	      // An unknown key only warns, so a typo in the pom does not stop the build.
	      if (node == null) {
	        log.warn("Warning: The parameter with key '" + parameter.getKey() 
	            + "' doesn't exist in the UnicosApplication.xml");
	      }
	      else {
	    	try{
	    		// Nodes with items get the value set on each item, other nodes directly
	    		Method getItemsMethod = node.getClass().getMethod("getItems");
	    		List<Object> items = (List<Object>)getItemsMethod.invoke(node);
			    for (int i = 0; i < items.size(); i++) {
			    	Object item = items.get(i);
			    	Method getNameMethod = item.getClass().getMethod("getName");
			    	String name = (String) getNameMethod.invoke(item);
			    	// Every child item gets the same value, so one key can overwrite a whole list.
			    	theXMLConfig.setNodeValue(path + key + "/*[name='" + name + "']", value);
			    }
			    theXMLConfig.saveXML();
	    	}
	    	catch(NoSuchMethodException e){
	    		theXMLConfig.setNodeValue(path + key, value);
		        theXMLConfig.saveXML();
	    	}
	        
	      }
	    }
	  }
  
  	
  	/**
  	 * Check if the paths from the configuration are correct
  	 * 
  	 * @throws MojoFailureException 
  	 */
  	private void checkPaths(File config) throws MojoFailureException {
  		if (!config.exists()) {
  			throw new MojoFailureException("The config file " + config.getAbsolutePath() + " doesn't exist!");
  		}
  		if (uabHome != null) {
  			// Only checked when uabHome is set; otherwise any registryLocation property already
  			// set is kept.
  			registryLocation = uabHome.getAbsolutePath() + File.separator + "UABRegistry.xml";
  			File registry = new File(registryLocation);
  			if (registry.exists()) {
  				System.setProperty("registryLocation", registryLocation);
  			}
  			else {
  				throw new MojoFailureException("The UABRegistry.xml could not be found in the following location: "
  						+ registry.getAbsolutePath());
  			}
  		}
  	}

  	/**
  	 * Extract the plugin ID from the package path
  	 * 
  	 * @param pluginClass - the full plugin package path
  	 * @return the plugin ID
  	 */
  	protected String extractPluginId(String pluginClass) {
  		// "a.b.Foo" gives "Foo"; a name without a dot is returned whole because lastIndexOf yields
  		// -1.
  		return pluginClass.substring(pluginClass.lastIndexOf(".") + 1, pluginClass.length());
  	}

  	/**
  	 * Check if there were errors while running the plug-in
  	 * 
  	 * @param pluginId - the plug-in ID
  	 * @return true if errors occurred, otherwise false
  	 * @throws MojoFailureException
  	 */
  	protected boolean errorsOccurred(String pluginId) throws MojoFailureException {
  		
  		File parentDir = workingConfig.getParentFile();
  		File logDirLocal = new File(parentDir.getAbsolutePath() + File.separator + logDir);
  		File newestLog = findNewest(logDirLocal, pluginId);
  		// A missing log counts as an error, so a plugin that wrote no log fails the build even
  		// with a SUCCESS status.
  		if (newestLog == null) { // cannot read the newest log file
  			return true;
  		}
  		
  		try {
  			Document doc = Jsoup.parse(newestLog, "UTF-8");
  			Elements severes = doc.getElementsByClass("severe");
  			Elements warnings = doc.getElementsByClass("warning");
  			
  			// Severe entries are reported and make this return true, as a missing log does.
  			if (severes.size() > 0) {
  				for (Element el : severes) {
  					logError(el.text());
  				}
  			}
  			for (Element el : warnings) {
  				logWarning(el.text());
  			}
  			return severes.size() > 0;
  		}
  		catch (IOException e) {}
  		
  		return false;
  	}
  	
  	/**
  	 * Display or print plugin errors,
  	 * depending on configuration
  	 * 
  	 * @param message - the message
  	 */
  	private void logError(String message) {
  		if (showGenerationErrors) {
  			log.error(message);
  		}
  		appendToLogFile(message);
  	}
  	
  	/**
  	 * Display or print plugin warnings,
  	 * depending on configuration
  	 * 
  	 * @param message - the message
  	 */
  	private void logWarning(String message) {
  		if (showGenerationErrors) {
  			log.warn(message);
  		}
  		appendToLogFile(message);
  	}
  	
  	/**
  	 * Append a message to the log file
  	 * 
  	 * @param message - the message
  	 */
  	private void appendToLogFile(String message) {
  		// Writes are skipped when the log file could not be opened, so logging never fails the
  		// build.
  		if (createLogFile && logFileWriter != null) {
  			try {
				logFileWriter.append(message);
				logFileWriter.append("\r\n");
				// Flushed per message so the file stays readable if a later plugin aborts the run.
				logFileWriter.flush();
			} 
  			catch (IOException e) {}
  		}
  	}
  	
  	/**
  	 * Finds the latest written log for the plug-in
  	 * 
  	 * @param logDir - the log directory
  	 * @param pluginId - the plug-in ID
  	 * @return - log file
  	 */
    protected File findNewest(File logDir, String pluginId) {
	    if ((logDir == null) || (!logDir.exists())) {
	      return null;
	    }
      File newest = null;
      for (File log : logDir.listFiles()) {
        // Picks the greatest file name by string order, which is the newest only when names carry
        // a sortable timestamp after the plugin ID.
        if (log.getName().startsWith(pluginId) && (newest == null || log.getName().compareTo(newest.getName()) > 0)) {
          newest = log;
        }
      }
      return newest;
  }
  
  /**
   * The entry point for this Maven plug-in
   * 
   * @exception MojoExecutionException - when the execution of the plugin's code is interrupted
   * @exception MojoFailureException - when the plug-in goal could not be executed because of an internal error while running or executing the plug-in's code
   */
  public void execute() throws MojoExecutionException, MojoFailureException {
	if (skip) { 
		log.info("The execution is skipped");
		return;
	}
    // The log file is shared by all configs; it is closed and the templates processor destroyed
    // even when a failure is thrown.
    createLogFile(); 
    try {
      for (File config : configs) {
        executeSingleApplication(config);
      }
    } finally {
      closeLogFile();
      destroyTemplatesProcessor();
    }
  }
  
  protected void destroyTemplatesProcessor() {
	  try {
		  Class<?> clazz = Class.forName("research.ch.cern.unicos.templateshandling.TemplatesProcessor");
		  Method destructor = clazz.getMethod("destroyInstance");
		  if (destructor != null) {
			  destructor.invoke(null);
		  }
	  } 
	  catch(Exception e) {
		  //There is nothing to do, the templates processor might not have been initialised
	  }
  }
  
  /**
   * Prefixes the configured name with the run time, e.g. "2020-01-31-14-05-09-uab.log", so each
   * run keeps its own file; on failure the writer stays null.
   */
  private void createLogFile() {
	  try {
		  if (!logFile.getParentFile().exists()) {
			  logFile.getParentFile().mkdirs();
		  }
		  Calendar calendar = Calendar.getInstance();
		  
		  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		  String date = dateFormat.format(calendar.getTime());
		  
		  String logFilePath = logFile.getParentFile() + File.separator + date + "-" + logFile.getName();
		  File newLogFile = new File(logFilePath);
		  newLogFile.createNewFile();
		  
		  logFileWriter = new FileWriter(newLogFile);
		  
	  } catch (IOException e) {
		  return;
	  }
  }
  
  private void closeLogFile() {
	  try {
		  if (logFileWriter != null) {
			  logFileWriter.flush();
			  logFileWriter.close();
		  }
	  } catch (IOException e) {
		  return;
	  }
  }
  
  private void executeSingleApplication(File config) throws MojoExecutionException, MojoFailureException {
    log.info("Config: " + config.getAbsolutePath());
    checkPaths(config);
  
    javaHome = System.getenv("JAVA_HOME");
    if (javaHome == null) {
      throw new MojoFailureException("JAVA_HOME must be set");
    }
    
    // Final arguments are "-nogui" followed by one "key=value" per VM parameter, e.g. two params
    // give three entries.
    int newSize = args.length + (vmParams == null ? 0 : vmParams.size());
    finalArgs = new String[newSize];
    int i = 0;
    for(i=0; i<args.length; i++) {
      finalArgs[i] = args[i];
    }
    for(; i<newSize; i++) {
      finalArgs[i] = vmParams.get(i-args.length).getKey() + "=" + vmParams.get(i-args.length).getValue();
    }
    
    File applicationPath;
    String applicationFolderName;
    String configFileName;
    // A config may be the XML file itself or its application folder, which then must hold
    // UnicosApplication.xml.
    if (config.isFile() == true) {
    	applicationPath = config.getParentFile();
    	applicationFolderName = config.getParentFile().getName();
    	configFileName = config.getName();
    }
    else {
    	applicationPath = config;
    	applicationFolderName = config.getName();
    	configFileName = "UnicosApplication.xml";
    }
    String targetConfigPath = applicationPath.getAbsolutePath();

    appendToLogFile("===============================================================================");
  	appendToLogFile(" Running application: " + applicationPath + File.separator + configFileName);
  	appendToLogFile("===============================================================================");
    
    try {
    	// Configs already under the target directory are used in place, so copying never recurses
    	// into its own output.
    	if (true == copyToTarget && false == config.getAbsolutePath().startsWith(targetDir.getAbsolutePath())) {
    		targetConfigPath = targetDir + File.separator + applicationFolderName;
    		FileUtils.forceMkdir(new File(targetConfigPath));
    		FileUtils.forceMkdir(new File(targetConfigPath + File.separator + "Output"));
    		FileUtils.forceMkdir(new File(targetConfigPath + File.separator + "Log"));
    		for (File uabFile : applicationPath.listFiles()) {
    			// Output and Log folders, the pom and the target directory are left out so stale
    			// results and the build tree are not copied.
    			if (  !uabFile.getName().equalsIgnoreCase("Output")
    				  && !uabFile.getName().equalsIgnoreCase("Log")
    				  && !uabFile.getAbsolutePath().equalsIgnoreCase(basedir + File.separator + "pom.xml")
    				  && !uabFile.getAbsolutePath().equalsIgnoreCase(targetDir.getAbsolutePath()) ) {
    				if (uabFile.isDirectory()) {
    					FileUtils.copyDirectoryToDirectory(uabFile, new File(targetConfigPath));
    				}
    				else {
    					FileUtils.copyFileToDirectory(uabFile, new File(targetConfigPath));
    				}
    			}
    		}
    	}
    	// From here on the plugins read and modify the copy, leaving the source config unchanged
    	// when copying is on.
    	workingConfig = new File(targetConfigPath + File.separator + configFileName);
    } catch (IOException e) {
		throw new MojoFailureException("Problem with creating target directory: " + e.getMessage());
	}
    
    // Application data is written once per config, before any plugin runs, so every plugin sees
    // it.
    changeConfig(appDataParameters, "/parameters/applicationData");
    for (Plugin plugin : plugins) {
      String pluginId = plugin.getId();
      if (plugin.skip()) {
        log.info("The execution of the plugin " + pluginId + " is skipped.");
        continue;
      }
      // Each plugin's parameters are written under its own PluginsList entry just before it runs.
      changeConfig(plugin.getParameters(), "/parameters/*[name='TechnicalData']/*[name='PluginsList']/*[name='" + pluginId + "']");
      log.info("Executing plugin: " + pluginId);
      
      // Accepts either a loadable class name or a plugin ID resolved through the config's
      // GeneralData:MainClass entry.
      String pluginClass = getPluginClass(pluginId);
      String pluginName = extractPluginId(pluginClass);
      
      log.info("Launching " + pluginName);
      appendToLogFile("===============================================================================");
  	  appendToLogFile(" \t\t\tExecuting plug-in: " + pluginName);
  	  appendToLogFile("===============================================================================");
      
      generate(pluginClass, pluginName);
      
      log.info(pluginName + " finished.");
      log.info("-------------------------");
    }
  }
  
  /**
   * Get the full package path of the plug-in
   * 
   * @param plugin - the plug-in
   * @return the plug-in package path
   * @throws MojoFailureException 
   */
  @SuppressWarnings("unchecked")
  private String getPluginClass(String plugin) throws MojoFailureException {
    if (isFullClass(plugin)) {
      return plugin;
    }
    
	Resource coreConfigPath = null;
	DefaultResourceLoader loader = new DefaultResourceLoader();
	if (workingConfig.exists()) {
		coreConfigPath = new FileSystemResource(workingConfig.getAbsolutePath());
	} 
	else {
	    coreConfigPath = loader.getResource(workingConfig.getAbsolutePath());
	}
	
    try {
      Class<?> configMapperClass = Class.forName("research.ch.cern.unicos.utilities.XMLConfigMapper");
  	  Method getXMLConfigMethod = configMapperClass.getMethod("getXMLConfig", Resource.class);
  	  // getXMLConfig is static, so the target is null.
  	  Object configMapper = getXMLConfigMethod.invoke(null, coreConfigPath);
      
      Method paramMethod = configMapperClass.getMethod("getTechnicalParameter", String.class);
      // The lookup key is "<pluginId>:GeneralData:MainClass".
      Object pluginClass = paramMethod.invoke(configMapper, plugin + ":GeneralData:MainClass");
      return pluginClass.toString();
    } catch (Exception e) {
      e.printStackTrace();
      throw new MojoFailureException("Could not read configuration parameters: " + 
    		  e.getClass().toString() + ": " + e.getMessage());
    }
  }
  
  /**
   * Check correctness of plug-in's package name
   * 
   * @param plugin - the plug-in
   * @return true if the plug-in's package name is correct, otherwise false
   */
  private boolean isFullClass(String plugin) {
    try {
      Class.forName(plugin);
      return true;
    }
    catch (ClassNotFoundException e) {
      return false;
    }
  }
  
  /**
   * Print a debug message in DEBUG mode
   * 
   * @param msg - the debug message
   */
  private void debug(String msg) {
    if (log.isDebugEnabled()) {
      log.debug(msg);
    }
  }
}
