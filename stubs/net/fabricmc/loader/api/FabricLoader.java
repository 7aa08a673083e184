// Stand-in for the host (the mod loader): the config folder, and starting the mods on the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;

public class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/** A server's game folder is the one it is started in. */
	public Path getConfigDir() {
		// A relative path here. The loader gives the game folder's config.
		return Path.of("config");
	}

	/** Reads fabric.mod.json from the classpath and calls onInitialize() of each class under entrypoints.main. */
	public void initializeMods() throws Exception {
		try (Reader reader = new InputStreamReader(FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main"))
				((ModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitialize();
		}
	}
}
