package com.nortera.xprecovery;

import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XPRecoveryMod implements ModInitializer {
    public static final String MOD_ID = "xp-recovery";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("XP Recovery initializing...");
        
        // Loads (and writes) the config during init so a broken file is reported at startup rather
        // than on the first tick.
        XPRecoveryConfig.getInstance();
        XPPlayerState.registerLifecycleEvents();

        // Main XP recovery logic - called on every server tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            XPRecoveryConfig cfg = XPRecoveryConfig.getInstance();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            	UUID uuid = player.getUUID();
            	
            	// Always check if new max level has been reached.
            	XPPlayerState.updateOnLevelUp(player);
            	
                // Check if player is below limit
                int recoveryLimit = XPPlayerState.computeRecoveryLimit(uuid, cfg);
                int nowTotal = XPUtils.getCurrentTotalExperience(player);
                
                // Stop recovery if limit reached
                if (nowTotal >= recoveryLimit)                	
                    continue;
                
                // Apply recovery based on interval
                int counter = XPPlayerState.incrementAndGetTickCounter(uuid);
                if (counter < cfg.recovery_interval) 
                	continue;

                XPPlayerState.resetTickCounter(uuid);
                int highestXp = XPPlayerState.getHighestHistoricalXp(uuid);
                // Example: highest xp 1395, ratio 0.01, extra 1 gives 13 + 1 = 14 points per
                // interval.
                int baseRecovery = (int)Math.floor(highestXp * cfg.recovery_ratio) + cfg.recovery_extra;
                
                // Skip if the recovery amount is not positive.
                if (baseRecovery <= 0)
                	continue;
                
                // Only heal up to the players current limit.
                int remaining = recoveryLimit - nowTotal;
                if (remaining <= 0)
                	continue;
                
                // Clamps the gain so one step never pushes the total past the limit.
                int actualRecovery = Math.min(baseRecovery, remaining);
                if (actualRecovery > 0) 
                    XPUtils.addExperience(player, actualRecovery);
            }
        });

        // Handle player join (ensure the player's record is up to date)
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.player;
            // Covers players whose level rose while the mod was not running, before the first tick
            // sees them.
            XPPlayerState.updateOnLevelUp(player);
        });
        
        LOGGER.info("XP Recovery initialized.");
    }
}
