/*
 * Keeps, for each player, the highest level ever reached and the total xp that level takes, plus a
 * per-player tick counter. The records live in a static map. It is replaced from a JSON file in
 * the world's data folder when the server starts and written back when it stops. The tick counter
 * stays in memory and starts empty on each launch. updateOnLevelUp only ever raises a record, and
 * computeRecoveryLimit turns that record into a total-xp cap using the config.
 */
package com.nortera.xprecovery;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class XPPlayerState {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String DATA_FILE = "xp-recovery-data.json";
	
	// In-memory storage for persistent data. Lookups are done with the UUID as a string (JSON object keys are strings),
	// but the tick counter is a runtime-only construct and is keyed by UUID directly for quick lookups.
	private static Map<String, PlayerData> persistentData = new HashMap<>();
	private static final Object2IntMap<UUID> tickCounter = new Object2IntOpenHashMap<>();
	
	static
	{
		// If the key doesn't exist, tick counter starts at 0
		tickCounter.defaultReturnValue(0);
	}
	
	/**
	 * Gson reads and writes these field names as the JSON keys, so renaming them breaks existing
	 * data files.
	 */
	private static class PlayerData
	{
		int highest_level = 0;
		int highest_xp = 0;
	}
	
	public static void registerLifecycleEvents() {
		ServerLifecycleEvents.SERVER_STARTED.register(server -> persistentData = load(server));
		// Nothing is written between start and stop, so records raised during a run exist only in
		// memory until the server stops.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> save(server, persistentData));
	}
	
	private static Path getDataPath(MinecraftServer server) {
		return server.getWorldPath(LevelResource.DATA).resolve("xp-recovery").resolve(DATA_FILE);
	}
	
	private static Map<String, PlayerData> load(MinecraftServer server) {
		Path path = getDataPath(server);
		if (!Files.exists(path)) 
			return new HashMap<>();
		
		try (BufferedReader reader = Files.newBufferedReader(path)) {
			Type type = new TypeToken<Map<String, PlayerData>>(){}.getType();
			Map<String, PlayerData> data = GSON.fromJson(reader, type);
			// Gson yields null for an empty file. An unreadable or malformed file also gives an
			// empty map, and the next save overwrites it.
			return data != null ? data : new HashMap<>();
		} catch (IOException | JsonParseException e) {
			XPRecoveryMod.LOGGER.warn("Failed to load XP recovery data, starting fresh", e);
			return new HashMap<>();
		}
	}
	
	private static void save(MinecraftServer server, Map<String, PlayerData> data) {
		Path path = getDataPath(server);
		try {
			// The xp-recovery folder may not exist on a new world, so it is created before
			// writing.
			Files.createDirectories(path.getParent());
			try (BufferedWriter writer = Files.newBufferedWriter(path)) {
				GSON.toJson(data, writer);
			}
		} catch (IOException e) {
			XPRecoveryMod.LOGGER.warn("Failed to save XP recovery data", e);
		}
	}
	
	private static PlayerData getDataOrCreate(UUID uuid)
	{
		// Only writers create records here; the getters below use get, so reading an unknown
		// player adds no entry.
		return persistentData.computeIfAbsent(uuid.toString(), k -> new PlayerData());
	}
	
	public static int getHighestHistoricalLevel(UUID uuid) {
		PlayerData d = persistentData.get(uuid.toString());
		return d == null ? 0 : d.highest_level;
	}
	
	public static int getHighestHistoricalXp(UUID uuid) {
		PlayerData d = persistentData.get(uuid.toString());
		return d == null ? 0 : d.highest_xp;
	}

	public static boolean updateOnLevelUp(ServerPlayer player) {
		int currentLevel = player.experienceLevel;
		UUID uuid = player.getUUID();
		int prevLvl = getHighestHistoricalLevel(uuid);
		
		// The check is strictly greater, so the record never drops when a player loses levels and
		// is not rewritten at an equal level. It returns true only when the record rose.
		if (currentLevel > prevLvl) {
			PlayerData d = getDataOrCreate(uuid);
			d.highest_level = currentLevel;
			// This stores the xp at the start of the level and ignores progress into it: reaching
			// level 10 stores 6*10 + 10*10 = 160.
			d.highest_xp = XPUtils.getTotalExperienceForLevel(currentLevel);
			return true;
		}
		return false;
	}
	
	public static int computeRecoveryLimit(UUID uuid, XPRecoveryConfig cfg) {
		int highestLvl = getHighestHistoricalLevel(uuid);
		// Example: highest 30, ratio 0.5, extra 2 gives floor(17.0) = 17, which is 2.5*17*17 - 40.5*17 + 360 =
		// 394 total xp.
		int playerLevelLimit = (int)Math.floor(highestLvl * cfg.limit_ratio + cfg.limit_extra);
		// A negative limit_extra can push the result below zero, so it is clamped and the cap
		// becomes 0 xp.
		if (playerLevelLimit < 0) playerLevelLimit = 0;
		
		// Players won't be automatically levelled to achieve the limit, so convert it to a total xp *limit*,
		// and the recovery logic will do the rest.
		return XPUtils.getTotalExperienceForLevel(playerLevelLimit);
	}
	
	public static int incrementAndGetTickCounter(UUID uuid) {
		// A player not seen before starts from 0, so the first call returns 1.
		int next = tickCounter.getInt(uuid) + 1;
		tickCounter.put(uuid, next);
		return next;
	}
	
	public static void resetTickCounter(UUID uuid) {
		tickCounter.put(uuid, 0);
	}
}
