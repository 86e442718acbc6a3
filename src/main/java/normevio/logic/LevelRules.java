package normevio.logic;

public class LevelRules {
	public int startCount; // starting sheep count for level 1
	public int countStep; // sheep added each level
	public int pointsPerSheep; // target points per sheep

	/**
	 * For example, 6 sheep at 200 points each give 1200.
	 */
	public int scoreFor(int sheepCount) {
		return sheepCount * pointsPerSheep;
	}

}
