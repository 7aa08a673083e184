// Stand-in for the host (the game server): a folder in the world.
package net.minecraft.world.level.storage;

public class LevelResource {
	public static final LevelResource DATA = new LevelResource("data");

	public final String folder;

	private LevelResource(String folder) {
		this.folder = folder;
	}
}
