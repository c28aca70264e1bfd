package cern.en.ice.csar.uab;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.eclipse.aether.RepositorySystemSession;

/**
 * The class contains properties names and common methods for all the plug-ins of UAB.
 * 
 */
public abstract class ACreateSourcesMojo extends AbstractMojo {
    /**
     * The name of the parameter to put in the Ant task.
     */
    public static final String TARGET_DIR = "target.dir";
    public static final String FILE_SEPARATOR = "file.separator";
    public static final String DEVICE_TYPE_LIST = "device.type.list";
    public static final String PLUGIN_LIST = "plugin.list";

    public static final String UNICOS_ID = "unicos.identifier";
    private static final String UNICOS_ID_UPPER_CASE = "unicos.identifier.upper.case";
    private static final String UNICOS_ID_LOWER_CASE = "unicos.identifier.lower.case";
    private static final String UNICOS_ID_CAMEL_CASE = "unicos.identifier.camel.case";
    private static final String UNICOS_ID_PACKAGE = "unicos.identifier.package";
    private static final String UNICOS_ID_FOLDER = "unicos.identifier.folder";

    public static final String UNICOS_MODEL = "unicos.model.name";
    public static final String UNICOS_MODEL_WITH_PIPES = "unicos.model.name.with.pipes";

    public static final String CREATE_CONFIG_WORKSHEET = "spec.config.worksheet";

    public static final String PLUGIN_ID = "plugin.main.class";
    public static final String PLUGIN_DASH_NAME = "plugin.dash.name";
    protected static final String PLUGIN_CONST_VAR = "plugin.constant.var";
    protected static final String PLUGIN_NAME = "plugin.name";
    protected static final String PLUGIN_SHORTCUT_LETTER = "plugin.shortcut.letter";
    protected static final String PLUGIN_ARTIFACT_ID = "plugin.artifact.id";
    protected static final String PLUGIN_FOLDER = "plugin.folder";

    protected static final String TEMPLATES_PREFIX = "templates.prefix";

    protected static final String PROJECT_VERSION = "project.version";
    public static final String UAB_CORE_VERSION = "uab.core.version";

    protected static final String MAVEN_REPO_LOCATION = "maven.repository.location";
    protected static final String RESOURCES_PACKAGE_LOCATION = "resources.package.location";

    private static final String INCEPTION_YEAR = "inception.year";

    @Parameter(property = "pluginIds", required = true)
    protected String pluginIds;

    @Parameter(property = "targetDir")
    protected String targetDir;

    @Parameter(property = "templatesPrefix")
    protected String templatesPrefix = "";

    @Parameter(defaultValue = "${repositorySystemSession}", readonly = true)
    private RepositorySystemSession repoSession;

    /**
     * Add properties to the UAB component files.
     * 
     * @param p
     */
    protected void addProperties(Properties p) {
        String unicosId = p.getProperty(UNICOS_ID);

        if (unicosId != null && !"".equals(unicosId)) {
            p.put(UNICOS_ID_UPPER_CASE, unicosId.toUpperCase());
            p.put(UNICOS_ID_LOWER_CASE, unicosId.toLowerCase());
            p.put(UNICOS_ID_CAMEL_CASE, getUnicosIdCamelCase(unicosId));
            p.put(UNICOS_ID_PACKAGE, unicosId.toLowerCase().replace('-', '.'));
            p.put(UNICOS_ID_FOLDER, unicosId.toLowerCase().replace('-', '/'));
        }

        String pluginId = p.getProperty(PLUGIN_ID);

        if (pluginId != null && !"".equals(pluginId)) {
            String[] pluginSplit = getPluginIdentifiers(pluginId);
            String[] pluginSplitUpper = new String[pluginSplit.length];
            String[] pluginSplitLower = new String[pluginSplit.length];
            for (int i = 0; i < pluginSplit.length; i++) {
                pluginSplitUpper[i] = pluginSplit[i].toUpperCase();
                pluginSplitLower[i] = pluginSplit[i].toLowerCase();
            }
            addProperty(p, PLUGIN_CONST_VAR, StringUtils.join(pluginSplitUpper, "_"), true);
            addProperty(p, PLUGIN_DASH_NAME, StringUtils.join(pluginSplitLower, "-"), true);
            addProperty(p, PLUGIN_NAME, StringUtils.join(pluginSplit, " "), true);
            addProperty(p, PLUGIN_SHORTCUT_LETTER, pluginSplit[0].substring(0, 1));
            addProperty(p, PLUGIN_FOLDER, StringUtils.join(pluginSplitLower, "-"), true);
        }

        addProperty(p, INCEPTION_YEAR, Integer.toString(new GregorianCalendar().get(Calendar.YEAR)));
    }

