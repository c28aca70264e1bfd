package cern.en.ice.csar.uab;

import cern.en.ice.csar.uab.utilities.Ant;
import cern.en.ice.csar.uab.utilities.AntUtilityException;
import cern.en.ice.csar.uab.utilities.DataValidator;

import java.io.File;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * The "create-component" command creates a new UAB component (maven project).
 * The command can include one or more plug-in modules. Everything is generated
 * under the target folder, which is respectively created (if it does not exist
 * yet).
 */
@Mojo(name = "create-component", defaultPhase = LifecyclePhase.GENERATE_SOURCES, requiresProject = false)
public class CreateComponentMojo extends ACreateSourcesMojo {

	/* Ant target names */
	private static final String CREATE_COMPONENT_TARGET = "create-uab-component";
	private static final String ADD_PLUGIN_TARGET = "add-plugin";

	/** Ant build resource */
	private static final String BUILD_RESOURCE = "ant/uab-component-build.xml";

	/**
	 * The UNICOS identifier
	 */
	@Parameter(property = "prefix", required = true)
	protected String prefix;

	/**
	 * The UAB core version
	 */
	@Parameter(property = "coreVersion", defaultValue = "1.8.2")
	protected String coreVersion;

	/** The minimum core version supported */
	private static final String MIN_CORE_VERSION = "1.8.2";

	/**
	 * OPTIONAL The plugin artifactIds list, separated by commas, in the same order as
	 * the plugin identifiers. Plug-ins without a corresponding entry get a default
	 * artifact ID. Example: uab-plugin-unity-instance-generator
	 */
	@Parameter(property = "artifactIds")
	protected String artifactIds;
	
	/**
	 * OPTIONAL The plugin shortcuts list, separated by commas. Example:
	 * d,h
	 */
	@Parameter(property = "pluginShortcuts")
    protected String pluginShortcuts;

	/** Holds the required properties to create ant project */
	protected Properties properties;

	/**
	 * Executes the goal.
	 */
	@Override
	public void execute() throws MojoExecutionException, MojoFailureException {

		// checks the required parameters
		checkInputParameters();

		// creates the UAB component (without plug-ins)
		createUabComponent();

		// adds the plug-in modules
		addPlugins();

	}

	/**
	 * Creates a new UAB component using the given parameters.
	 * 
	 * @throws MojoExecutionException in case there is a problem creating the UAB
	 *             component
	 */
	protected void createUabComponent() throws MojoExecutionException, MojoFailureException {
		try {
			properties = createUabComponentProperties();
			super.addProperties(properties);
			// executes the target to create the UAB component
			Ant ant = new Ant(BUILD_RESOURCE);
			ant.executeTarget(CREATE_COMPONENT_TARGET, properties);

		} catch (AntUtilityException e) {
			getLog().error("Exception creating the UAB component: " + e.getMessage(), e);
			throw new MojoExecutionException(e.getMessage());
		}
	}

	/**
	 * Adds the specified plug-in modules to the UAB component.
	 * 
	 * @throws MojoExecutionException in case there is a problem creating the plug-in
	 */
	protected void addPlugins() throws MojoExecutionException {
		final String[] plugins = pluginIds.split(",");
		for (int i = 0; i < plugins.length; i++) {
			try {
				String pluginId = plugins[i].trim();
				// creates the properties
			    properties = createUabComponentProperties();
				super.addProperty(properties, PLUGIN_ID, pluginId);
				setPluginShortcut(i);
				setTemplatesPrefix(i);
				super.addProperties(properties);

				// adds the plugin's artifact id
				addPluginArtifactId(i, properties.getProperty(UNICOS_ID).toLowerCase(), pluginId);

				// executes the target to add the current plugin
				Ant ant = new Ant(BUILD_RESOURCE);
				ant.executeTarget(ADD_PLUGIN_TARGET, properties);

			} catch (AntUtilityException e) {
				getLog().error("Exception adding the plug-in with ID: " + plugins[i].trim(), e);
				throw new MojoExecutionException(e.getMessage());
			}
		}
	}

