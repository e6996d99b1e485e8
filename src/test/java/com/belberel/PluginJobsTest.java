package com.belberel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * One test for each job in the plugin's job list, through the plugin as the server loads it.
 */
class PluginJobsTest extends ServerTest {
    @Test
    void enableRegistersCommandAndTabCompleter() throws Exception {
        assertTrue(start().contains("[BelbeRel] INFO: Anti Xray++ Paper plugin enabled."));
        assertTrue(run("belberel status").contains("Anti Xray++ status:"));
        assertEquals("[reload, status, debug]\n", run("tab console belberel "));
    }

    @Test
    void configFileIsCreatedWithDefaultsAndWrittenBackNormalized() throws Exception {
        start();
        assertTrue(read("config/belberel.json").contains("\"revealDistance\": 6,"));
        write("config/belberel.json", "{\"revealDistance\": 9}");
        run("belberel reload");
        assertContainsAll(read("config/belberel.json"), "\"revealDistance\": 9,", "\"replacementMode\": \"SMART\",");
    }

    @Test
    void paperAntiXraySettingsAreWrittenForDefaultsAndEachWorld() throws Exception {
        start();
        for (String path : new String[]{"config/paper-world-defaults.yml", "world/paper-world.yml",
                "world_nether/paper-world.yml", "world_the_end/paper-world.yml"}) {
            String yaml = read(path);
            assertTrue(yaml.startsWith("anticheat:\n  anti-xray:\n    enabled: true\n    engine-mode: 2\n"), path);
            assertTrue(yaml.contains("    - air\n    - coal_ore\n"), path);
        }
    }

    @Test
    void statusReportsSettings() throws Exception {
        start();
        assertEquals("§bAnti Xray++ status:\n"
                + "§7enabled=true, revealDistance=6, ores=true, containers=true, spawners=true\n"
                + "§7protectedBlocks=51, replacementMode=SMART, debug=false, protocolLib=false\n",
                run("belberel status"));
    }

    @Test
    void reloadReadsTheFileAndRequeuesOnlinePlayers() throws Exception {
        start();
        run("setblock world 1 60 1 DIAMOND_ORE", "join Steve", "tick 40");
        write("config/belberel.json", "{\"replacementMode\": \"DEEPSLATE\"}");
        assertEquals("§aAnti Xray++ config reloaded.\n", run("belberel reload"));
        assertTrue(run("tick 25").contains("[Steve] block world 1 60 1 DEEPSLATE"));
    }

    @Test
    void debugIsWrittenAtOnce() throws Exception {
        start();
        assertEquals("§aAnti Xray++ debug mode enabled.\n", run("belberel debug ON"));
        assertTrue(read("config/belberel.json").contains("\"debugMode\": true"));
        assertEquals("§eUsage: /belberel debug <on|off>\n", run("belberel debug yes"));
    }

    @Test
    void commandGuardsPermissionUsageAndUnknownWords() throws Exception {
        start();
        run("join Steve");
        assertEquals("[Steve] §cYou do not have permission to use Anti Xray++.\n", run("sudo Steve belberel status"));
        run("op Steve");
        assertEquals("[Steve] §eUsage: /belberel <reload|status|debug on|debug off>\n", run("sudo Steve belberel"));
        assertEquals("[Steve] §cUnknown subcommand.\n", run("sudo Steve belberel fly"));
        assertTrue(run("sudo Steve belberel StAtUs").contains("[Steve] §bAnti Xray++ status:"));
    }

    @Test
    void tabCompletionByPrefixAndOnlyWithPermission() throws Exception {
        start();
        assertEquals("[debug]\n", run("tab console belberel De"));
        assertEquals("[on, off]\n", run("tab console belberel debug "));
        run("join Steve");
        assertEquals("[]\n", run("tab Steve belberel "));
    }

    @Test
    void joinSendsRealOpenOresAndFakeBuriedOnesAfterTwentyTicks() throws Exception {
        start();
        run("setblock world 1 63 1 DIAMOND_ORE", "setblock world 1 60 1 DIAMOND_ORE", "join Steve");
        assertFalse(run("tick 19").contains("block"));
        String sent = run("tick 21");
        assertTrue(sent.contains("[Steve] block world 1 63 1 DIAMOND_ORE\n"));
        assertTrue(sent.contains("[Steve] block world 1 60 1 STONE\n"));
    }

