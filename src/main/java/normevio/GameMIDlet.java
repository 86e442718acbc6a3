/*
 * Entry point that owns one canvas and one start screen, plus the shared settings, rules and
 * events from GameFactory. startApp shows the start screen only when nothing is displayed yet, so
 * a restart after a pause keeps the current screen. The game view is paused only while the canvas
 * is showing.
 */
package normevio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import normevio.logic.GameEvents;
import normevio.logic.LevelRules;
import normevio.ui.GameContainer;
import normevio.ui.SkinConfig;
import normevio.ui.StartScreen;

public class GameMIDlet extends MIDlet {

	private Canvas canvas = null;

	private StartScreen startScreen = null;

	/**
	 * Field initializers run before the constructor body, so these objects already exist when the
	 * canvas and start screen are given this.
	 */
	private SkinConfig settings = GameFactory.createSettings();

	private LevelRules rules = GameFactory.createRules();

	private GameEvents events = GameFactory.createEvents();

	public SkinConfig getSettings() {
		return settings;
	}

	public LevelRules getRules() {
		return rules;
	}

	public GameEvents getEvents() {
		return events;
	}

	public GameMIDlet() {
		canvas = GameFactory.createCanvas(this);
		startScreen = new StartScreen(this);

	}

	public void startApp() {
		if (Display.getDisplay(this).getCurrent() == null) {
			Display.getDisplay(this).setCurrent(startScreen);
		}
	}

	public void pauseApp() {
		if (Display.getDisplay(this).getCurrent() == canvas) {
			((GameContainer) canvas).getGameView().pause();
		}
	}

	/**
	 * Prepares the view before the canvas becomes visible, then resumes it.
	 */
	public void resumeGame() {
		((GameContainer) canvas).getGameView().prepare();
		Display.getDisplay(this).setCurrent(canvas);
		((GameContainer) canvas).getGameView().resume();
	}

	public void showStartScreen() {
		Display.getDisplay(this).setCurrent(startScreen);
	}

	public void destroyApp(boolean unconditional) {
		if (Display.getDisplay(this).getCurrent() == canvas) {
			((GameContainer) canvas).getGameView().pause();
		}
	}

	public void quit() {
		destroyApp(false);
		notifyDestroyed();
	}

}
