/*
 * Exercises create-resources and add-devices, which write a resources package: a pom,
 * plugin.properties, a configuration, a model, one XML per device type, and one Python template
 * per device type and generator. create-resources writes into tmp, and its configuration points
 * into a local Maven repository under tmp. add-devices works on the package copied into test-work.
 * Other tests check the refusal messages and the mojo's helpers for identifiers and template
 * prefixes.
 */
package cern.en.ice.csar.uab;

import static cern.en.ice.MojoFields.read;
import static cern.en.ice.MojoFields.refusal;
import static cern.en.ice.MojoFields.set;
import static cern.en.ice.MojoFields.workInCopyOf;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.internal.impl.SimpleLocalRepositoryManagerFactory;
import org.eclipse.aether.repository.LocalRepository;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The create-resources and add-devices goals, through the Ant build file.
 */
class CreateResourcesMojoTest {

    @TempDir
    File tmp;

    /**
     * The Aether session's local repository is tmp/repository, so the repository path written into
     * the configuration is known and stays inside tmp.
     */
    private CreateResourcesMojo createResources(String... deviceTypes) throws Exception {
        DefaultRepositorySystemSession session = new DefaultRepositorySystemSession();
        session.setLocalRepositoryManager(new SimpleLocalRepositoryManagerFactory().newInstance(session,
                new LocalRepository(new File(tmp, "repository"))));
        CreateResourcesMojo mojo = new CreateResourcesMojo();
        set(mojo, "repoSession", session);
        set(mojo, "prefix", "CPC");
        set(mojo, "deviceTypes", deviceTypes);
        set(mojo, "pluginIds", "UnityInstanceGenerator,S7LogicGenerator");
        set(mojo, "templatesPrefix", "U_,S_");
        set(mojo, "targetDir", tmp.getPath());
        return mojo;
    }

    /**
     * Neither a session nor a target folder is set, since add-devices works on the current folder.
     */
    private static AddDevicesMojo addDevices(String pluginIds, String... deviceTypes) throws Exception {
        AddDevicesMojo mojo = set(new AddDevicesMojo(), "deviceTypes", deviceTypes);
        return set(mojo, "pluginIds", pluginIds);
    }

    @Test
    void createResourcesWritesThePackageAndItsDeviceTypes() throws Exception {
        createResources("AnalogInput", "DigitalInput").execute();

        File pkg = new File(tmp, "cpc-resources-package");
        String pom = read(pkg, "pom.xml");
        assertTrue(pom.contains("<groupId>cern.uab.resources.cpc</groupId>"));
        assertTrue(pom.contains("<artifactId>cpc-resources-package</artifactId>"));
        Properties plugins = new Properties();
        // Loading as Properties makes the check independent of key order and formatting.
        plugins.load(new StringReader(read(pkg, "src/build/plugin.properties")));
        assertEquals("UnityInstanceGenerator,S7LogicGenerator", plugins.getProperty("pluginIds"));
        assertEquals("U_,S_", plugins.getProperty("templatesPrefix"));
        String configuration = read(pkg, "src/main/resources/ResourcesPackageConfiguration.xml");
        // With no modelName set, the model file is CpcModel.xml.
        assertTrue(configuration.contains("<model>CpcModel.xml</model>"));
        assertTrue(configuration.contains("<plugin id=\"S7LogicGenerator\" templatesPrefix=\"S_\" />"));
        // The path is the local repository, then the groupId with dots as folders, the artifactId
        // and 1.0.0-SNAPSHOT.
        assertTrue(configuration.contains(new File(tmp, "repository/cern/uab/resources/cpc/cpc-resources-package/1.0.0-SNAPSHOT")
                .getAbsolutePath()));
        assertTrue(new File(pkg, "src/build/mergeDeviceTypes.xslt").exists());
        assertTrue(new File(pkg, "src/main/resources/CpcModel.xml").exists());
        assertTrue(read(pkg, "src/main/resources/DeviceTypes/DigitalInputDeviceType.xml")
                .contains("<deviceType name=\"DigitalInput\">"));
        // Each generator has its own folder, and each template is named prefix + device type +
        // "Template.py", e.g. U_AnalogInputTemplate.py.
        assertTrue(read(pkg, "src/main/resources/UnityInstanceGenerator/U_AnalogInputTemplate.py")
                .contains("UnityInstanceGenerator template for the AnalogInput device type"));
        assertTrue(new File(pkg, "src/main/resources/S7LogicGenerator/S_DigitalInputTemplate.py").exists());
        // create-resources writes no Configuration device type; add-devices writes it only when
        // createSpecsConfig is true.
        assertFalse(new File(pkg, "src/main/resources/DeviceTypes/ConfigurationDeviceType.xml").exists());
    }

