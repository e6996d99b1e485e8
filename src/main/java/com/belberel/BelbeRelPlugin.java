/*
 * Wires the plugin together on enable: it loads the JSON config first, passes it with the worlds
 * loaded at that moment to PaperAntiXrayConfigurator, then builds and enables the
 * ProtectionController. Both shared objects then go to one command handler. On disable only the
 * controller is shut down.
 */
package com.belberel;

import com.belberel.command.AntiXrayCommand;
import com.belberel.config.AntiXrayConfigManager;
import com.belberel.paper.PaperAntiXrayConfigurator;
import com.belberel.protection.ProtectionController;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class BelbeRelPlugin extends JavaPlugin {
    private AntiXrayConfigManager configManager;
    private ProtectionController protectionController;

    @Override
    public void onEnable() {
        this.configManager = new AntiXrayConfigManager(this);
        this.configManager.load();

        // Runs after load(), so it receives already clamped values, and it sees only worlds loaded
        // at this point.
        PaperAntiXrayConfigurator.applyIfEnabled(this, configManager.config(), getServer().getWorlds());

        this.protectionController = new ProtectionController(this, configManager);
        protectionController.enable();

        AntiXrayCommand command = new AntiXrayCommand(configManager, protectionController);
        // Bukkit returns null when the command name is not declared in plugin.yml, so registration
        // is skipped rather than failing.
        PluginCommand pluginCommand = getCommand("belberel");
        if (pluginCommand != null) {
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);
        }

        getLogger().info("Anti Xray++ Paper plugin enabled.");
    }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that threw before the controller was built, for
        // example when load() raised IllegalStateException.
        if (protectionController != null) {
            protectionController.disable();
        }
    }
}