    @Test
    void movingRescansOnlyWhenCrossingAChunkBorder() throws Exception {
        start();
        run("setblock world 1 60 1 DIAMOND_ORE", "setblock world 85 10 0 DIAMOND_ORE", "join Steve", "tick 40");
        assertFalse(run("tp Steve world 15.5 64 0.5", "tick 60").contains("block"));
        // Chunk 5 is loaded only once the player stands in chunk 1.
        assertContainsAll(run("tp Steve world 20.5 64 0.5", "tick 60"), "[Steve] block world 1 60 1 STONE\n",
                "[Steve] block world 85 10 0 STONE\n");
    }

    @Test
    void breakingResendsTheCubeOnceTheBlockIsGone() throws Exception {
        start();
        run("setblock world 3 10 3 DIAMOND_ORE", "join Steve", "tp Steve world 6 10 3", "tick 40");
        assertFalse(run("break Steve 4 10 3").contains("block"));
        assertEquals("[Steve] block world 3 10 3 DIAMOND_ORE\n", run("tick 1"));
    }

    @Test
    void quitDropsTheQueuedChunks() throws Exception {
        write("config/belberel.json", "{\"maxChunkScansPerTick\": 1}");
        start();
        run("setblock world -60 10 -40 DIAMOND_ORE", "join Steve", "tick 22");
        assertFalse(run("quit Steve", "join Steve", "tick 23").contains("block"));
    }

    @Test
    void smartReplacementFollowsWorldAndDepth() throws Exception {
        start();
        run("setblock world 1 30 1 DIAMOND_ORE", "setblock world 2 30 1 DEEPSLATE_DIAMOND_ORE",
                "setblock world 1 -30 1 DIAMOND_ORE", "setblock world_nether 1 30 1 NETHER_GOLD_ORE",
                "setblock world_the_end 1 30 1 DIAMOND_ORE", "join Steve");
        String sent = run("tick 40", "tp Steve world_nether 0.5 64 0.5", "tick 40",
                "tp Steve world_the_end 0.5 64 0.5", "tick 40");
        assertTrue(sent.contains("[Steve] block world 1 30 1 STONE\n"));
        assertTrue(sent.contains("[Steve] block world 2 30 1 DEEPSLATE\n"));
        assertTrue(sent.contains("[Steve] block world 1 -30 1 DEEPSLATE\n"));
        assertTrue(sent.contains("[Steve] block world_nether 1 30 1 NETHERRACK\n"));
        assertTrue(sent.contains("[Steve] block world_the_end 1 30 1 END_STONE\n"));
    }

    @Test
    void protectionSwitchesChooseWhatIsHidden() throws Exception {
        write("config/belberel.json", "{\"obfuscateOres\": false, \"obfuscateSpawners\": false}");
        start();
        run("setblock world 1 60 1 DIAMOND_ORE", "setblock world 2 60 1 ANCIENT_DEBRIS",
                "setblock world 3 60 1 CHEST", "setblock world 4 60 1 SPAWNER", "join Steve");
        assertEquals("[Steve] block world 3 60 1 STONE\n", run("tick 40"));
        write("config/belberel.json", "{\"obfuscateContainers\": false}");
        run("belberel reload");
        assertEquals("[Steve] block world 1 60 1 STONE\n[Steve] block world 2 60 1 STONE\n"
                + "[Steve] block world 4 60 1 STONE\n", run("tick 25"));
        write("config/belberel.json", "{\"enabled\": false}");
        assertFalse(run("belberel reload", "tick 40").contains("block"));
    }

    @Test
    void withoutProtocolLibTheHookStaysOffAndThePluginWorks() throws Exception {
        write("config/belberel.json", "{\"requireProtocolLibForChunkPackets\": true}");
        String log = start();
        assertTrue(log.contains("requireProtocolLibForChunkPackets is true, but ProtocolLib is not installed."));
        assertTrue(log.contains("ProtocolLib is not active."));
        assertTrue(run("belberel status").contains("protocolLib=false"));
    }

    @Test
    void disableUnregistersTheListener() throws Exception {
        start();
        run("setblock world 3 10 3 DIAMOND_ORE", "join Steve", "tp Steve world 6 10 3", "tick 40");
        stop();
        assertFalse(run("break Steve 4 10 3", "tick 40").contains("block"));
    }
}