	/**
	 * Adds the plug-in's artifact ID found on the corresponding position of the list. If the list doesn't 
     * exist or has no entry for that position it adds the default pattern:
     * {prefix}-{pluginId parts, lower case and hyphen separated}
     * 
	 * @param pNum the position in the list where the artifact ID is stored
	 * @param prefix the plug-in's prefix
	 * @param pluginId the plug-in's identifier
	 */
	protected void addPluginArtifactId(int pNum, String prefix, String pluginId) {
		
		// if there is no artifact list return the default pattern 
		if(artifactIds == null) {
		    addDefaultArtifactId(prefix, pluginId);
		    return;
		}
		
		String[] artifactIdSplit = artifactIds.split(",");
		if(pNum < artifactIdSplit.length) {
	      addProperty(properties, PLUGIN_ARTIFACT_ID, artifactIdSplit[pNum].trim(), true);
		} else {
		  addDefaultArtifactId(prefix, pluginId);
		}
	}

    /**
     * Adds the default artifact ID pattern: {prefix}-{pluginId parts, lower case and hyphen separated}
     * 
     * @param prefix the plug-in's prefix
     * @param pluginId the plug-in's identifier
     */
	protected void addDefaultArtifactId(String prefix, String pluginId) {
	    String[] pluginSplit = getPluginIdentifiers(pluginId);
        String[] pluginSplitLower = new String[pluginSplit.length];
        for(int i = 0; i < pluginSplit.length; i++) {
            pluginSplitLower[i] = pluginSplit[i].toLowerCase();
        }
        addProperty(properties, PLUGIN_ARTIFACT_ID, prefix + "-" + StringUtils.join(pluginSplitLower, "-"), true);
    }
    
    /**
     * Adds the corresponding shortcut letter to the plug-in properties if present
     * @param i the plug-in position
     */
    protected void setPluginShortcut(int i) {

        // NOTE: if a user doesn't provide a pluginShortcut the variable is null instead
        //       of empty so the following check is necessary to avoid failure when splitting.
        if (pluginShortcuts == null || "".equals(pluginShortcuts)) {
            return;
        }
        
        final String[] shortcuts = pluginShortcuts.split(",");
        if(i >= shortcuts.length) {
            return;
        }
        
        final String shortcut = shortcuts[i].trim();
        if (shortcut.length() > 1) {
            properties.put(PLUGIN_SHORTCUT_LETTER, shortcut.substring(0, 1));
        } else {
            properties.put(PLUGIN_SHORTCUT_LETTER, shortcut);
        }
    }

    /**
     * Adds the corresponding templates prefix to the plug-in properties
     * @param i the plug-in position
     */
    protected void setTemplatesPrefix(int i) {
        String templatePrefix = "";
        // NOTE: if a user doesn't provide a templatesPrefix the variable is null instead
        //       of empty so the following check is necessary to avoid failure when splitting.
        if (templatesPrefix != null && !"".equals(templatesPrefix)) {
            final String[] prefixes = templatesPrefix.split(",");
            if(i < prefixes.length) {
                templatePrefix = prefixes[i].trim(); 
            }
        }
        properties.put(TEMPLATES_PREFIX, templatePrefix);
    }

	/**
	 * Creates a list of the properties required to create a UAB component.
	 * 
	 * @return a properties list to create a UAB component
	 */
	protected Properties createUabComponentProperties() {
		Properties p = new Properties();
		
		final String folderName = File.separator + prefix.toLowerCase();
		final String dir = targetDir != null ? new File(targetDir + folderName).getAbsolutePath() : new File("./" + folderName).getAbsolutePath();
		p.put(UAB_CORE_VERSION, coreVersion);
		p.put(UNICOS_ID, prefix);
		p.put(TARGET_DIR, dir);
		p.put(PROJECT_VERSION, "1.0.0-SNAPSHOT");

		return p;
	}

	/**
	 * Validates the parameters for the create component goal.
	 * 
	 * @throws MojoExecutionException in case the parameters are not valid
	 */
	protected void checkInputParameters() throws MojoExecutionException {
		// checks the unicos identifier
		DataValidator.checkUnicosId(prefix);
		DataValidator.checkTargetDirectory(targetDir);
		DataValidator.checkPluginIds(pluginIds);
		DataValidator.checkArtifactIds(artifactIds);
		// checks the core version is greater than or equal to the MIN_CORE_VERSION
		if (!DataValidator.checkVersionGreaterOrEqual(coreVersion, MIN_CORE_VERSION)) {
			throw new MojoExecutionException("The minimum version for the coreVersion is " + MIN_CORE_VERSION);
		}
	}

}
