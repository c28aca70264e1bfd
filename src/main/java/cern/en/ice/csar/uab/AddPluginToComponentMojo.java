/*
 * Runs the aggregator goal add-plugins. execute sets targetDir to the current folder before the
 * checks, adds a check that this folder is a UAB component, and then calls the inherited
 * addPlugins. The overridden createUabComponentProperties builds the properties from the inherited
 * prefix, this folder, the project version and the per-plug-in template prefixes.
 */
package cern.en.ice.csar.uab;

import cern.en.ice.csar.uab.utilities.DataValidator;

import java.io.File;
import java.util.Properties;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "add-plugins", defaultPhase = LifecyclePhase.GENERATE_SOURCES, requiresProject = true, aggregator = true)
public class AddPluginToComponentMojo extends CreateComponentMojo {

    @Parameter(defaultValue = "${project.version}", readonly = true)
    private String parentVersion;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // This must happen before checkInputParameters, which builds a File from targetDir.
        targetDir = new File(".").getAbsolutePath();
        checkInputParameters();
        addPlugins();
    }

    @Override
    protected void checkInputParameters() throws MojoExecutionException {
        super.checkInputParameters();
        DataValidator.checkUabComponentFolder(new File(targetDir));
    }

    @Override
    protected Properties createUabComponentProperties() {
        Properties p = new Properties();
        // After execute, targetDir is never null, so the ./ fallback applies only when this is
        // called before execute.
        String dir = (targetDir != null) ? new File(targetDir).getAbsolutePath() : new File("./").getAbsolutePath();

        p.put(UNICOS_ID, prefix);
        p.put(TARGET_DIR, dir);
        p.put(PROJECT_VERSION, parentVersion);
        setTemplatePrefixProperties(p);

        return p;
    }
}
