package xyz.ralverix.limitter.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Keeps the fields of a subclass in a YAML file, one key for each field under its own name. A
 * field marked Create holds a section of its own, and one marked Ignore is left out.
 */
public abstract class Config {

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Comment {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Create {
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Ignore {
    }

    protected Config() {
        for (Field field : this.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Create.class)) {
                try {
                    field.set(this, field.getType().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Sets each field from the file, where it exists. A key missing from the file leaves the value
     * in memory.
     */
    public void load(File file) {
        if (!file.exists()) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            read(this, new Yaml().load(reader));
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("Could not load " + file, e);
        }
    }

    public void save(File file) {
        final StringBuilder yaml = new StringBuilder();
        try {
            write(this, "", yaml);
            Files.write(file.toPath(), yaml.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not save " + file, e);
        }
    }

    private static void read(Object object, Map<?, ?> yaml) throws ReflectiveOperationException {
        for (Field field : object.getClass().getDeclaredFields()) {
            final Object value = yaml.get(field.getName());
            if (field.isAnnotationPresent(Ignore.class) || value == null) {
                continue;
            }
            if (field.isAnnotationPresent(Create.class)) {
                read(field.get(object), (Map<?, ?>) value);
            } else {
                // A whole number is widened for a double field, and lists come as ArrayList
                field.set(object, value instanceof String ? ((String) value).replace("%nl%", "\n") : value);
            }
        }
    }

    private static void write(Object object, String indent, StringBuilder yaml) throws ReflectiveOperationException {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            final Object value = field.get(object);
            // A section also carries the comment of its class
            for (Comment comment : new Comment[] {field.getAnnotation(Comment.class), field.getType().getAnnotation(Comment.class)}) {
                if (comment != null) {
                    yaml.append(indent).append("# ").append(comment.value()).append('\n');
                }
            }
            yaml.append(indent).append(field.getName()).append(':');
            if (field.isAnnotationPresent(Create.class)) {
                yaml.append('\n');
                write(value, indent + "  ", yaml);
            } else if (value instanceof List) {
                yaml.append(((List<?>) value).isEmpty() ? " []" : "");
                for (Object item : (List<?>) value) {
                    yaml.append('\n').append(indent).append("  - ").append(quote(item));
                }
                yaml.append('\n');
            } else {
                yaml.append(' ').append(quote(value)).append('\n');
            }
        }
    }

    /**
     * Strings go in single quotes, where only a quote itself is doubled, and line breaks as %nl%.
     */
    private static Object quote(Object value) {
        return value instanceof String ? "'" + ((String) value).replace("'", "''").replace("\n", "%nl%") + "'" : value;
    }
}
