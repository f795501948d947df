/*
 * Runs the level rules directly on level 1 objects: rectangle overlap and edge bits, the spatial
 * grid's cell lists and scrolling, falling, bullets against monsters, crates, the block and the
 * hero, hopper facing and vibration. Each test calls locate, move, update, hit or render itself
 * and reads the static state those calls change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules under the flows, run on level 1 while the game shows its main menu (the game loop then
 * leaves the level alone).
 */
public class RulesTest {
	@Before
	public void level() throws Exception {
		Emulator.mainMenu();
		// clearGameObjects and new Assets(1) rebuild level 1, and the lines below reset the bullet
		// list, hero state, lives and timers that earlier tests changed.
		PlatformGame.clearGameObjects();
		new Assets(1);
		Stage.bullets = new Vector();
		KeyInput.state = 7;
		KeyInput.lives = 3;
		KeyInput.invulnerableTimer = KeyInput.recoilTimer = 0;
	}

	/**
	 * Calls move() until it reports the bullet stopped and returns how many moves kept it flying.
	 */
	private static int fly(Bullet bullet) {
		int steps = 0;
		while (bullet.move()) {
			steps++;
		}
		return steps;
	}

	@Test
	public void collisionEdgesAreExclusiveAndReportedAsBits() {
		// Rects take x, y, width and height with exclusive right and bottom edges, so a box
		// starting at x 10 only touches this one, while one at (9, 9) overlaps it.
		Rect box = new Rect(0, 0, 10, 10);
		assertFalse(Collision.overlaps(box, new Rect(10, 0, 5, 5)));
		assertTrue(Collision.overlaps(box, new Rect(9, 9, 5, 5)));
		// Cutting (0,0)-(10,10) with (5,-5)-(25,5) gives (5,0)-(10,5).
		Rect cut = Collision.intersection(box, new Rect(5, -5, 20, 10));
		assertEquals(5, cut.left);
		assertEquals(0, cut.top);
		assertEquals(10, cut.right);
		assertEquals(5, cut.bottom);
		// The cut shares only the top and right edges with the box, giving 2 | 4; an identical
		// rect shares all four edges, giving 15.
		assertEquals(2 | 4, Collision.equalEdges(box, cut));
		assertEquals(15, Collision.equalEdges(box, new Rect(0, 0, 10, 10)));
	}

	@Test
	public void gridListsWhatTheTwoByTwoScreensHoldOnce() {
		SpatialGrid.locate(0, 0);
		// The ground spans every cell but is listed once; the decoration goes to its own list.
		int grounds = 0;
		for (int i = 0; i < SpatialGrid.enemyCount; i++) {
			if (SpatialGrid.enemiesNear[i].kind == 0) {
				grounds++;
			}
		}
		assertEquals(1, grounds);
		assertEquals(1, SpatialGrid.specialCount);
		assertEquals(2, SpatialGrid.specialNear[0].kind);
		assertEquals(1, SpatialGrid.monsterCount);

		// Scrolling one screen width keeps cellX at 0; one pixel more moves to cell 1, which drops
		// the decoration and adds a monster, and two pixels back return to cell 0.
		SpatialGrid.scrollRight(MenuCanvas.screenWidth);
		assertEquals(0, SpatialGrid.cellX);
		SpatialGrid.scrollRight(1);
		assertEquals(1, SpatialGrid.cellX);
		assertEquals(0, SpatialGrid.specialCount);
		assertEquals(2, SpatialGrid.monsterCount);
		SpatialGrid.scrollLeft(2);
		assertEquals(0, SpatialGrid.cellX);
	}

	@Test
	public void heroFallsFasterUntilItLandsOnTheGround() {
		SpatialGrid.locate(0, 0);
		// Dropped from y 10 at x 20, the hero enters the falling state 9 on the first update.
		KeyInput.playerX = 20;
		KeyInput.playerY = 10;
		KeyInput.update();
		assertEquals(9, KeyInput.state);
		int previous = KeyInput.playerY;
		int step = 0;
		// Each fall step is at least as large as the last until the hero lands in state 7, with
		// the loop capped at 40 updates.
		for (int i = 0; i < 40 && KeyInput.state == 9; i++) {
			KeyInput.update();
			assertTrue(KeyInput.playerY - previous >= step || KeyInput.state == 7);
			step = KeyInput.playerY - previous;
			previous = KeyInput.playerY;
		}
		assertEquals(7, KeyInput.state);
		// It lands with its top at 78, 22 above the ground at 100, and a further update leaves it
		// there.
		assertEquals(100 - 22, KeyInput.playerY);
		KeyInput.update();
		assertEquals(100 - 22, KeyInput.playerY);
	}

