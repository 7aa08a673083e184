// Stand-in for the host (the game): a player's name, id and experience.
package net.minecraft.world.entity.player;

import java.util.UUID;

public class Player {
	public int experienceLevel;
	/** The fraction of the current level done. */
	public float experienceProgress;
	private final String name;
	private final UUID uuid;

	public Player(String name, UUID uuid) {
		this.name = name;
		this.uuid = uuid;
	}

	/**
	 * Gives a String here. The game's getName gives a Component.
	 */
	public String getName() {
		return name;
	}

	public UUID getUUID() {
		return uuid;
	}

	public int getXpNeededForNextLevel() {
		if (experienceLevel <= 15) return 2 * experienceLevel + 7;
		if (experienceLevel <= 30) return 5 * experienceLevel - 38;
		return 9 * experienceLevel - 158;
	}
}
