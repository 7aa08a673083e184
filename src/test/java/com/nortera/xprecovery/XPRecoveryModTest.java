package com.nortera.xprecovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's jobs with the default settings, loaded as the start loads it. */
class XPRecoveryModTest {
	/**
	 * The file where the tests expect the mod's records: world/data, as
	 * getWorldPath(LevelResource.DATA) gives it, then the mod's own folder.
	 */
	static final Path DATA = Path.of("world/data/xp-recovery/xp-recovery-data.json");
	static final MinecraftServer server = new MinecraftServer();

	/** Removes what an earlier test class's start wrote into the working folder. */
	static void clean() throws IOException {
		for (String dir : new String[] {"config", "world"})
			if (Files.exists(Path.of(dir)))
				try (Stream<Path> paths = Files.walk(Path.of(dir))) {
					// Files.walk gives each folder before its contents, so reverse order deletes
					// the children first; a folder that still has files would not be deleted.
					paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
	}

	/** Writes config/xp-recovery.json into a clean working folder, before the mod is loaded. */
	static Path writeConfig(String json) throws IOException {
		// Clearing first means the mod reads only this config at load and finds no old data file.
		clean();
		Path file = Path.of("config/xp-recovery.json");
		Files.createDirectories(file.getParent());
		return Files.writeString(file, json);
	}

	/** A player who reached the level, was seen by one tick, then lost every level. */
	static ServerPlayer reachedThenLost(MinecraftServer server, String name, int level) {
		ServerPlayer player = server.join(name);
		player.experienceLevel = level;
		// This tick lets the mod's tick handler see the level before it drops; progress stays 0,
		// so the total afterwards is 0.
		server.tick(1);
		player.experienceLevel = 0;
		return player;
	}

	static JsonObject readJson(Path path) throws IOException {
		return JsonParser.parseString(Files.readString(path)).getAsJsonObject();
	}

	@BeforeAll
	static void start() throws Exception {
		// With no config present, the mod's load is expected to write the defaults, which
		// firstStartWritesTheDefaults compares.
		clean();
		FabricLoader.getInstance().initializeMods();
		server.start();
	}

	@Test
	void firstStartWritesTheDefaults() throws IOException {
		try (InputStream defaults = XPRecoveryModTest.class.getResourceAsStream("/xp-recovery-default.json")) {
			// Parsed JSON is compared, so layout and key order in the file do not matter.
			assertEquals(JsonParser.parseString(new String(defaults.readAllBytes(), StandardCharsets.UTF_8)), readJson(Path.of("config/xp-recovery.json")));
		}
	}

	@Test
	void recordIsKeptOnJoinAndTickSavedAndLoaded() throws IOException {
		ServerPlayer steve = reachedThenLost(server, "Steve", 30);
		// Alex is never added to the player list or ticked, so his record can come only from the
		// JOIN handler, which sees level 12 already set.
		ServerPlayer alex = new ServerPlayer("Alex", java.util.UUID.randomUUID());
		alex.experienceLevel = 12;
		ServerPlayConnectionEvents.JOIN.listeners.forEach(l -> l.onPlayReady(new ServerGamePacketListenerImpl(alex), null, server));
		// Stopping fires SERVER_STOPPING, and the record file is read after it; 1395 is the total
		// for level 30.
		server.stop();

		JsonObject data = readJson(DATA);
		JsonObject record = data.getAsJsonObject(steve.getUUID().toString());
		assertEquals(30, record.get("highest_level").getAsInt());
		assertEquals(1395, record.get("highest_xp").getAsInt());
		assertEquals(12, data.getAsJsonObject(alex.getUUID().toString()).get("highest_level").getAsInt());

		// The next start takes the record from the file: level 1 (7 xp) is the limit now.
		Files.writeString(DATA, "{\"" + steve.getUUID() + "\": {\"highest_level\": 1, \"highest_xp\": 7}}");
		MinecraftServer restarted = new MinecraftServer();
		restarted.start();
		// join derives the id from the name, so this Steve has the same UUID as the record written
		// above.
		ServerPlayer again = restarted.join("Steve");
		// 200 ticks at the default interval of 20 give ten recoveries, more than the 7 points
		// needed, so the assert also checks the cap.
		restarted.tick(20 * 10);
		assertEquals(7, XPUtils.getCurrentTotalExperience(again));
	}

	@Test
	void recoveryGivesTheAmountEachIntervalUpToTheLimit() {
		ServerPlayer bob = reachedThenLost(server, "Bob", 1);
		// The asserts expect nothing in the next 19 ticks and one point on the 20th, which matches
		// an interval of 20.
		server.tick(19);
		assertEquals(0, XPUtils.getCurrentTotalExperience(bob));
		server.tick(1);
		assertEquals(1, XPUtils.getCurrentTotalExperience(bob));
		server.tick(20 * 10);
		// Level 1 is 7 points in all, so the next 200 ticks stop at exactly level 1 with no
		// progress toward level 2.
		assertEquals(7, XPUtils.getCurrentTotalExperience(bob));
		assertEquals(1, bob.experienceLevel);
	}

	@Test
	void amountThatIsNotPositiveGivesNothing() {
		XPRecoveryConfig cfg = XPRecoveryConfig.getInstance();
		ServerPlayer eve = reachedThenLost(server, "Eve", 5);
		// The config is one shared instance, so this change reaches the running server; finally
		// puts back 1 for the tests that follow.
		cfg.recovery_extra = -1;
		try {
			// Forty ticks cover two intervals of 20.
			server.tick(40);
		} finally {
			cfg.recovery_extra = 1;
		}
		assertEquals(0, XPUtils.getCurrentTotalExperience(eve));
	}
}
