package unnamed;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless mode, and presses its keys.
 */
public class Emulator {
	public interface Condition {
		boolean holds();
	}

	private static boolean started;

	public static synchronized void start() throws InterruptedException {
		if (!started) {
			started = true;
			new Thread() {
				public void run() {
					Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "unnamed.PlatformGame"});
				}
			}.start();
			waitUntil(new Condition() {
				public boolean holds() {
					return PlatformGame.gameState == 3 && PlatformGame.gameThread != null;
				}
			}, 30000);
		}
	}

	public static void waitUntil(Condition condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out, gameState " + PlatformGame.gameState);
			}
			Thread.sleep(10);
		}
	}

	/** Holds the key for a few frames, then lets it go for a few frames. */
	public static void press(int keyCode) throws InterruptedException {
		PlatformGame.canvas.keyPressed(keyCode);
		Thread.sleep(100);
		PlatformGame.canvas.keyReleased(keyCode);
		Thread.sleep(100);
	}
}
