/*
 * Plays level 1 from its first frame through emulated key presses and checks how the hero and the
 * level objects respond. Each test starts a new game first, and because the game runs on its own
 * thread, most checks poll with Emulator.within or sleep between presses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
	@Before
	public void play() throws Exception {
		Emulator.newGame();
	}

	@Test
	public void walkJumpOntoThePlatformAndLookDown() throws Exception {
		// Walking right leaves the hero in a state from 7 to 13 and scrolls the camera; walking
		// back left leaves it in a state from 0 to 6.
		Emulator.walkTo(70);
		assertTrue(KeyInput.state >= 7 && KeyInput.state <= 13);
		assertTrue(Stage.cameraX > 0);
		Emulator.walkTo(64);
		assertTrue(KeyInput.state >= 0 && KeyInput.state <= 6);

		// '2' jumps onto the platform, and the hero, 22 high, lands standing with its top at 76 -
		// 22.
		Emulator.press('2');
		assertTrue(Emulator.within(1000, new Emulator.Condition() {
			public boolean holds() {
				return KeyInput.state == 0 && KeyInput.playerY == 76 - 22;
			}
		}));

		// Holding '8' lowers the camera by 10, and releasing the key brings it back to 0.
		PlatformGame.canvas.keyPressed('8');
		Thread.sleep(100);
		assertEquals(10, Stage.cameraY);
		PlatformGame.canvas.keyReleased('8');
		Thread.sleep(100);
		assertEquals(0, Stage.cameraY);
	}

	@Test
	public void fireInFiveDirectionsThenThrowAGrenade() throws Exception {
		// Keys 5, 1, 7, 3 and 9 each fire in their own direction with their own hero state; five
		// shots still leave ammo at 3.
		int[] keys = {'5', '1', '7', '3', '9'};
		int[] states = {3, 4, 5, 11, 12};
		int shots = PlatformGame.shotsFired;
		for (int i = 0; i < keys.length; i++) {
			final int state = states[i];
			PlatformGame.canvas.keyPressed(keys[i]);
			assertTrue("key " + (char) keys[i], Emulator.within(300, new Emulator.Condition() {
				public boolean holds() {
					return KeyInput.state == state && KeyInput.shot != null;
				}
			}));
			PlatformGame.canvas.keyReleased(keys[i]);
			Thread.sleep(300);
		}
		assertEquals(shots + 5, PlatformGame.shotsFired);
		assertEquals(3, KeyInput.ammo);

		// '0' switches to weapon 1, and firing it spends one ammo, so 3 becomes 2.
		Emulator.press('0');
		assertEquals(1, KeyInput.weapon);
		Emulator.press('5');
		Thread.sleep(200);
		assertEquals(2, KeyInput.ammo);
	}

	@Test
	public void shotsBreakCratesAndTheBlockAndPickupsRefill() throws Exception {
		// Object kinds 4 and 5 are the crates and 10 is the block; each is expected to turn into
		// kind 3 once broken.
		final Enemy ammoCrate = Emulator.object(4);
		final Enemy lifeCrate = Emulator.object(5);
		final Enemy block = Emulator.object(10);
		// From x 23 the first weapon 1 throw breaks the ammo crate and the second breaks the life
		// crate.
		Emulator.walkTo(23);
		Emulator.press('0');
		Emulator.press('5');
		assertTrue(Emulator.within(1000, new Emulator.Condition() {
			public boolean holds() {
				return ammoCrate.kind == 3;
			}
		}));
		Emulator.press('0');
		Emulator.press('5');
		assertTrue(Emulator.within(1000, new Emulator.Condition() {
			public boolean holds() {
				return lifeCrate.kind == 3;
			}
		}));
		// Each broken crate leaves one pickup particle, and the two throws cost one ammo each,
		// leaving 2 of 3... wait, see next.
		assertEquals(2, SpatialGrid.particles.size());
		assertEquals(2, KeyInput.ammo);
		// Lowering lives to 2 lets the life pickup show as a gain.
		KeyInput.lives = 2;

		// Walking to 138 collects both pickups, bringing ammo and lives back to 3.
		Emulator.walkTo(138);
		assertEquals(1, PlatformGame.ammoPickups);
		assertEquals(1, PlatformGame.lifePickups);
		assertEquals(3, KeyInput.ammo);
		assertEquals(3, KeyInput.lives);
		assertEquals(138, KeyInput.playerX);

		// The next shot breaks the block, which then no longer stops the walk to 150.
		Emulator.press('5');
		assertTrue(Emulator.within(1000, new Emulator.Condition() {
			public boolean holds() {
				return block.kind == 3;
			}
		}));
		Emulator.walkTo(150);
	}

	@Test
	public void theLiftAndTheMovingPlatformCarryTheHero() throws Exception {
		final Enemy lift = Emulator.object(6);
		// Placed 24 above the lift, the hero settles 22 above it, within 2 pixels, and then rides
		// it as it moves.
		Emulator.placeHero(lift.x + 5, lift.y - 24);
		Thread.sleep(1000);
		assertEquals(lift.y - 22, KeyInput.playerY, 2);
		int y = KeyInput.playerY;
		Thread.sleep(300);
		assertTrue(y != KeyInput.playerY);
		assertEquals(lift.y - 22, KeyInput.playerY, 2);

		// On the moving platform the hero's x changes by as much as the platform's, within 1.
		final Enemy platform = Emulator.object(7);
		Emulator.placeHero(platform.x + 5, platform.y - 24);
		Thread.sleep(300);
		int x = KeyInput.playerX;
		int platformX = platform.x;
		Thread.sleep(500);
		assertEquals(platform.y - 22, KeyInput.playerY);
		assertTrue(KeyInput.playerX != x);
		assertEquals(platform.x - platformX, KeyInput.playerX - x, 1);
	}

	@Test
	public void monstersOfEachTypeActHurtTheHeroAndDie() throws Exception {
		// At (370, 78), facing right, the hero meets the type 0 monster's attack: one life is lost
		// and the invulnerability timer runs.
		final Monster shooter = Emulator.monster(0);
		Emulator.placeHero(370, 78);
		Emulator.press('6');
		assertTrue(Emulator.within(3000, new Emulator.Condition() {
			public boolean holds() {
				return KeyInput.lives == 2 && KeyInput.invulnerableTimer > 0;
			}
		}));
		// Firing right kills it (state 255), counting one frag for type 0 and leaving 4 monsters.
		Emulator.press('6');
		Emulator.press('5');
		assertTrue(Emulator.within(1000, new Emulator.Condition() {
			public boolean holds() {
				return shooter.state == 255;
			}
		}));
		assertEquals(1, PlatformGame.frags[0]);
		assertEquals(4, PlatformGame.monstersLeft);

		// Each remaining type, met from its own x with lives reset to 3, must act: reach the given
		// state or that state plus 3, or move vertically.
		int[] types = {1, 2, 3, 4};
		int[] heroX = {340, 440, 450, 265};
		int[] acting = {2, 2, 2, 255};
		for (int i = 0; i < types.length; i++) {
			final Monster monster = Emulator.monster(types[i]);
			final int state = acting[i];
			final int y = monster.y;
			KeyInput.lives = 3;
			Emulator.placeHero(heroX[i], 78);
			Emulator.press('6');
			assertTrue("type " + types[i], Emulator.within(3000, new Emulator.Condition() {
				public boolean holds() {
					return monster.state == state || monster.state == state + 3 || monster.y != y;
				}
			}));
		}
	}
}
