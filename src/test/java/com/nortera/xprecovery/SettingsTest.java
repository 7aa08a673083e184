/*
 * Loads the mod with a custom config, then checks that the rewritten file keeps only the five
 * known keys and raises an interval of 0 to 1, and that recovery then follows the ratio on each
 * tick.
 */
package com.nortera.xprecovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SettingsTest {
	@Test
	void settingsAreReadClampedRewrittenAndUsed() throws Exception {
		Path file = XPRecoveryModTest.writeConfig("{\"recovery_interval\": 0, \"recovery_ratio\": 0.01, \"limit_ratio\": 0.5, \"unknown\": 3}");
		FabricLoader.getInstance().initializeMods();

		JsonObject written = XPRecoveryModTest.readJson(file);
		assertEquals(Set.of("limit_ratio", "limit_extra", "recovery_interval", "recovery_ratio", "recovery_extra"), written.keySet());
		assertEquals(1, written.get("recovery_interval").getAsInt());
		assertEquals(0.01, written.get("recovery_ratio").getAsDouble(), 1e-6);

		MinecraftServer server = new MinecraftServer();
		server.start();
		ServerPlayer steve = XPRecoveryModTest.reachedThenLost(server, "Steve", 30);
		server.tick(1);
		// floor(1395 x 0.01) + 1 each tick.
		assertEquals(14, XPUtils.getCurrentTotalExperience(steve));
		// Half of level 30 is level 15, 315 xp, reached but not passed.
		server.tick(30);
		// Starting from 14, twenty-one more ticks make 308 and the 22nd would make 322, so the
		// assert expects the total held at 315.
		assertEquals(315, XPUtils.getCurrentTotalExperience(steve));
	}
}
