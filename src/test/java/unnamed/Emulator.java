package unnamed;

import java.util.Vector;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless mode, and presses its keys.
 */
public class Emulator {
	public interface Condition {
		boolean holds();
	}

	private static boolean started;

	/**
	 * The flag is set first, under the class lock, so neither later nor concurrent calls start a
	 * second MIDlet.
	 */
	public static synchronized void start() throws InterruptedException {
		if (!started) {
			started = true;
			new Thread() {
				public void run() {
					// Record stores live in memory, so saves last only for this JVM. The system
					// class loader lets the tests read the game's own static fields.
					Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "unnamed.PlatformGame"});
				}
			}.start();
			// Blocks until the main menu (state 3) shows and the player thread exists, or fails
			// after 30 s.
			waitUntil(new Condition() {
				public boolean holds() {
					return PlatformGame.gameState == 3 && PlatformGame.playerThread != null;
				}
			}, 30000);
		}
	}

	public static void waitUntil(Condition condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			// Thrown as an AssertionError, which within() turns into false.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out, gameState " + PlatformGame.gameState);
			}
			Thread.sleep(10);
		}
	}

	/** Holds the key for a few frames, then lets it go for a few frames. */
	public static void press(int keyCode) throws InterruptedException {
		hold(keyCode, 100);
	}

	public static void hold(int keyCode, long millis) throws InterruptedException {
		PlatformGame.canvas.keyPressed(keyCode);
		Thread.sleep(millis);
		PlatformGame.canvas.keyReleased(keyCode);
		// The pause after the release lets the game see the key go up before the next press.
		Thread.sleep(100);
	}

	public static void waitState(final int gameState) throws InterruptedException {
		waitUntil(new Condition() {
			public boolean holds() {
				return PlatformGame.gameState == gameState;
			}
		}, 15000);
	}

	/** Waits for the level intro or summary with the level loaded. */
	public static void waitLoaded() throws InterruptedException {
		waitUntil(new Condition() {
			public boolean holds() {
				return PlatformGame.gameState == 2 && Stage.bullets != null;
			}
		}, 15000);
	}

	/** Moves the highlight of the menu on screen to the row, and selects it. */
	public static void select(int row) throws InterruptedException {
		// The row must exist in the current menu: '2' moves the highlight, and this loop has no
		// limit.
		while (MenuCanvas.selectedIndex != row) {
			press('2');
		}
		press('5');
	}

	/** Goes back to the main menu from wherever the game is, as a player would. */
	public static void mainMenu() throws InterruptedException {
		start();
		// Takes at most 50 rounds, each backing out of the state on screen; waitState below fails
		// if the menu is still not reached.
		for (int i = 0; i < 50 && !(PlatformGame.gameState == 3 && MenuCanvas.currentMenu == MenuCanvas.mainMenuItems); i++) {
			int state = PlatformGame.gameState;
			if (state == 5) {
				press('#');
			} else if (state == 3) {
				select(3);
			} else if (state == 4 || state == 11) {
				select(0);
			} else if (state == 15) {
				press(-21);
			} else if (state == 2 || state == 9) {
				press('5');
			} else {
				Thread.sleep(500);
			}
		}
		waitState(3);
	}

	/** Starts a new game from the main menu and plays from its first frame. */
	public static void newGame() throws InterruptedException {
		mainMenu();
		select(0);
		waitLoaded();
		press('5');
		waitState(5);
	}

	/** Puts the hero at x, y and the camera on it, as a level load does. */
	public static void placeHero(int x, int y) throws InterruptedException {
		// A state the loop neither updates nor paints holds the game still meanwhile.
		PlatformGame.gameState = -2;
		// Lets a frame in progress finish before the fields change under it.
		Thread.sleep(100);
		KeyInput.playerX = x;
		KeyInput.playerY = y;
		Stage.centerCamera();
		// Rebuilds the grid's lists around the new camera before play resumes.
		SpatialGrid.locate(Stage.cameraX, Stage.cameraY);
		PlatformGame.gameState = 5;
		Thread.sleep(100);
	}

	/** Walks the hero with LEFT or RIGHT held until it stands at x or beyond. */
	public static void walkTo(final int x) throws InterruptedException {
		// The direction is fixed from where the hero stands now: '6' is right, '4' left.
		final boolean right = x > KeyInput.playerX;
		PlatformGame.canvas.keyPressed(right ? '6' : '4');
		waitUntil(new Condition() {
			public boolean holds() {
				return right ? KeyInput.playerX >= x : KeyInput.playerX <= x;
			}
		}, 5000);
		PlatformGame.canvas.keyReleased(right ? '6' : '4');
		Thread.sleep(100);
	}

	/** What the grid's cells hold in the list: 0 level objects, 1 monsters (a spanning one more than once). */
	private static Vector cells(int list) {
		Vector all = new Vector();
		for (int i = 0; i < SpatialGrid.cellCountX; i++) {
			for (int j = 0; j < SpatialGrid.cellCountY; j++) {
				for (int k = 0; k < SpatialGrid.cells[i][j][list].size(); k++) {
					all.addElement(SpatialGrid.cells[i][j][list].elementAt(k));
				}
			}
		}
		return all;
	}

	/** The first level object of the kind. */
	public static Enemy object(int kind) {
		// Returns null when no such object is listed.
		Vector all = cells(0);
		for (int i = 0; i < all.size(); i++) {
			if (((Enemy) all.elementAt(i)).kind == kind) {
				return (Enemy) all.elementAt(i);
			}
		}
		return null;
	}

	/** The monster of the type. */
	public static Monster monster(int type) {
		Vector all = cells(1);
		for (int i = 0; i < all.size(); i++) {
			if (((Monster) all.elementAt(i)).type == type) {
				return (Monster) all.elementAt(i);
			}
		}
		return null;
	}

	/** Waits at most the given time; true when the condition held by then. */
	public static boolean within(long millis, Condition condition) throws InterruptedException {
		try {
			waitUntil(condition, millis);
			return true;
		} catch (AssertionError timedOut) {
			return false;
		}
	}
}
