/*
 * Checks the game's sound through the emulator, and checks PlayerThread on its own. The first test
 * turns sound on from the menus and expects the intro, a key tone and the game-over tune to play
 * one at a time. It then turns sound off and expects silence. The other tests drive a fresh daemon
 * PlayerThread and watch player states by sleeping or polling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

import org.junit.Test;

public class SoundTest {
	/**
	 * Flips the sound setting through the menus, then waits for state 3, the main menu's state.
	 * Two calls therefore restore the starting setting.
	 */
	private static void toggleSound() throws InterruptedException {
		Emulator.mainMenu();
		Emulator.select(3);
		Emulator.waitState(4);
		Emulator.select(1);
		Emulator.select(0);
		Emulator.waitState(3);
	}

	private static Emulator.Condition playing(final Player player) {
		return new Emulator.Condition() {
			public boolean holds() {
				return PlatformGame.playerThread.currentPlayer == player && player.getState() == Player.STARTED;
			}
		};
	}

	@Test
	public void soundOnPlaysTheTunesAndTheTonesOneAtATime() throws Exception {
		toggleSound();
		assertTrue(PlatformGame.soundOn);
		try {
			Emulator.newGame();
			assertTrue(Emulator.within(500, playing(PlatformGame.introMusic)));
			Emulator.press('2');
			assertSame(PlatformGame.introMusic, PlatformGame.playerThread.currentPlayer);

			// Silent players drop back to PREFETCHED once their media length has passed, so this
			// waits for the intro to end before the tone is asked for.
			Emulator.waitUntil(new Emulator.Condition() {
				public boolean holds() {
					return PlatformGame.introMusic.getState() == Player.PREFETCHED;
				}
			}, 1000);
			PlatformGame.canvas.keyPressed('5');
			assertTrue(Emulator.within(500, playing(PlatformGame.toneSound)));
			PlatformGame.canvas.keyReleased('5');
			// The ended intro was deallocated to REALIZED when the tone took over.
			assertEquals(Player.REALIZED, PlatformGame.introMusic.getState());

			KeyInput.lives = 1;
			Emulator.placeHero(265, 78);
			assertTrue(Emulator.within(3000, playing(PlatformGame.gameOverMusic)));
			assertTrue(PlatformGame.playerThread.isAlive());
		} finally {
			toggleSound();
		}
		assertTrue(!PlatformGame.soundOn);

		Emulator.newGame();
		Emulator.press('5');
		Emulator.press('2');
		Thread.sleep(200);
		assertTrue(PlatformGame.introMusic.getState() != Player.STARTED);
		assertTrue(PlatformGame.toneSound.getState() != Player.STARTED);
	}

	@Test
	public void playerThreadDropsRequestsWhilePlayingRestartsAndReleases() throws Exception {
		PlayerThread thread = new PlayerThread();
		thread.setDaemon(true);
		thread.start();
		Player tune = Manager.createPlayer(getClass().getResourceAsStream("/r/i.mid"), "audio/midi");
		Player tone = Manager.createPlayer("device://tone");
		tone.realize();
		((ToneControl) tone.getControl("ToneControl")).setSequence(new byte[] {-2, 1, -3, 50, 93, 8});

		thread.play(tune);
		Thread.sleep(100);
		assertEquals(Player.STARTED, tune.getState());
		// The tone is asked for while the tune plays, so it is dropped. The tune stays current,
		// and the tone, realized above, is never prefetched.
		thread.play(tone);
		Thread.sleep(100);
		assertSame(tune, thread.currentPlayer);
		assertEquals(Player.REALIZED, tone.getState());

		// About 700 ms have passed since the tune started, so this holds only if the tune is
		// shorter than that.
		Thread.sleep(500);
		assertEquals(Player.PREFETCHED, tune.getState());
		thread.play(tune);
		Thread.sleep(100);
		assertEquals(Player.STARTED, tune.getState());
		// start reset the media time to zero because the ended tune had reached its length. A time
		// under 200000 microseconds means the tune restarted rather than resumed.
		assertTrue(tune.getMediaTime() < 200000);

		Thread.sleep(500);
		thread.play(tone);
		Thread.sleep(50);
		assertSame(tone, thread.currentPlayer);
		assertEquals(Player.STARTED, tone.getState());
		assertEquals(Player.REALIZED, tune.getState());
	}

	@Test
	public void playerThreadKeepsARequestMadeWhileAPlayerStarts() throws Exception {
		final PlayerThread thread = new PlayerThread();
		thread.setDaemon(true);
		thread.start();
		final Player tune = Manager.createPlayer(getClass().getResourceAsStream("/r/i.mid"), "audio/midi");
		// A player that asks for the tune while the thread prefetches it.
		Player starting = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("prefetch")) {
							thread.play(tune);
						}
						// Every getState answer is REALIZED, so this player never counts as
						// started. Other calls return null.
						return method.getName().equals("getState") ? new Integer(Player.REALIZED) : null;
					}
				});

		thread.play(starting);
		// The request made from inside prefetch must be kept and played once the proxy has been
		// handled.
		assertTrue(Emulator.within(500, new Emulator.Condition() {
			public boolean holds() {
				return tune.getState() == Player.STARTED;
			}
		}));
		assertTrue(thread.isAlive());
	}
}
