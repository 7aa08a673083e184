/*
 * Converts between xp levels and total xp points, and grants points to a player.
 */
package com.nortera.xprecovery;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class XPUtils {
	
	public static int getTotalExperienceForLevel(int level) {
		if(level <= 0) { return 0; }
		if(level <= 16) { return 6*level + level*level; }
		// Each band's quadratic continues the previous one: level 16 gives 96 + 256 = 352, and
		// level 17 gives 394.
		if(level <= 31) { return (int)Math.floor(2.5*level*level - 40.5*level + 360.0); }
		return (int)Math.floor(4.5*level*level - 162.5*level + 2220.0);
	}
	
	public static int getCurrentTotalExperience(Player player) {
		int currentLevel = player.experienceLevel;
		int xpAtLevel = getTotalExperienceForLevel(currentLevel);
		// Progress is a fraction of the current level, truncated to whole points: 0.5 of 10 needed
		// adds 5.
		int xpInCurrentLevel = (int)(player.experienceProgress * player.getXpNeededForNextLevel());
		return xpAtLevel + xpInCurrentLevel;
	}
	
	public static void addExperience(ServerPlayer player, int amount) {
		if (amount <= 0) return;
		player.giveExperiencePoints(amount);
	}
}
