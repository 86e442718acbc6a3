/*
 * Builds the fixed configuration objects that the MIDlet wires together: skin directories and
 * timing, sheep-count and scoring rules, the game canvas, and a GameState as the event sink.
 */
package normevio;

import javax.microedition.lcdui.Canvas;

import normevio.logic.GameEvents;
import normevio.logic.GameState;
import normevio.logic.LevelRules;
import normevio.ui.GameCanvas;
import normevio.ui.SkinConfig;

public class GameFactory {

	public static SkinConfig createSettings() {
		SkinConfig skin = new SkinConfig();

		skin.themeDir = "sheep_tile_c10";
		skin.hudDir = "icons_c4";
		skin.startupDir = "startup_c176x144";
		skin.tickInterval = 100;
		skin.sidebarWidth = 2;

		return skin;
	}

	public static LevelRules createRules() {
		LevelRules rules = new LevelRules();

		// Level one starts with 4 sheep, and each next level adds 2; the target score is the sheep
		// count times 200, so 4 sheep need 800 points.
		rules.startCount = 4;
		rules.countStep = 2;
		rules.pointsPerSheep = 200;

		return rules;
	}

	public static Canvas createCanvas(GameMIDlet midlet) {

		return new GameCanvas(midlet);
	}

	public static GameEvents createEvents() {
		return new GameState();
	}
}
