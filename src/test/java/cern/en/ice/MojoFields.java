package cern.en.ice;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.commons.io.FileUtils;

/**
 * Sets a mojo's fields as Maven does, and prepares the tests' working folder.
 */
public final class MojoFields {

    private MojoFields() {
    }

    /**
     * Sets the field of the given name, declared in the object's class or in a superclass.
     */
    public static <T> T set(T target, String name, Object value) throws ReflectiveOperationException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return target;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Empties the current folder, surefire's test-work folder, and copies the given folder's files into it.
     */
    public static File workInCopyOf(File source) throws IOException {
        File cwd = new File("").getAbsoluteFile();
        if (!"test-work".equals(cwd.getName())) {
            throw new IllegalStateException("The tests must run in target/test-work, not in " + cwd);
        }
        FileUtils.cleanDirectory(cwd);
        if (source != null) {
            FileUtils.copyDirectory(source, cwd);
        }
        return cwd;
    }
}
