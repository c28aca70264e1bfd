package cern.en.ice.csar.uab.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extracts folders from a JAR file.
 */
public final class JarFileExtractor {

    /** The logger */
    private static final Logger LOGGER = Logger.getLogger(JarFileExtractor.class.getName());

    /**
     * This class should not be instantiated.
     */
    private JarFileExtractor() {
        // Empty constructor
    }

    /**
     * Extracts every entry under the given folder of the JAR into the destination, keeping the
     * sub-paths and the entries' times.
     * 
     * @param jar the JAR file
     * @param folder the folder inside the JAR, e.g. "ant"
     * @param destination the destination directory
     * @return false when the folder is not in the JAR or a file can't be written
     */
    public static boolean extractFolder(JarFile jar, String folder, String destination) {
        final String prefix = folder + "/";
        boolean found = false;
        try {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (!entry.getName().startsWith(prefix)) {
                    continue;
                }
                found = true;
                File target = new File(destination, entry.getName().substring(prefix.length()));
                if (entry.isDirectory()) {
                    Files.createDirectories(target.toPath());
                    continue;
                }
                Files.createDirectories(target.getParentFile().toPath());
                try (InputStream in = jar.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // the templates keep the JAR's time, so that Ant copies don't overwrite newer files
                target.setLastModified(entry.getTime());
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception extracting the folder " + folder + " from " + jar.getName(), e);
            return false;
        }
        return found;
    }
}
