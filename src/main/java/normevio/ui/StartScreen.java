/*
 * Shows a splash image with Start and Exit commands that hand control back to the midlet. The
 * image path comes from the skin's startup folder.
 */
package normevio.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import normevio.GameMIDlet;

/**
* A canvas to display a start screen
*/
public class StartScreen extends Canvas implements CommandListener {
	private final GameMIDlet midlet;
	private final Command exitCommand;
	private final Command startCommand;
	
	private Image splashImage = null;

	public StartScreen(GameMIDlet midlet) {
		this.midlet = midlet;

		exitCommand = new Command("Exit", Command.EXIT, 4);
		this.addCommand(exitCommand);
		startCommand = new Command("Start", Command.SCREEN, 4);
		this.addCommand(startCommand);
		
		SkinConfig settings = midlet.getSettings();
		
		// If the image fails to load, splashImage stays null and paint draws nothing, so the
		// screen still opens.
		try {
			splashImage = Image.createImage("/"+settings.startupDir+"/startup.png");
		} catch(Exception e) {
			System.out.println("Img Failed");
		}
		
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		// Start tells the midlet to resume the game, and Exit tells it to quit.
		if (command == startCommand) {
			// Start or resume the game.
			midlet.resumeGame();
		}

		if (command == exitCommand) {
			// Exit the game
			midlet.quit();
		}
	}

	protected void paint(Graphics g) {
		if (splashImage != null) {
			g.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}
}
