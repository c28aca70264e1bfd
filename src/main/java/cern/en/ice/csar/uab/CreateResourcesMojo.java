package cern.en.ice.csar.uab;

import cern.en.ice.csar.uab.utilities.Ant;
import cern.en.ice.csar.uab.utilities.AntUtilityException;
import cern.en.ice.csar.uab.utilities.DataValidator;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * The "create-resources" command creates a new resources-package maven
 * project. Everything is generated under the provided "targetDir", which is
 * respectively created (if it does not exist yet).
 */
@Mojo(name = "create-resources", defaultPhase = LifecyclePhase.GENERATE_SOURCES, requiresProject = false)
public class CreateResourcesMojo extends ACreateSourcesMojo {

	/* Ant target name */
	private static final String ANT_TARGET = "create-resources-package";

	/** Ant build resource */
	private static final String BUILD_RESOURCE = "ant/uab-resources-build.xml";

  /**
   * The logger.
   */
  private static final Logger LOGGER = Logger.getLogger(CreateResourcesMojo.class.getName());

	/**
	 * The UNICOS identifier
	 */
	@Parameter(property = "prefix", required = true)
	protected String prefix;

	/**
	 * The list of the device types to include as part of the resources archive.
	 */
	@Parameter(property = "deviceTypes", required = true)
	protected String[] deviceTypes;

	/**
	 * Optional parameter to provide a unicos model name.
	 */
	@Parameter(property = "modelName")
	protected String modelName;

	/**
   * Indicates if the configuration device type worksheet must be added to the specification.
   */
  @Parameter(property = "createSpecsConfig", defaultValue = "false")
  protected boolean createSpecsConfig;

	/**
	 * Executes the goal.
	 */
	@Override
	public void execute() throws MojoExecutionException, MojoFailureException {

		// checks the required parameters
		checkInputParameters();

		final String deviceTypesStr = StringUtils.join(deviceTypes, ",");
		final String folderName = File.separator + prefix.toLowerCase() + "-resources-package";
		final String dir = targetDir != null ? new File(targetDir + folderName).getAbsolutePath() : new File(
						"./" + folderName).getAbsolutePath();

		Properties properties = new Properties();
		properties.put(UNICOS_ID, prefix);
		properties.put(DEVICE_TYPE_LIST, deviceTypesStr);
		properties.put(PLUGIN_LIST, pluginIds);
		properties.put(TARGET_DIR, dir);
		properties.put(FILE_SEPARATOR, File.separator);
		// sets a default unicos model name if it was not provided by the user
		if(modelName == null || "".equals(modelName)) {
			modelName = getUnicosIdCamelCase(prefix) + "Model.xml";
		}
		properties.put(UNICOS_MODEL, modelName);
		properties.put(UNICOS_MODEL_WITH_PIPES, modelName + "|");
		if(createSpecsConfig) {
			properties.put(CREATE_CONFIG_WORKSHEET, "ConfigurationDeviceType.xml|");
		} else {
			properties.put(CREATE_CONFIG_WORKSHEET, "");
		}

		// sets the templates prefix
		setTemplatePrefixProperties(properties);

		// gets the local repository base location and the other maven paths for
		// the property area
		File resourcesPackageLocation = new File(getLocalRepositoryBaseDir().getAbsolutePath() + File.separator
				+ "cern/uab/resources/" + prefix.toLowerCase() + File.separator + prefix.toLowerCase()
				+ "-resources-package/1.0.0-SNAPSHOT/");

		properties.put(MAVEN_REPO_LOCATION, new File(getLocalRepositoryBaseDir().getAbsolutePath()));
		properties.put(RESOURCES_PACKAGE_LOCATION, resourcesPackageLocation.getAbsolutePath() + File.separator);

		super.addProperties(properties);

		// executes the target
		Ant ant = new Ant(BUILD_RESOURCE);
		try {
			ant.executeTarget(ANT_TARGET, properties);
		} catch (AntUtilityException e) {
			String message = "Exception executing ant: " + e.getMessage();
	        LOGGER.log(Level.SEVERE, message, e);
	        throw new MojoExecutionException(message);
		}

	}

	/**
	 * Validates the parameters for the create resources goal.
	 * 
	 * @throws MojoExecutionException in case the parameters are not valid
	 */
	protected void checkInputParameters() throws MojoExecutionException {
		// checks the device type identifiers
		DataValidator.checkDeviceTypeIds(deviceTypes);
		DataValidator.checkTargetDirectory(targetDir);
		DataValidator.checkUnicosModelName(modelName);
	}



}
