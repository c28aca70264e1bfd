/*
 * Runs the uabgenerate goal end to end on a copy of a test UnicosApplication.xml, setting the
 * mojo's fields by reflection as Maven would. Each test gets a fresh temporary folder. The checks
 * cover the generated output, the config copied into the target folder, the text and HTML logs,
 * and the exact failure messages. The last test covers the package goal, which zips the Output and
 * Log folders and attaches the zip to the project.
 */
package cern.en.ice.csa.uabgenerator;

import static cern.en.ice.MojoFields.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.descriptor.PluginDescriptorBuilder;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The uabgenerate goal, run through the stand-in core.
 */
class UABGenerateMojoTest {

    @TempDir
    File tmp;

    private File config;

    private File target;

    private File output;

    /**
     * Runs before every test, so a test that overwrites the config, as
     * aMissingOrUnreadableConfigOrRegistryFails does, leaves the others untouched.
     */
    @BeforeEach
    void copyApplication() throws Exception {
        config = new File(tmp, "app/UnicosApplication.xml");
        FileUtils.copyFile(new File(getClass().getResource("/app/UnicosApplication.xml").toURI()), config);
        target = new File(tmp, "target");
        // The generated file sits under target/app, beside the copied config, not next to the
        // source config in tmp/app.
        output = new File(target, "app/Output/S7CodeGenerator.txt");
    }

    /**
     * MojoFields.set returns its target, so the calls nest; the type parameter keeps the subtype,
     * so an AppDataParameter comes back as one.
     */
    private static <T extends Parameter> T param(T parameter, String key, String value) throws Exception {
        return set(set(parameter, "key", key), "value", value);
    }

    private static Plugin plugin(String id, Parameter... parameters) throws Exception {
        return set(set(new Plugin(), "id", id), "parameters", Arrays.asList(parameters));
    }

    /**
     * Shared defaults: stop at the first failing plug-in, copy the config to target, and write a
     * log file under target. Tests then change single fields with set.
     */
    private UABGenerateMojo mojo(Plugin... plugins) throws Exception {
        UABGenerateMojo mojo = new UABGenerateMojo();
        set(mojo, "configs", Collections.singletonList(config));
        set(mojo, "basedir", tmp);
        set(mojo, "targetDir", target);
        set(mojo, "plugins", Arrays.asList(plugins));
        set(mojo, "failOnError", true);
        set(mojo, "copyToTarget", true);
        set(mojo, "createLogFile", true);
        set(mojo, "logFile", new File(target, "log.txt"));
        return mojo;
    }

    private String copiedConfig() throws Exception {
        return FileUtils.readFileToString(new File(target, "app/UnicosApplication.xml"), StandardCharsets.UTF_8);
    }

    @Test
    void generatesTheApplicationWithThePomValues() throws Exception {
        // The plug-in gets OutputFormat=STL, while the application data overrides ApplicationName
        // and PLCs.
        UABGenerateMojo mojo = mojo(plugin("S7CodeGenerator", param(new Parameter(), "OutputFormat", "STL")));
        set(mojo, "appDataParameters", Arrays.asList(param(new AppDataParameter(), "ApplicationName", "Example"),
                param(new AppDataParameter(), "PLCs", "S7-1500")));
        set(mojo, "vmParams", Collections.singletonList(set(set(new VmParam(), "key", "uab.test.vm"), "value", "on")));

        mojo.execute();

        List<String> lines = FileUtils.readLines(output, StandardCharsets.UTF_8);
        // The single PLCs value shows up as both PLC1=S7-1500 and PLC2=S7-1500, so one pom value
        // fills every matching entry.
        assertTrue(lines.containsAll(Arrays.asList("ApplicationName=Example", "PLC1=S7-1500", "PLC2=S7-1500",
                "OutputFormat=STL")), lines.toString());
        // The pom values are written only into the copy under target; the source file in tmp/app
        // still holds Demo.
        assertTrue(copiedConfig().contains("<value>Example</value>"));
        assertTrue(FileUtils.readFileToString(config, StandardCharsets.UTF_8).contains("<value>Demo</value>"));
        assertTrue(new File(target, "app/Log/S7CodeGenerator.html").exists());
        // vmParams become system properties of the test JVM itself, so the value stays set after
        // the test.
        assertEquals("on", System.getProperty("uab.test.vm"));

        // Although logFile is target/log.txt, the goal writes a file ending in -log.txt, and
        // exactly one of them, beside an .html log with the same base name.
        File[] textLogs = target.listFiles((dir, name) -> name.endsWith("-log.txt"));
        assertEquals(1, textLogs.length);
        String log = FileUtils.readFileToString(textLogs[0], StandardCharsets.UTF_8);
        assertTrue(log.contains("Running application: " + config.getParent()));
        assertTrue(log.contains("Executing plug-in: S7CodeGenerator"));
        assertTrue(log.contains("The exit status of the S7CodeGenerator plug-in is SUCCESS."));
        assertTrue(new File(textLogs[0].getPath().replace(".txt", ".html")).exists());
    }

    @Test
    void failOnErrorStopsAtThePluginThatCannotBeLoaded() throws Exception {
        // Broken comes first, and failOnError is true, so the goal stops there and S7CodeGenerator
        // never writes its output.
        UABGenerateMojo mojo = mojo(plugin("Broken"), plugin("S7CodeGenerator"));

        MojoFailureException e = assertThrows(MojoFailureException.class, mojo::execute);

        assertEquals("Plugin: Broken did not finish succesfully", e.getMessage());
        assertFalse(output.exists());
    }

