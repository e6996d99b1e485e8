package com.belberel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the jobs rest on, through the plugin as the server loads it.
 */
class PluginRulesTest extends ServerTest {
    @Test
    void configIsClampedAndEmptyOrNullValuesFallBackToDefaults() throws Exception {
        write("config/belberel.json", "{\"revealDistance\": 0, \"refreshIntervalTicks\": 2, \"maxChunkScansPerTick\": 0,"
                + " \"maxBlockChangesPerTick\": 10, \"protectedBlocks\": [], \"replacementMode\": null}");
        start();
        assertContainsAll(read("config/belberel.json"), "\"revealDistance\": 1,", "\"refreshIntervalTicks\": 5,",
                "\"maxChunkScansPerTick\": 1,", "\"maxBlockChangesPerTick\": 32,", "\"replacementMode\": \"SMART\",");
        assertTrue(run("belberel status").contains("protectedBlocks=51,"));
        write("config/belberel.json", "{\"revealDistance\": 33, \"maxChunkScansPerTick\": 17, \"maxBlockChangesPerTick\": 32769}");
        run("belberel reload");
        assertContainsAll(read("config/belberel.json"), "\"revealDistance\": 32,", "\"maxChunkScansPerTick\": 16,",
                "\"maxBlockChangesPerTick\": 32768,");
    }

    @Test
    void unknownAndItemNamesAreWarnedAndSkipped() throws Exception {
        write("config/belberel.json", "{\"protectedBlocks\": [\"diamond_ore\", \"NOT_A_BLOCK\", \"DIAMOND\"]}");
        assertContainsAll(start(), "WARNING: Ignoring unknown protected block material: NOT_A_BLOCK\n",
                "WARNING: Ignoring unknown protected block material: DIAMOND\n");
        assertTrue(run("belberel status").contains("protectedBlocks=1,"));
    }

    @Test
    void unreadableJsonFailsTheLoad() throws Exception {
        start();
        write("config/belberel.json", "{\"revealDistance\": ");
        assertThrows(IllegalStateException.class, () -> run("belberel reload"));
    }

    @Test
    void paperSectionIsReplacedInsertedOrAppendedKeepingOtherKeys() throws Exception {
        String old = "chunks:\n  max: 1\nanticheat:\n  obfuscation:\n    items: true\n  anti-xray:\n    enabled: false\n"
                + "    hidden-blocks:\n    - stone\n\n  other: 1\nentities:\n  y: 2\n";
        write("config/paper-world-defaults.yml", old);
        write("world/paper-world.yml", "anticheat:\n  other: 1\n");
        write("world_nether/paper-world.yml", "chunks:\n  max: 1\n");
        start();

        String replaced = read("config/paper-world-defaults.yml");
        assertTrue(replaced.startsWith("chunks:\n  max: 1\nanticheat:\n  obfuscation:\n    items: true\n"
                + "  anti-xray:\n    enabled: true\n"));
        assertTrue(replaced.endsWith("    use-permission: false\n  other: 1\nentities:\n  y: 2\n"));
        assertFalse(replaced.contains("enabled: false"));
        String inserted = read("world/paper-world.yml");
        assertTrue(inserted.startsWith("anticheat:\n  anti-xray:\n") && inserted.endsWith("use-permission: false\n  other: 1\n"));
        assertTrue(read("world_nether/paper-world.yml").startsWith("chunks:\n  max: 1\n\nanticheat:\n  anti-xray:\n"));
        try (Stream<Path> files = Files.list(Path.of("config"))) {
            Path backup = files.filter(path -> path.getFileName().toString()
                    .matches("paper-world-defaults\\.yml\\.belberel-\\d{8}-\\d{6}\\.bak")).findFirst().orElseThrow();
            assertEquals(old, Files.readString(backup));
        }
    }

    @Test
    void paperEngineModeIsThreeOrElseTwoAndAirIsOptional() throws Exception {
        write("config/belberel.json", "{\"paperEngineMode\": 3, \"addAirToPaperHiddenBlocks\": false}");
        start();
        assertTrue(read("world/paper-world.yml").contains("    engine-mode: 3\n    hidden-blocks:\n    - coal_ore\n"));
        stop();
        write("config/belberel.json", "{\"paperEngineMode\": 7}");
        start();
        assertTrue(read("world/paper-world.yml").contains("    engine-mode: 2\n    hidden-blocks:\n    - air\n"));
    }

    @Test
    void disabledPaperSettingsWarnOnceAndTouchNoFile() throws Exception {
        write("config/belberel.json", "{\"autoConfigurePaperAntiXray\": false}");
        String log = start();
        assertEquals(1, log.lines().filter(line -> line.contains("autoConfigurePaperAntiXray is disabled.")).count());
        assertFalse(Files.exists(Path.of("config/paper-world-defaults.yml")));
        assertFalse(Files.exists(Path.of("world")));
    }

    @Test
    void stoneDeepslateAndRandomReplacements() throws Exception {
        write("config/belberel.json", "{\"replacementMode\": \"STONE\"}");
        start();
        run("setblock world 1 60 1 DEEPSLATE_DIAMOND_ORE", "setblock world 2 60 1 DIAMOND_ORE",
                "setblock world -3 -10 -3 DIAMOND_ORE", "join Steve");
        assertTrue(run("tick 40").contains("[Steve] block world 1 60 1 STONE\n"));
        write("config/belberel.json", "{\"replacementMode\": \"DEEPSLATE\"}");
        run("belberel reload");
        assertTrue(run("tick 25").contains("[Steve] block world 2 60 1 DEEPSLATE\n"));
        write("config/belberel.json", "{\"replacementMode\": \"RANDOM\"}");
        run("belberel reload");
        assertTrue(run("tick 25").contains("[Steve] block world -3 -10 -3 TUFF\n"));
    }

    @Test
    void revealNeedsTheDistanceAndAFaceOnAirWaterOrLava() throws Exception {
        start();
        run("setblock world 10 63 0 DIAMOND_ORE", "setblock world 2 60 0 DIAMOND_ORE", "setblock world 3 60 0 LAVA",
                "setblock world 0 60 2 GOLD_ORE", "setblock world 0 60 3 WATER", "join Steve");
        assertContainsAll(run("tick 40"), "[Steve] block world 10 63 0 STONE\n", "[Steve] block world 2 60 0 DIAMOND_ORE\n",
                "[Steve] block world 0 60 2 GOLD_ORE\n");
    }

    @Test
    void scanTaskKeepsToItsChunkAndBlockBudgets() throws Exception {
        write("config/belberel.json", "{\"maxChunkScansPerTick\": 1, \"maxBlockChangesPerTick\": 32}");
        start();
        for (int i = 0; i < 10; i++) {
            run("setblock world " + (-64 + i) + " 10 -64 COAL_ORE");
        }
        // 40 ores from the middle of a row on, so that the block budget runs out inside a row.
        for (int i = 8; i < 48; i++) {
            run("setblock world " + (-64 + i % 16) + " 10 " + (-48 + i / 16) + " IRON_ORE");
        }
        run("join Steve");
        assertEquals(10, run("tick 21").lines().filter(line -> line.contains(" block ")).count());
        assertEquals(32, run("tick 5").lines().filter(line -> line.contains(" block ")).count());
    }
}
