// Stand-in for the host (the dedicated server's console): loads the mods as the loader does, starts
// the stand-in server and reads its commands from standard input, one a line.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

public class Main {
	public static void main(String[] args) throws Exception {
		FabricLoader.getInstance().initializeMods();
		MinecraftServer server = new MinecraftServer();
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split("\\s+");
			try {
				switch (words[0]) {
					case "" -> { }
					case "join" -> server.join(words[1]);
					// Runs the N ticks at once, unlike the game, which paces its ticks at 20 a
					// second.
					case "tick" -> server.tick(Integer.parseInt(words[1]));
					case "list" -> {
						for (ServerPlayer p : server.getPlayerList().getPlayers())
							System.out.println(p.getName() + ": level " + p.experienceLevel + ", "
									+ (int) (p.experienceProgress * p.getXpNeededForNextLevel()) + "/" + p.getXpNeededForNextLevel() + " points");
					}
					case "xp" -> {
						ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
						int levels = Integer.parseInt(words[2]);
						if (player == null) {
							System.out.println("Unknown player: " + words[1]);
						} else {
							// Sets the level and clears progress; the game's xp command has
							// separate add and set forms.
							player.experienceLevel = levels;
							player.experienceProgress = 0;
						}
					}
					default -> System.out.println("Unknown command: " + words[0] + " (join NAME, xp NAME LEVELS, tick N, list, stop)");
				}
			} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
				System.out.println("Missing or bad argument in: " + line);
			}
		}
		server.stop();
	}
}