	@Test
	public void shotsKillMonstersAfterTheirHitsAndGrenadesBlast() {
		SpatialGrid.locate(256, 0);
		Stage.cameraX = 300;
		Monster shooter = Emulator.monster(0);
		Monster twice = Emulator.monster(2);
		// Hit boxes are set from each monster's position and size so that bullets find the
		// monsters where they stand.
		shooter.hitBox.set(shooter.x, shooter.y, shooter.width, shooter.height);
		twice.hitBox.set(twice.x, twice.y, twice.width, twice.height);

		// A type 0 bullet from (380, 88) flying right kills the type 0 monster outright, counting
		// a frag and adding one burst.
		fly(new Bullet(0, 380, 88, 1, 0));
		assertEquals(255, shooter.state);
		assertEquals(1, PlatformGame.frags[0]);
		assertEquals(1, Stage.bursts.size());

		// The type 2 monster survives one hit and then a type 1 bullet; that bullet leaves a
		// blast, and one tick of it finishes the monster.
		twice.hit();
		assertTrue(twice.state != 255);
		Stage.cameraX = 384;
		fly(new Bullet(1, 460, 88, 1, 0));
		assertTrue(twice.state != 255);
		assertEquals(1, Stage.blasts.size());
		((Boss) Stage.blasts.elementAt(0)).tick();
		assertEquals(255, twice.state);
	}

	@Test
	public void shotsBreakCratesIntoPickupsAndTheBlockPassingPlatforms() {
		SpatialGrid.locate(0, 0);
		Stage.cameraX = 40;
		Enemy ammoCrate = Emulator.object(4);
		Enemy lifeCrate = Emulator.object(5);
		Enemy block = Emulator.object(10);

		// The first shot starts the ammo crate breaking and drops a kind 1 particle.
		fly(new Bullet(0, 40, 88, 1, 0));
		assertSame(PlatformGame.crateBreakSprite, ammoCrate.sprite);
		assertEquals(1, ((Particle) SpatialGrid.particles.elementAt(0)).kind);
		// A second shot into the breaking crate stops there and drops nothing more.
		fly(new Bullet(0, 40, 88, 1, 0));
		assertEquals(1, SpatialGrid.particles.size());
		// Four renders finish the break, leaving kind 3, which later shots pass through.
		for (int i = 0; i < 4; i++) {
			ammoCrate.render();
		}
		assertEquals(3, ammoCrate.kind);
		// The next shot reaches the life crate, which drops a kind 0 particle.
		fly(new Bullet(0, 40, 88, 1, 0));
		assertEquals(0, ((Particle) SpatialGrid.particles.elementAt(1)).kind);
		for (int i = 0; i < 4; i++) {
			lifeCrate.render();
		}

		// The shot flies under the platform and through the broken crates into the block.
		fly(new Bullet(0, 40, 80, 1, 0));
		// Hitting the block breaks it and leaves one blast.
		assertEquals(3, block.kind);
		assertEquals(1, Stage.blasts.size());

		// An enemy shot stops at the ground and hurts the hero.
		KeyInput.playerX = 60;
		KeyInput.playerY = 78;
		KeyInput.box.set(60, 78, 22, 22);
		// A type 2 bullet at y 101 stops without reaching the hero, leaving recoilTimer at 0; one
		// at (85, 85) hits the hero and sets it to 18.
		assertFalse(new Bullet(2, 70, 101, -1, 0).move());
		assertEquals(0, KeyInput.recoilTimer);
		assertFalse(new Bullet(2, 85, 85, -1, 0).move());
		assertEquals(18, KeyInput.recoilTimer);
	}

	@Test
	public void hoppersLandAndDieFacingTheWayTheyHopped() {
		// Landing, the hopper walks on (oscillate) the way it faces: 0 to 2 left, 3 to 5 right.
		SpatialGrid.locate(256, 0);
		KeyInput.playerX = 0;
		Monster hopper = Emulator.monster(3);
		// actionTimer 1 makes this update the step that ends the hop.
		hopper.state = 2;
		hopper.actionTimer = 1;
		hopper.update();
		assertTrue(hopper.state <= 2);
		hopper.state = 5;
		hopper.actionTimer = 1;
		hopper.update();
		assertTrue(hopper.state >= 3);

		// Hit in state 1 the hopper dies as 6, and hit in state 4 it dies as 7; hitsLeft 1 makes
		// that second hit the last.
		hopper.state = 1;
		hopper.hit();
		assertEquals(6, hopper.state);
		hopper.state = 4;
		hopper.hitsLeft = 1;
		hopper.hit();
		assertEquals(7, hopper.state);
	}

	@Test
	public void vibrationAsksTheHostForTheGivenDurationWhenOn() {
		// A proxy device records each vibrate duration and passes every call on to the device it
		// wraps, which is restored in the finally block.
		final Device device = DeviceFactory.getDevice();
		final Vector asked = new Vector();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("vibrate")) {
							asked.addElement(args[0]);
						}
						return method.invoke(device, args);
					}
				}));
		try {
			PlatformGame.vibrateOn = true;
			PlatformGame.vibrate(100);
			PlatformGame.vibrateOn = false;
			PlatformGame.vibrate(300);
		} finally {
			DeviceFactory.setDevice(device);
		}
		// Only the request made with vibrateOn set reaches the device, carrying its duration of
		// 100.
		assertEquals(1, asked.size());
		assertEquals(new Integer(100), asked.elementAt(0));
	}
}
