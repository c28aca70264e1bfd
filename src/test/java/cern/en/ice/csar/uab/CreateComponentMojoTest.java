/*
 * Exercises create-component and add-plugins, which build a multi-module Maven component from
 * templates such as the plug-in class with @...@ tokens. The tests set the mojos' fields by
 * reflection, then read the written poms and Java files. The names follow fixed rules: prefix CPC
 * gives the folder cpc and the package cern.uab.plugins.cpc. UnityInstanceGenerator gives the
 * module cpc-unity-instance-generator, the constant UNITY_INSTANCE_GENERATOR and the name "Unity
 * Instance Generator".
 */
package cern.en.ice.csar.uab;

import static cern.en.ice.MojoFields.read;
import static cern.en.ice.MojoFields.refusal;
import static cern.en.ice.MojoFields.set;
import static cern.en.ice.MojoFields.workInCopyOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The create-component and add-plugins goals, through the Ant build file.
 */
class CreateComponentMojoTest {

    @TempDir
    File tmp;

    /**
     * The type parameter lets AddPluginToComponentMojo share this setup and keep its own type.
     * 1.8.2 is the lowest coreVersion accepted, as invalidParametersAreRefused shows.
     */
    private static <T extends CreateComponentMojo> T mojo(T mojo, String prefix, String pluginIds) throws Exception {
        set(mojo, "prefix", prefix);
        set(mojo, "pluginIds", pluginIds);
        set(mojo, "coreVersion", "1.8.2");
        return mojo;
    }

    /**
     * create-component writes into targetDir, here tmp; add-plugins instead works on the current
     * folder.
     */
    private CreateComponentMojo createComponent(String prefix, String pluginIds) throws Exception {
        return set(mojo(new CreateComponentMojo(), prefix, pluginIds), "targetDir", tmp.getPath());
    }

    @Test
    void createComponentWritesTheComponentAndItsPluginModules() throws Exception {
        // Shortcuts and prefixes are matched to plug-in ids by position: one shortcut for two ids
        // leaves the second without one.
        CreateComponentMojo mojo = createComponent("CPC", "UnityInstanceGenerator,S7LogicGenerator");
        set(mojo, "pluginShortcuts", "u");
        set(mojo, "templatesPrefix", "U_,S_");

        mojo.execute();

        File component = new File(tmp, "cpc");
        String pom = read(component, "pom.xml");
        assertTrue(pom.contains("<artifactId>cpc</artifactId>"));
        assertTrue(pom.contains("<uab.core.version>1.8.2</uab.core.version>"));
        assertTrue(pom.contains("<module>modules/cpc-unity-instance-generator</module>"));
        assertTrue(pom.contains("<module>modules/cpc-s7-logic-generator</module>"));
        assertTrue(read(component, "modules/cpc-s7-logic-generator/pom.xml")
                .contains("<artifactId>cpc-s7-logic-generator</artifactId>"));

        String unity = read(component,
                "modules/cpc-unity-instance-generator/src/main/java/cern/uab/plugins/cpc/UnityInstanceGenerator.java");
        assertTrue(unity.contains("PLUGIN_ID = \"UNITY_INSTANCE_GENERATOR\""));
        assertTrue(unity.contains("PLUGIN_NAME = \"Unity Instance Generator\""));
        assertTrue(unity.contains("SHORTCUT_LETTER = \"u\""));
        assertTrue(unity.contains("TEMPLATES_PREFIX = \"U_\""));
        // no shortcut given for the second plug-in: the first letter of its id
        String s7 = read(component, "modules/cpc-s7-logic-generator/src/main/java/cern/uab/plugins/cpc/S7LogicGenerator.java");
        assertTrue(s7.contains("SHORTCUT_LETTER = \"S\""));
        assertTrue(s7.contains("TEMPLATES_PREFIX = \"S_\""));
    }

    @Test
    void aGivenArtifactIdWinsOverTheDefaultOne() throws Exception {
        set(createComponent("EAST-ENC", "UnityInstanceGenerator,S7LogicGenerator"), "artifactIds", "my-unity").execute();

        String pom = read(new File(tmp, "east-enc"), "pom.xml");
        assertTrue(pom.contains("<module>modules/my-unity</module>"));
        assertTrue(pom.contains("<module>modules/east-enc-s7-logic-generator</module>"));
        assertTrue(new File(tmp, "east-enc/modules/my-unity/src/main/java/cern/uab/plugins/east/enc/UnityInstanceGenerator.java")
                .exists());
    }

    @Test
    void addPluginsAddsAModuleToTheComponentInTheCurrentFolder() throws Exception {
        createComponent("CPC", "UnityInstanceGenerator").execute();
        // add-plugins works on the current folder, so the new component is copied into test-work,
        // the only folder workInCopyOf accepts.
        File component = workInCopyOf(new File(tmp, "cpc"));
        AddPluginToComponentMojo mojo = mojo(new AddPluginToComponentMojo(), "CPC", "WinccoaGenerator");
        set(mojo, "parentVersion", "1.0.0-SNAPSHOT");

        mojo.execute();

        String pom = read(component, "pom.xml");
        assertTrue(pom.contains("<module>modules/cpc-unity-instance-generator</module>"));
        assertTrue(pom.contains("<module>modules/cpc-winccoa-generator</module>"));
        String modulePom = read(component, "modules/cpc-winccoa-generator/pom.xml");
        assertTrue(modulePom.contains("<version>1.0.0-SNAPSHOT</version>"));
        // The name splits only at capitals, so "Winccoa" stays one word.
        assertTrue(modulePom.contains("<name>Winccoa Generator</name>"));
        assertTrue(new File(component, "modules/cpc-winccoa-generator/src/main/java/cern/uab/plugins/cpc/WinccoaGenerator.java")
                .exists());
    }

    @Test
    void invalidParametersAreRefused() throws Exception {
        // Each refusal breaks one rule: a digit in the prefix, a repeated id, an id starting
        // lower-case, a coreVersion below 1.8.2, an artifact id with capitals.
        assertTrue(refusal(createComponent("CPC1", "Generator")).startsWith("The UNICOS identifier 'CPC1' does not match"));
        assertTrue(refusal(createComponent("CPC", "Generator,Generator")).endsWith("Generator is duplicated."));
        assertTrue(refusal(createComponent("CPC", "generator")).startsWith("The plugin identifier 'generator' does not match"));
        assertEquals("The minimum version for the coreVersion is 1.8.2",
                refusal(set(createComponent("CPC", "Generator"), "coreVersion", "1.8.1")));
        assertTrue(refusal(set(createComponent("CPC", "Generator"), "artifactIds", "MyGenerator"))
                .startsWith("The artifact identifier 'MyGenerator' does not match"));
        // No refused run wrote anything, so the checks happen before any file is created.
        assertEquals(0, tmp.list().length);

        // In an empty folder the project check fails. An empty pom.xml passes it but fails the
        // multi-module check.
        workInCopyOf(null);
        assertEquals("The current directory doesn't have a valid maven project.",
                refusal(mojo(new AddPluginToComponentMojo(), "CPC", "Generator")));
        FileUtils.touch(new File("pom.xml"));
        assertEquals("The current directory doesn't have a valid maven multi-module project.",
                refusal(mojo(new AddPluginToComponentMojo(), "CPC", "Generator")));
    }
}