    @Test
    void addDevicesAddsDeviceTypesToThePackageInTheCurrentFolder() throws Exception {
        createResources("AnalogInput").execute();
        File pkg = workInCopyOf(new File(tmp, "cpc-resources-package"));
        File analogInput = new File(pkg, "src/main/resources/DeviceTypes/AnalogInputDeviceType.xml");
        // The edit shows whether add-devices rewrites a device type that already exists.
        FileUtils.write(analogInput, "edited", StandardCharsets.UTF_8);

        set(addDevices("", "Valve", "AnalogInput"), "createSpecsConfig", true).execute();

        // Though pluginIds is empty, Valve gets templates for both generators with their U_ and S_
        // prefixes.
        assertTrue(read(pkg, "src/main/resources/DeviceTypes/ValveDeviceType.xml").contains("<deviceType name=\"Valve\">"));
        assertTrue(new File(pkg, "src/main/resources/UnityInstanceGenerator/U_ValveTemplate.py").exists());
        assertTrue(new File(pkg, "src/main/resources/S7LogicGenerator/S_ValveTemplate.py").exists());
        assertTrue(read(pkg, "src/main/resources/DeviceTypes/ConfigurationDeviceType.xml")
                .contains("<deviceType name=\"Configuration\">"));
        assertEquals("edited", read(pkg, "src/main/resources/DeviceTypes/AnalogInputDeviceType.xml"));
    }

    @Test
    void invalidParametersAreRefused() throws Exception {
        // Configuration is refused as a name, as are duplicates and names starting lower-case. A
        // model name without .xml is refused too.
        assertTrue(refusal(createResources("Configuration")).startsWith("The device type name 'Configuration' is forbidden."));
        assertTrue(refusal(createResources("Valve", "Valve")).endsWith("The device type Valve is duplicated."));
        assertTrue(refusal(createResources("analogInput")).startsWith("The device type identifier 'analogInput' does not match"));
        assertEquals("The UNICOS Model name must have the .xml extension",
                refusal(set(createResources("Valve"), "modelName", "Model.txt")));
        // Nothing is written for a refused run.
        assertEquals(0, tmp.list().length);

        workInCopyOf(null);
        // An empty folder with an empty pluginIds is refused. With an empty pom.xml and ids given,
        // the goal still needs the XSLT that create-resources writes under src/build.
        assertTrue(refusal(addDevices("", "Valve")).startsWith("The pluginIds parameter is not provided"));
        FileUtils.touch(new File("pom.xml"));
        assertTrue(refusal(addDevices("Generator", "Valve")).startsWith("The XSLT file doesn't exist"));
    }

    @Test
    void propertiesRules() {
        CreateResourcesMojo mojo = new CreateResourcesMojo();
        // Splits at the dash and capitalises each part: EAST-ENC becomes East + Enc.
        assertEquals("EastEnc", mojo.getUnicosIdCamelCase("EAST-ENC"));
        // Splits before capitals, and a digit stays with the letter before it, giving "S7".
        assertArrayEquals(new String[] { "S7", "Logic", "Generator" }, mojo.getPluginIdentifiers("S7LogicGenerator"));

        Properties p = new Properties();
        p.put(ACreateSourcesMojo.UNICOS_ID, "East-Enc");
        p.put(ACreateSourcesMojo.PLUGIN_ID, "UnityInstanceGenerator");
        mojo.addProperties(p);
        // The mixed-case East-Enc becomes lower-case with the dash turned into a dot.
        assertEquals("east.enc", p.get("unicos.identifier.package"));
        assertEquals("unity-instance-generator", p.get(ACreateSourcesMojo.PLUGIN_DASH_NAME));
        assertEquals("UNITY_INSTANCE_GENERATOR", p.get("plugin.constant.var"));

        // Three ids but two prefixes: C gets an empty prefix, and the joined list keeps a trailing
        // comma for it, "a_,b_,".
        mojo.pluginIds = "A,B,C";
        mojo.templatesPrefix = "a_,b_";
        mojo.setTemplatePrefixProperties(p);
        assertEquals("b_", p.get("B.templates.prefix"));
        assertEquals("", p.get("C.templates.prefix"));
        assertEquals("a_,b_,", p.get("plugin.templates.prefixes"));
    }
}
