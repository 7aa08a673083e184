// Stand-in for the host (the game server): its players, its world folder, and starting, joining,
// ticking and stopping as the mod's events see them.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
	private final PlayerList playerList = new PlayerList();

	public PlayerList getPlayerList() {
		return playerList;
	}

	/** The world is the folder world under the one the server is started in. */
	public Path getWorldPath(LevelResource resource) {
		// The folder is fixed here. The game takes it from level-name.
		return Path.of("world").resolve(resource.folder);
	}

	/**
	 * Fires only SERVER_STARTED, not SERVER_STARTING.
	 */
	public void start() {
		ServerLifecycleEvents.SERVER_STARTED.listeners.forEach(listener -> listener.accept(this));
	}

	/** A player with the offline-mode id of the name, at level 0. */
	public ServerPlayer join(String name) {
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		ServerPlayer player = new ServerPlayer(name, uuid);
		playerList.getPlayers().add(player);
		ServerPlayConnectionEvents.JOIN.listeners.forEach(listener -> listener.onPlayReady(new ServerGamePacketListenerImpl(player), null, this));
		return player;
	}

	public void tick(int count) {
		for (int i = 0; i < count; i++)
			ServerTickEvents.END_SERVER_TICK.listeners.forEach(listener -> listener.accept(this));
	}

	public void stop() {
		ServerLifecycleEvents.SERVER_STOPPING.listeners.forEach(listener -> listener.accept(this));
	}
}
