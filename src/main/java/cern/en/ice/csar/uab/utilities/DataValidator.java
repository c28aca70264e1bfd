package cern.en.ice.csar.uab.utilities;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.plugin.MojoExecutionException;

/**
 * Miscellaneous methods for data validation.
 * 
 */
public final class DataValidator {

    /** UNICOS identifier regular expression */
    final private static String UNICOS_ID_REGEX = "([A-Za-z]+){1}([\\-][A-Za-z]+)*";

    /** Plug-in identifier regular expression */
    final private static String PLUGIN_ID_REGEX = "([A-Z][a-zA-Z0-9]*)$";

    /** Artifact ID regular expression */
    final private static String ARTIFACT_ID_REGEX = "[a-z]+([a-z0-9\\-]*[a-z0-9])?";

    /** Device type name regular expression */
    final private static String DEVICE_TYPE_REGEX = "[A-Z][a-zA-Z0-9_]*";

    /**
     * This class should not be instantiated.
     */
    private DataValidator() {
        // Empty constructor
    }

    /**
     * Validates that the provided "unicosId" has the specified format:
     * ([A-Za-z]+){1}([\-][A-Za-z]+)*
     * 
     * @param id the identifier to validate
     * @throws MojoExecutionException if the identifier is invalid
     */
    public static void checkUnicosId(String id) throws MojoExecutionException {
        if (id == null || "".equals(id)) {
            throw new MojoExecutionException("The UNICOS identifier cannot be empty.");
        }
        if (!Pattern.matches(UNICOS_ID_REGEX, id)) {
            throw new MojoExecutionException("The UNICOS identifier '" + id + "' does not match the pattern: "
                    + UNICOS_ID_REGEX + ". Example: CPC");
        }
        
    }

    /**
     * Validates that the provided list "pluginIdList" only have unique values and that each
     * element complies with the specified format: ([A-Z][a-zA-Z0-9]*)$
     * 
     * @param pluginIdList the comma separated list of plugin identifiers 
     * @throws MojoExecutionException if at least one identifier is invalid
     */
    public static void checkPluginIds(String pluginIdList) throws MojoExecutionException {
        if (pluginIdList == null || "".equals(pluginIdList)) {
            throw new MojoExecutionException("The plugin identifier cannot be empty.");
        }

        final String[] ids = pluginIdList.split(",");
        final Set<String> idSet = new HashSet<String>();
        for (String pluginId : ids) {
            pluginId = pluginId.trim();
            
            // check plug-in id format
            if (!Pattern.matches(PLUGIN_ID_REGEX, pluginId)) {
                throw new MojoExecutionException("The plugin identifier '" + pluginId + "' does not match the pattern: "
                        + PLUGIN_ID_REGEX + ". Example: UnityInstanceGenerator");
            }

            // checks id duplication
            if (idSet.contains(pluginId)) {
                throw new MojoExecutionException(
                        "The plugin identifiers provided must be unique. The plugin identifier " + pluginId
                                + " is duplicated.");
            }

            // registers the validated plug-in id
            idSet.add(pluginId);
        }

    }

    /**
     * Validates that the device type names only have unique values and that each
     * device type name complies with the specified format:  [A-Z][a-zA-Z0-9_]*
     * 
     * @param dtNames the list of device type names
     * @throws MojoExecutionException if at least one device type name is invalid
     */
    public static void checkDeviceTypeIds(String... dtNames) throws MojoExecutionException {

        // checks the input parameter
        if (dtNames == null || dtNames.length == 0) {
            throw new MojoExecutionException("The parameter 'deviceTypes' is missing or invalid");
        }

        final Set<String> idSet = new HashSet<String>();
        for (String deviceTypeId : dtNames) {

            // checks the device type identifier
            checkDeviceTypeIdentifier(deviceTypeId);

            // checks duplication
            checkDuplicatedDeviceTypeName(idSet, deviceTypeId);
            
            // checks forbidden device type names
            checkForbiddenDeviceTypeNames(deviceTypeId);
            
            idSet.add(deviceTypeId);
        }

    }

    /**
     * Validates that the device type does not match the forbidden name.
     * It is currently possible to include the Configuration sheet by using the 
     * parameter '-DcreateSpecsConfig=true'.
     * 
     * @param dtName the device type name to validate
     * @throws MojoExecutionException if the device type matches the forbidden name
     */
    private static void checkForbiddenDeviceTypeNames(String dtName) throws MojoExecutionException {
    	if("Configuration".equalsIgnoreCase(dtName)) {
    		throw new MojoExecutionException("The device type name 'Configuration' is forbidden. Please use the parameter -DcreateSpecsConfig=true to add the Configuration worksheet to the specs.");
    	}
	}

	/**
     * Validates that the device type identifier complies with the following pattern:  [A-Z][a-zA-Z0-9_]*
     * 
     * @param deviceTypeId the device type identifier to validate
     * @throws MojoExecutionException if the device type' identifier doesn't comply with the given pattern
     */
    private static void checkDeviceTypeIdentifier(String deviceTypeId) throws MojoExecutionException {
        // checks the device type id format
        if (!Pattern.matches(DEVICE_TYPE_REGEX, deviceTypeId)) {
            throw new MojoExecutionException("The device type identifier '" + deviceTypeId
                    + "' does not match the pattern: " + DEVICE_TYPE_REGEX + ". Example: AnalogInput");
        }
    }

