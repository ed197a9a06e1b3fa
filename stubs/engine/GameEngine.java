// Stand-in for the game engine's loader: loads the JNI stand-in (engine/czengine.c) that registers
// CzSdk's native bridges. The library is built into target/native/libczengine.so; the system
// property czsdk.engineLib may point elsewhere. Each class loader loads its own copy of the file,
// since the JVM binds a native library to one class loader only.
package engine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class GameEngine {
    private static boolean loaded;

    private GameEngine() {}

    public static synchronized void load() throws IOException {
        if (loaded) return;
        File lib = new File(System.getProperty("czsdk.engineLib", "target/native/libczengine.so"));
        File copy = File.createTempFile("czengine", ".so");
        copy.deleteOnExit();
        Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.load(copy.getAbsolutePath());
        loaded = true;
    }
}
