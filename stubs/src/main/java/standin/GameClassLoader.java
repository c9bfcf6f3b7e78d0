// Stand-in for Forge's transforming class loader: defines the game's classes itself, child first, passing each through Mixin.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;

final class GameClassLoader extends ClassLoader {
    private static final String[] SHARED = {"java.", "org.spongepowered.", "org.objectweb.asm."};

    private final URLClassLoader classPath;
    private final boolean withComputerCraft;

    GameClassLoader(URL[] urls, boolean withComputerCraft) {
        super("game", GameClassLoader.class.getClassLoader());
        this.classPath = new URLClassLoader(urls, null);
        this.withComputerCraft = withComputerCraft;
    }

    /** A game without CC:Tweaked has none of its classes or resources. */
    private boolean hidden(String path) {
        return !withComputerCraft && path.startsWith("dan200/");
    }

    byte[] classBytes(String name) {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null)
            return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                for (String prefix : SHARED) {
                    if (name.startsWith(prefix))
                        return super.loadClass(name, resolve);
                }
                if (hidden(name.replace('.', '/')))
                    throw new ClassNotFoundException(name);
                byte[] bytes = classBytes(name);
                if (bytes == null)
                    return super.loadClass(name, resolve);
                // Only Mixin transforms each class here; Forge's loader also runs its other launch
                // plugins, such as the access transformer and the dist cleaner that strips code of
                // the other side.
                bytes = Loader.transformer.transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve)
                resolveClass(loaded);
            return loaded;
        }
    }

    @Override
    protected URL findResource(String name) {
        return hidden(name) ? null : classPath.findResource(name);
    }

    @Override
    public URL getResource(String name) {
        URL own = findResource(name);
        return own != null || hidden(name) ? own : super.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return hidden(name) ? Collections.emptyEnumeration() : classPath.findResources(name);
    }
}
