package cern.en.ice.csar.uab.utilities;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Ant class offers a simple interface to execute ant targets.
 */
public class Ant {

    /** The ANT build resource name */
    private final String buildResourceName ;

    /** The ANT build file */
    private File buildResource;

    /** The build resource URI */
    private String buildResourceUri;

    /** The context location for the resources */
    private File resourcesDir;

    /** The logger */
    private static final Logger LOGGER = Logger.getLogger(Ant.class.getName());

    /**
     * Constructor
     * 
     * @param buildResourceName the ANT resource name
     */
    public Ant(String buildResourceName) {
        this.buildResourceName = buildResourceName;
    }

    /**
     * Extracts the resources related to the UAB creation process.
     * 
     * @throws IOException if an I/O error has occurred
     * @throws URISyntaxException if the input could not be parsed as a URI-reference
     */
    protected void copyJarResources() throws IOException, URISyntaxException {
        String jarFileName = new URI(buildResourceUri).toString();
        // strip out only the JAR file
        jarFileName = jarFileName.substring(0, jarFileName.indexOf(".jar") + ".jar".length()) + "!/";

        String tmpDirPath = System.getProperty("java.io.tmpdir");
        File tmpDir = new File(tmpDirPath, "");
        if (!tmpDir.exists() && !tmpDir.mkdirs()) {
            throw new IOException("Exception creating a temporary directory for the ant resources");
        }

        this.resourcesDir = new File(tmpDirPath + File.separator + "uab-maven-plugin" + System.currentTimeMillis());
        if (!resourcesDir.mkdirs()) {
            throw new IOException("Exception creating a temporary directory for the ant resources");
        }

        URL url = new URL(jarFileName);
        JarURLConnection conn = (JarURLConnection) url.openConnection();
        JarFile jarFile = conn.getJarFile();

        // extracts the resources-archetype, plugins-archetype and ant folders
        if (!JarFileExtractor.extractFolder(jarFile, "resources-archetype", this.resourcesDir.getAbsolutePath()
                + File.separator + "resources-archetype")) {
            throw new IOException("Exception extracting the ant resources.");
        }
        if (!JarFileExtractor.extractFolder(jarFile, "plugins-archetype", this.resourcesDir.getAbsolutePath()
                + File.separator + "plugins-archetype")) {
            throw new IOException("Exception extracting the ant resources.");
        }
        if (!JarFileExtractor.extractFolder(jarFile, "ant", this.resourcesDir.getAbsolutePath() + File.separator
                + "ant")) {
            throw new IOException("Exception extracting the ant resources.");
        }

        this.buildResource = new File(resourcesDir + File.separator + this.buildResourceName);
    }

    /**
     * Creates a new Project instance for this ANT utility.
     * 
     * @return a new ANT project
     * @throws IOException if an I/O error has occurred
     * @throws URISyntaxException if the input could not be parsed as a URI-reference
     */
    protected Project createProject() throws IOException, URISyntaxException {

        URL url = this.getClass().getResource("/" + this.buildResourceName);
        this.buildResourceUri = url.toURI().toString();

        if (this.buildResourceUri.contains(".jar!")) {
            copyJarResources();
        } else {
            this.buildResource = new File(url.toURI());
        }

        final Project p = new Project();
        p.setUserProperty("ant.file", this.buildResource.getAbsolutePath());

        p.setProperty("ant.regexp.regexpimpl", "org.apache.tools.ant.util.regexp.Jdk14RegexpRegexp");
        p.init();

        ProjectHelper helper = ProjectHelper.getProjectHelper();
        p.addReference("ant.projectHelper", helper);
        helper.parse(p, this.buildResource);

        // adds an ANT console logger
        DefaultLogger consoleLogger = new DefaultLogger();
        consoleLogger.setErrorPrintStream(System.err);
        consoleLogger.setOutputPrintStream(System.out);
        consoleLogger.setMessageOutputLevel(Project.MSG_INFO);
        p.addBuildListener(consoleLogger);
        return p;
    }

    /**
     * Executes the given ANT target.
     * 
     * @param targetName the ANT target name to execute
     * @param properties the properties to pass to execute the target
     * @throws AntUtilityException if an error has occurred 
     */
    public void executeTarget(String targetName, Properties properties) throws AntUtilityException {
        Project p = null;
        try {
            p = createProject();
        } catch (IOException | URISyntaxException e) {
            String message = "Exception creating the Ant project: " + e.getMessage();
            LOGGER.log(Level.SEVERE, message, e);
            throw new AntUtilityException(message);
        }

        // sets the properties
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            Object key = entry.getKey();
            p.setProperty(key.toString(), properties.get(key).toString());
        }

        // executes the target and always removes the extracted resources
        try {
            p.executeTarget(targetName);
        } finally {
            deleteFile(resourcesDir);
        }
    }

    /**
     * Delete a file, directory and it files
     * 
     * @param file the file or directory to delete
     * @return true when the file was deleted
     */
    protected boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteFile(new File(file, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            // The directory is now empty so delete it
            return file.delete();
        }
        return true;
    }

}
