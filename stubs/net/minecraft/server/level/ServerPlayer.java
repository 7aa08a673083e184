// Stand-in for the host (the game server): a player on the server.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public ServerPlayer(String name, UUID uuid) {
		super(name, uuid);
	}

	/** Adds the points to the level's progress, carrying each full level over. */
	public void giveExperiencePoints(int amount) {
		// Negative amounts never drop a level here, unlike the game.
		int points = Math.round(experienceProgress * getXpNeededForNextLevel()) + amount;
		while (points >= getXpNeededForNextLevel()) {
			points -= getXpNeededForNextLevel();
			experienceLevel++;
		}
		experienceProgress = (float) points / getXpNeededForNextLevel();
	}
}
