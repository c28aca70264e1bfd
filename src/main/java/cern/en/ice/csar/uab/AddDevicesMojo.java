/*
 * Runs the add-devices goal. It first resolves the plug-in ids and template prefixes, either from
 * the parameters or from ./src/build/plugin.properties, and then validates the current folder, the
 * device types and the plug-in ids. It collects the device list, the plug-in list, the target
 * folder and the worksheet flag into one Properties object, which drives the attach-device-types
 * target of the bundled Ant build.
 */
package cern.en.ice.csar.uab;

import cern.en.ice.csar.uab.utilities.Ant;
import cern.en.ice.csar.uab.utilities.AntUtilityException;
import cern.en.ice.csar.uab.utilities.DataValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * Addition of a device type to a UAB component.
 * 
 */
@Mojo(name = "add-devices", defaultPhase = LifecyclePhase.GENERATE_SOURCES, requiresProject = true)
public class AddDevicesMojo extends ACreateSourcesMojo {

    private static final String ANT_TARGET = "attach-device-types";
    private static final String BUILD_RESOURCE = "ant/uab-resources-build.xml";

    /**
     * This is captured once, when the object is created, and is shared by execute and
     * getPluginIds.
     */
    protected Log log = getLog();

    @Parameter(property = "deviceTypes", required = true)
    protected String[] deviceTypes;

    @Parameter(property = "createSpecsConfig", defaultValue = "false")
    protected boolean createSpecsConfig;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // This must come before the checks and before setTemplatePrefixProperties, because both
        // read pluginIds, which may only be filled in here.
        getPluginIds();
        checkInputParameters();

        String deviceTypesStr = StringUtils.join(deviceTypes, ",");
        // This local variable hides the inherited targetDir field and always points to the
        // absolute current working directory.
        String targetDir = new File("./").getAbsolutePath();

        Properties properties = new Properties();
        properties.put(DEVICE_TYPE_LIST, deviceTypesStr);
        properties.put(PLUGIN_LIST, pluginIds);
        properties.put(TARGET_DIR, targetDir);

        // The Ant build receives either this fixed worksheet entry, ending in a pipe, or an empty
        // string; the key is present in both cases.
        if (createSpecsConfig) {
            properties.put(CREATE_CONFIG_WORKSHEET, "ConfigurationDeviceType.xml|");
        } else {
            properties.put(CREATE_CONFIG_WORKSHEET, "");
        }

        // These properties carry neither UNICOS_ID nor PLUGIN_ID, so addProperties only adds the
        // inception year here.
        setTemplatePrefixProperties(properties);
        super.addProperties(properties);

        Ant ant = new Ant(BUILD_RESOURCE);

        try {
            ant.executeTarget(ANT_TARGET, properties);
        } catch (AntUtilityException e) {
            if (log.isErrorEnabled()) {
                log.error("Exception executing Ant: " + e.getMessage(), e);
            }
            // Only the message is passed on; the cause shows up in the error log line above.
            throw new MojoExecutionException(e.getMessage());
        }
    }

    /**
     * Gets the plug-in ids from the project, either from the parameter, or
     * from the file ./src/build/plugin.properties
     */
    protected void getPluginIds() throws MojoExecutionException {
        // The file is read only when no ids were given. If the file lacks the pluginIds key,
        // pluginIds becomes null but the method still returns, and the check afterwards handles
        // it.
        if (pluginIds == null || "".equals(pluginIds)) {

            File propFile = new File("./src/build/plugin.properties");
            if (propFile.exists()) {
                try (InputStream inputStream = new FileInputStream(propFile)) {
                    Properties properties = new Properties();
                    properties.load(inputStream);
                    pluginIds = properties.getProperty("pluginIds");
                    templatesPrefix = properties.getProperty("templatesPrefix", "");
                    return;
                } catch (IOException e) {
                    // A read failure is only a warning; control falls through to the exception
                    // below.
                    if (log.isWarnEnabled()) {
                        log.warn("IO Exception reading the plug-in properties file: " + e.getMessage(), e);
                    }
                }
            }

            throw new MojoExecutionException(
                    "The pluginIds parameter is not provided and the file ./src/build/plugin.properties is not defined. "
                            + "The plug-in execution cannot continue.");

        }
    }

    /**
     * Check the input values.
     * 
     * @throws MojoExecutionException An exception with the checking fails.
     */
    protected void checkInputParameters() throws MojoExecutionException {
        DataValidator.checkResourcesPackageFolder(new File("./"));
        DataValidator.checkDeviceTypeIds(deviceTypes);
        DataValidator.checkPluginIds(pluginIds);
    }
}
