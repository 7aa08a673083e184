// Stand-in for the host (Fabric API): fired by the stand-in server when a player joins.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayConnectionEvents {
	public static final Event<Join> JOIN = new Event<>();

	public interface Join {
		/** The stand-in has no network, so sender is null. */
		void onPlayReady(ServerGamePacketListenerImpl handler, Object sender, MinecraftServer server);
	}
}