    /**
     * Validates that the device type name is not duplicated.
     * 
     * @param idSet the existent list of device type names
     * @param dtName the device type name to validate
     * @throws MojoExecutionException if the device type is duplicated
     */
    private static void checkDuplicatedDeviceTypeName(final Set<String> idSet, String dtName) throws MojoExecutionException {
        if (idSet.contains(dtName)) {
            throw new MojoExecutionException("The device type names provided must be unique. The device type " + dtName
                    + " is duplicated.");
        }
    }

    /**
     * Validates that the each element of the "artifactIds" complies with the
     * specified format: [a-z]+([a-z0-9\-]*[a-z0-9])?
     * 
     * @param artifactIds the comma separated list of plugin artifact identifiers 
     * @throws MojoExecutionException if at least one identifier is invalid
     */
    public static void checkArtifactIds(String artifactIds) throws MojoExecutionException {
        if (artifactIds == null || "".equals(artifactIds)) {
            return;
        }
        final String[] ids = artifactIds.split(",");
        for (String artifactId : ids) {
            artifactId = artifactId.trim();
            // check id format
            if (!Pattern.matches(ARTIFACT_ID_REGEX, artifactId)) {
                throw new MojoExecutionException("The artifact identifier '" + artifactId
                        + "' does not match the pattern: " + ARTIFACT_ID_REGEX + ". Example: uab-plugin-unity-instance-generator");
            }
        }
    }

    /**
     * Validates that the resources package folder is a valid maven project.
     *  
     * @param dir the resources package folder
     * @throws MojoExecutionException if the given folder is not a valid maven resources package project
     */
    public static void checkResourcesPackageFolder(File dir) throws MojoExecutionException {
        // checks the pom.xml file
        File f = new File(dir + File.separator + "pom.xml");
        if (!f.exists() || f.isDirectory()) {
            throw new MojoExecutionException("The current directory doesn't have a valid maven project.");
        }
        // checks the XSLT file
        f = new File(dir + "/src/build/mergeDeviceTypes.xslt");
        if (!f.exists() || f.isDirectory()) {
            throw new MojoExecutionException("The XSLT file doesn't exist in the maven project: " + f.getAbsolutePath());
        }
        // checks the resources config XML file
        f = new File(dir + "/src/main/resources/ResourcesPackageConfiguration.xml");
        if (!f.exists() || f.isDirectory()) {
            throw new MojoExecutionException("The resources package config. file doesn't exist in the maven project: "
                    + f.getAbsolutePath());
        }
    }

    /**
     * Validates that the given folder is a valid UAB Component multi-module maven project.
     * 
     * @param dir the UAB Component folder
     * @throws MojoExecutionException if the given folder is not a valid UAB Component multi-module project
     */
    public static void checkUabComponentFolder(File dir) throws MojoExecutionException {
        // checks the pom.xml file
        File f = new File(dir.getAbsolutePath() + File.separator + "pom.xml");
        if (!f.exists() || f.isDirectory()) {
            throw new MojoExecutionException("The current directory doesn't have a valid maven project.");
        }
        // checks the modules folder 
        f = new File(dir.getAbsolutePath() + File.separator + "modules");
        if (!f.exists() || !f.isDirectory()) {
            throw new MojoExecutionException("The current directory doesn't have a valid maven multi-module project.");
        }
    }

    /**
     * Validates the target directory where the resources-package will be created.
     * 
     * @param dir the target directory
     * @throws MojoExecutionException if the given folder is not a valid
     */
    public static void checkTargetDirectory(String dir) throws MojoExecutionException {
        if (dir != null) {
            final File fdir = new File(dir);
            if (!fdir.exists() && !fdir.mkdirs()) {
                throw new MojoExecutionException("The target directory couldn't be created: " + fdir.getAbsolutePath());
            }
        } else {
            return;
        }
        if (new File(dir).isFile()) {
            throw new MojoExecutionException("The targetDir must be a folder: " + new File(dir).getAbsolutePath());
        }
    }
    
    /**
     * Validates that name has the expected .xml extension.
     * 
     * @param name the unicos model name
     * @throws MojoExecutionException if the name doesnt' have the proper extension
     */
    public static void checkUnicosModelName(String name) throws MojoExecutionException {
        if(name == null || "".equals(name)) {
            return;
        }
        
        if(name.endsWith(".xml")) {
            return;
        } else {
            throw new MojoExecutionException("The UNICOS Model name must have the .xml extension");
        }
        
    }
    
    /**
     * Checks that a version is greater than or equal to a base version. e.g. version 1.3.1 is greater than 1.3, version 
     * 1.4.1 is greater than 1.4 and 1.4.2 is greater than 1.2.
     * 
     * @param version the version to be compared
     * @param baseVersion the base version used to compare
     * @return true if the version is greater than or equal to the base version, otherwise false
     */
    public static boolean checkVersionGreaterOrEqual(String version, String baseVersion) {
        final DefaultArtifactVersion v1 = new DefaultArtifactVersion(version); 
        final DefaultArtifactVersion vMin = new DefaultArtifactVersion(baseVersion);
        return v1.compareTo(vMin) >= 0;
    }

}