    @Test
    void withoutFailOnErrorTheOtherPluginsRunAndTheBuildFailsAtTheEnd() throws Exception {
        // With failOnError false, S7CodeGenerator still runs. The final message lists the config
        // path, then the failed plug-in id on the next line.
        UABGenerateMojo mojo = set(mojo(plugin("Broken"), plugin("S7CodeGenerator")), "failOnError", false);

        MojoFailureException e = assertThrows(MojoFailureException.class, mojo::execute);

        assertTrue(e.getMessage().contains("failed for the application: "), e.getMessage());
        assertTrue(e.getMessage().contains(config.getAbsolutePath() + System.lineSeparator() + "Broken"));
        assertTrue(output.exists());

        // a later config that fails keeps its own cause
        File missing = new File(tmp, "none/UnicosApplication.xml");
        set(mojo, "configs", Arrays.asList(config, missing));
        assertEquals("The config file " + missing.getAbsolutePath() + " doesn't exist!",
                assertThrows(MojoFailureException.class, mojo::execute).getMessage());
    }

    @Test
    void skipGeneratesNothingAndASkippedPluginDoesNotRun() throws Exception {
        set(mojo(plugin("S7CodeGenerator")), "skip", true).execute();
        assertFalse(target.exists());

        // Skipping only the plug-in still copies the config into target, but produces no output.
        // Skipping the whole goal does not even create target.
        mojo(set(plugin("S7CodeGenerator"), "skip", true)).execute();
        assertTrue(new File(target, "app/UnicosApplication.xml").exists());
        assertFalse(output.exists());
    }

    @Test
    void anUnknownParameterKeyOnlyWarns() throws Exception {
        UABGenerateMojo mojo = mojo(plugin("S7CodeGenerator"));
        set(mojo, "appDataParameters", Collections.singletonList(param(new AppDataParameter(), "Unknown", "x")));
        // System.out is swapped to capture the warning and restored in finally, so later tests
        // print normally even if execute throws.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            mojo.execute();
        } finally {
            System.setOut(out);
        }

        assertTrue(console.toString("UTF-8")
                .contains("The parameter with key 'Unknown' doesn't exist in the UnicosApplication.xml"));
        // An unknown key only produces a warning, so generation still completes.
        assertTrue(output.exists());
    }

    @Test
    void aMissingOrUnreadableConfigOrRegistryFails() throws Exception {
        // The generated plugin descriptor marks configs as required, so Maven itself refuses a
        // build without it; the rest of the test checks the goal's own messages.
        try (Reader descriptor = new InputStreamReader(
                getClass().getResourceAsStream("/META-INF/maven/plugin.xml"), StandardCharsets.UTF_8)) {
            assertTrue(new PluginDescriptorBuilder().build(descriptor).getMojo("uabgenerate").getParameterMap()
                    .get("configs").isRequired());
        }

        File missing = new File(tmp, "none/UnicosApplication.xml");
        UABGenerateMojo mojo = set(mojo(plugin("S7CodeGenerator")), "configs", Collections.singletonList(missing));
        assertEquals("The config file " + missing.getAbsolutePath() + " doesn't exist!",
                assertThrows(MojoFailureException.class, mojo::execute).getMessage());

        // tmp holds no UABRegistry.xml, so pointing uabHome there makes the registry lookup fail
        // with the absolute path.
        mojo = set(mojo(plugin("S7CodeGenerator")), "uabHome", tmp);
        assertEquals("The UABRegistry.xml could not be found in the following location: "
                + new File(tmp, "UABRegistry.xml").getAbsolutePath(),
                assertThrows(MojoFailureException.class, mojo::execute).getMessage());

        // A config that is present but not XML fails while executing, and no output is written.
        FileUtils.write(config, "not xml", StandardCharsets.UTF_8);
        assertTrue(assertThrows(MojoFailureException.class, mojo(plugin("S7CodeGenerator"))::execute).getMessage()
                .startsWith("Exception executing the application: "));
        assertFalse(output.exists());
    }

    @Test
    void packageZipsOutputAndLogAsTheProjectArtifact() throws Exception {
        // The files are written by hand, so packaging is tested without running any plug-in.
        FileUtils.write(new File(target, "app/Output/S7CodeGenerator.txt"), "A=1", StandardCharsets.UTF_8);
        FileUtils.write(new File(target, "app/Log/S7CodeGenerator.html"), "<html/>", StandardCharsets.UTF_8);
        MavenProject project = new MavenProject();
        project.setArtifact(new DefaultArtifact("g", "a", "1", "compile", "pom", null,
                new DefaultArtifactHandler("pom")));
        UabPackageMojo packageMojo = new UabPackageMojo();
        set(packageMojo, "project", project);
        set(packageMojo, "packageName", "app-1");
        set(packageMojo, "targetDir", new File(target, "app"));
        set(packageMojo, "outputDir", "Output");
        set(packageMojo, "logDir", "Log");

        packageMojo.execute();

        File zip = new File(target, "app/app-1.uab.zip");
        // The zip is named packageName plus ".uab.zip", sits in targetDir and becomes the project
        // artifact's file. Entries keep their Output/ and Log/ paths relative to targetDir.
        assertEquals(zip, project.getArtifact().getFile());
        List<String> entries = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.stream().forEach(entry -> entries.add(entry.getName()));
        }
        assertTrue(entries.containsAll(Arrays.asList("Output/S7CodeGenerator.txt", "Log/S7CodeGenerator.html")),
                entries.toString());
    }
}
