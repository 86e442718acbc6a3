package normevio.ui;

/**
 * A class that stores configuration parameters about the "theme" of the game
 */
public class SkinConfig {
	/**
	 * The directory names become resource paths "/" + dir + "/file.png". tickInterval is in ms and
	 * sidebarWidth in pixels.
	 */
	public String themeDir;
	public String hudDir;
	public String startupDir;
	public int tickInterval;
	public int sidebarWidth;
}
