package cern.uab.plugins.@unicos.identifier.package@;

/**
 * The @plugin.name@ plug-in of the @unicos.identifier.upper.case@ UAB component.
 */
public final class @plugin.main.class@ {

    /** The plug-in identifier */
    public static final String PLUGIN_ID = "@plugin.constant.var@";

    /** The plug-in name */
    public static final String PLUGIN_NAME = "@plugin.name@";

    /** The plug-in shortcut letter */
    public static final String SHORTCUT_LETTER = "@plugin.shortcut.letter@";

    /** The prefix of the plug-in's templates */
    public static final String TEMPLATES_PREFIX = "@templates.prefix@";

    private @plugin.main.class@() {
    }
}