    /**
     * Takes a UAB component identifier and return it in camelcase.
     * (e.g. EAST-ENC_2002 -> EastEnc_2002)
     * 
     * @param id
     * @return
     */
    protected String getUnicosIdCamelCase(String id) {
        // Put the first letter in uppercase
        String camelCaseId = id.substring(0, 1).toUpperCase() + id.substring(1).toLowerCase();

        // Find the dashes to put in uppercase the next character
        int index;
        while ((index = camelCaseId.indexOf('-')) > 0) {
            camelCaseId = camelCaseId.substring(0, index)
                    + camelCaseId.substring(index + 1, index + 2).toUpperCase()
                    + camelCaseId.substring(index + 2);
        }
        return camelCaseId;
    }

    /**
     * Add the property only if it does not exist in the properties object.
     * 
     * @param p
     * @param key
     * @param value
     */
    protected void addProperty(Properties p, String key, String value) {
        addProperty(p, key, value, false);
    }

    /**
     * Add the property and optionally overwrite it if it already exists.
     * 
     * @param p
     * @param key
     * @param value
     */
    protected void addProperty(Properties p, String key, String value, boolean overwrite) {
        if (!p.containsKey(key) || overwrite) {
            p.put(key, value);
        }
    }

    /**
     * Get a String array with the separate words that constitute the plug-in
     * name, which come from the class name of the <code>PLUGIN_ID</code>.
     * The class name is <code>UnicosDeviceFactoryPlugin</code> and the
     * method will return the string array [ Unicos, Device, Factory, Plugin ]
     * 
     * @param pluginId can be ABSamIador
     * @return array of strings
     */
    protected String[] getPluginIdentifiers(String pluginId) {
        if (pluginId == null || "".equals(pluginId)) {
            return new String[] {};
        } else {
            List<String> groups = new ArrayList<String>();
            Pattern p = Pattern.compile("([A-Z]+[^A-Z]*)");
            Matcher m = p.matcher(pluginId);
            while (m.find()) {
                groups.add(m.group());
            }
            String[] strs = new String[groups.size()];
            groups.toArray(strs);
            return strs;
        }
    }

    /**
     * Sets the template prefix properties for each specific located in the templates folder.
     * Each plug-in contains a property XXXX.templates.prefix where XXX is the plugin name 
     * from a given id (e.g. id ABSamIador, prefix0 property ABSamIador.templates.prefix).
     * The code populates all specific prefixes from the template prefix and prefixes on the class.
     * Also, defines a property plugin.templates.prefixes with the prefixes.
     * 
     * @param p
     */
    protected void setTemplatePrefixProperties(Properties p) {
        String[] plugins = pluginIds.split(",");
        String[] prefixes = templatesPrefix.split(",");
        String[] pluginPrefixes = new String[plugins.length];

        for (int i = 0; i < plugins.length; i++) {
            String plugin = plugins[i];
            String prefix = (prefixes.length > i) ? prefixes[i] : "";
            pluginPrefixes[i] = prefix;
            p.put(plugin + "." + ACreateSourcesMojo.TEMPLATES_PREFIX, prefix);
        }

        p.put("plugin." + ACreateSourcesMojo.TEMPLATES_PREFIX + "es", StringUtils.join(pluginPrefixes, ","));
    }

    /**
     * Gets the base directory of the local maven repository.
     * 
     * @return local maven repository
     */
    protected File getLocalRepositoryBaseDir() {
        return repoSession.getLocalRepository().getBasedir();
    }
}
