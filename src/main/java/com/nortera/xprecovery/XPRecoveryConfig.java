/*
 * Reads the mod's settings once, on the first getInstance call, from xp-recovery.json in the
 * Fabric config folder. An absent, empty or malformed file is replaced by the bundled default
 * resource, or by the field initializers if that resource cannot be read. In each case the result
 * is clamped and written back to the file.
 */
package com.nortera.xprecovery;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.api.FabricLoader;

public class XPRecoveryConfig {
	
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String CONFIG_FILE_NAME = "xp-recovery.json";
	private static final String DEFAULT_CONFIG_RESOURCE = "/xp-recovery-default.json";
	
    // Recovery limit: limit_ratio × highest_level + limit_extra
    // Represented as a level value.
    public float limit_ratio = 1.0f;
    public int limit_extra = 0;

    // Interval between recovery attempts (in ticks)
    public int recovery_interval = 20;

    // Recovery amount: recovery_ratio × highest_xp + recovery_extra
    public float recovery_ratio = 0.0f;
    public int recovery_extra = 1;

    /**
     * This stays null until the first getInstance call; after that the file is not read again.
     */
    private static XPRecoveryConfig instance;

    public static XPRecoveryConfig getInstance() {
        if (instance == null) 
            instance = load();
        return instance;
    }
    
	private static XPRecoveryConfig load() {
		File configDir = FabricLoader.getInstance().getConfigDir().toFile();
		if (!configDir.exists()) configDir.mkdirs();
		File configFile = new File(configDir, CONFIG_FILE_NAME);

		XPRecoveryConfig config = null;
		if (configFile.exists()) {
			try (FileReader reader = new FileReader(configFile, StandardCharsets.UTF_8)) {
				// Keys missing from the file keep the field initializers, because Gson builds the
				// object through the no-arg constructor. An empty file gives null.
				config = GSON.fromJson(reader, XPRecoveryConfig.class);
			} catch (IOException | JsonParseException e) {
				XPRecoveryMod.LOGGER.warn("Failed to read config file, using defaults and recreating", e);
			}
		}

		if (config == null) {
			config = loadDefaults();
			save(config, configFile);
		} else {
			config.validateAndClamp();
			// Rewriting a file that parsed fills in any missing keys and stores the clamped
			// values.
			save(config, configFile);
		}
		return config;
	}
	
	private static XPRecoveryConfig loadDefaults() {
		try (InputStream is = XPRecoveryConfig.class.getResourceAsStream(DEFAULT_CONFIG_RESOURCE);
		     InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
			XPRecoveryConfig cfg = GSON.fromJson(reader, XPRecoveryConfig.class);
			cfg.validateAndClamp();
			return cfg;
		} catch (IOException e) {
			XPRecoveryMod.LOGGER.warn("Failed to read default config resource, using hardcoded values", e);
			XPRecoveryConfig cfg = new XPRecoveryConfig();
			cfg.validateAndClamp();
			return cfg;
		}
	}
	
	private static void save(XPRecoveryConfig config, File configFile) {
		try (FileWriter writer = new FileWriter(configFile, StandardCharsets.UTF_8)) {
			GSON.toJson(config, writer);
		} catch (IOException e) {
			XPRecoveryMod.LOGGER.warn("Failed to write config file", e);
		}
	}
	
	private void validateAndClamp() {
		// A zero or negative interval becomes 1, so recovery can run at most once per tick.
		if (recovery_interval < 1) recovery_interval = 1;
	}
}
