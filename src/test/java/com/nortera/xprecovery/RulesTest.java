/*
 * Checks the experience totals and the recovery limit directly, then that unreadable config and
 * data files stop neither the mod's load nor the server's start.
 */
package com.nortera.xprecovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class RulesTest {
	@Test
	void totalExperienceAtTheEdgesOfTheThreeFormulas() {
		assertEquals(0, XPUtils.getTotalExperienceForLevel(0));
		// The expected values are the game's totals on each side of the formula changes, such as
		// 16² + 6 × 16 = 352 and 2.5 × 17² − 40.5 × 17 + 360 = 394.
		assertEquals(352, XPUtils.getTotalExperienceForLevel(16));
		assertEquals(394, XPUtils.getTotalExperienceForLevel(17));
		assertEquals(1507, XPUtils.getTotalExperienceForLevel(31));
		assertEquals(1628, XPUtils.getTotalExperienceForLevel(32));
	}

	@Test
	void limitFromRatioAndExtraAndNeverBelowLevelZero() {
		ServerPlayer player = new ServerPlayer("Steve", UUID.randomUUID());
		player.experienceLevel = 30;
		XPPlayerState.updateOnLevelUp(player);
		XPRecoveryConfig cfg = new XPRecoveryConfig();
		cfg.limit_ratio = 0.5f;
		cfg.limit_extra = 2;
		// 394 is the total for level 17, that is half of 30 plus 2 levels; with −20 the level
		// would be −5, and the next assert expects level 0.
		assertEquals(394, XPPlayerState.computeRecoveryLimit(player.getUUID(), cfg));
		cfg.limit_extra = -20;
		assertEquals(0, XPPlayerState.computeRecoveryLimit(player.getUUID(), cfg));
	}

	@Test
	void brokenConfigAndDataFilesFallBackToDefaultsAndAFreshStart() throws Exception {
		Path file = XPRecoveryModTest.writeConfig("{\"recovery_interval\": }");
		FabricLoader.getInstance().initializeMods();
		assertEquals(20, XPRecoveryModTest.readJson(file).get("recovery_interval").getAsInt());

		// writeConfig removed the world folder, so the data folder is made again; the test passes
		// if start() then throws nothing on the corrupt file.
		Files.createDirectories(XPRecoveryModTest.DATA.getParent());
		Files.writeString(XPRecoveryModTest.DATA, "{\"a\": {");
		new MinecraftServer().start();
	}
}
