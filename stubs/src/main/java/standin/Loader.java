// Stand-in for Forge's mod loader: weaves the mod's mixins with the real Mixin library, starts a game and reads typed commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Loader {
    static IMixinTransformer transformer;
    private static Boolean computerCraft;

    private Loader() {
    }

    public static void main(String[] args) throws Exception {
        boolean withComputerCraft = !String.join(" ", args).equals("--without computercraft");
        Function<String, String> game = start(withComputerCraft);
        System.out.println(game.apply("help"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (!line.isBlank())
                System.out.println(game.apply(line.trim()));
        }
    }

    /**
     * Starts a new game in a class loader of its own, so each game has fresh static state. Mixin and its plugin
     * are set up once per JVM, with or without CC:Tweaked: a run without it needs a JVM of its own.
     */
    @SuppressWarnings("unchecked")
    public static synchronized Function<String, String> start(boolean withComputerCraft) throws Exception {
        if (computerCraft != null && computerCraft != withComputerCraft)
            throw new IllegalStateException("This JVM's mixins were set up " + (computerCraft ? "with" : "without") + " CC:Tweaked");
        GameClassLoader loader = new GameClassLoader(classPath(), withComputerCraft);
        if (transformer == null) {
            computerCraft = withComputerCraft;
            MixinService.loader = loader;
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            // As Forge does, the configs are the ones the mod's manifest names.
            String modRoot = loader.getResource("META-INF/mods.toml").toString().replace("META-INF/mods.toml", "");
            try (InputStream in = new URL(modRoot + "META-INF/MANIFEST.MF").openStream()) {
                for (String config : new Manifest(in).getMainAttributes().getValue("MixinConfigs").split(","))
                    Mixins.addConfiguration(config.trim());
            }
            MixinService.phaseConsumer.accept(MixinEnvironment.Phase.INIT);
            MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
            transformer = MixinService.transformerFactory.createTransformer();
        }
        Class<?> game = Class.forName("standin.Game", true, loader);
        return (Function<String, String>) game.getConstructor(boolean.class).newInstance(withComputerCraft);
    }

    private static URL[] classPath() throws MalformedURLException {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            urls.add(new File(entry).toURI().toURL());
        return urls.toArray(new URL[0]);
    }
}
