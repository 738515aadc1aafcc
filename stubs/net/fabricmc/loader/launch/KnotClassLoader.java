// Stand-in for Fabric Loader's transforming class loader: loads the game and the mod child-first and
// passes every such class through the Mixin transformer before defining it.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class KnotClassLoader extends ClassLoader {
    /**
     * Only classes under these fixed prefixes are loaded child-first and transformed, and every
     * other class comes from the parent unchanged; Fabric Loader's own loader decides this by
     * where a class comes from, not by a prefix list.
     */
    private static final String[] TRANSFORMED = {"net.minecraft.", "com.mojang.", "com.vallalor."};

    static {
        registerAsParallelCapable();
    }

    IMixinTransformer transformer;

    KnotClassLoader(ClassLoader parent) {
        super("knot", parent);
    }

    static boolean isTransformed(String name) {
        for (String prefix : TRANSFORMED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    boolean isClassLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    byte[] readClassBytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isTransformed(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                loaded = findClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            byte[] bytes = readClassBytes(name);
            if (bytes != null) {
                bytes = transformer.transformClassBytes(name, name, bytes);
            } else {
                bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            }
            if (bytes == null) {
                throw new ClassNotFoundException(name);
            }
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
