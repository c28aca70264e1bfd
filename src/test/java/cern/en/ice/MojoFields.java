package cern.en.ice;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.maven.plugin.Mojo;
import org.apache.maven.plugin.MojoExecutionException;

/**
 * Sets a mojo's fields as Maven does, prepares the tests' working folder and reads what the goals wrote.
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

    /**
     * Reads a file that a goal wrote.
     */
    public static String read(File dir, String path) throws IOException {
        return FileUtils.readFileToString(new File(dir, path), StandardCharsets.UTF_8);
    }

    /**
     * Runs a goal that must be refused, and returns the refusal's message.
     */
    public static String refusal(Mojo mojo) {
        return assertThrows(MojoExecutionException.class, mojo::execute).getMessage();
    }
}
