/*
 * Drives whole game flows through the emulator as a player would: new game, level summary and
 * saving, continue, pause, game over, the ending, help and options. One game instance runs for the
 * whole test JVM and keeps its static state, so each test first returns to the main menu through
 * Emulator. The "save" and "options" record stores are read directly to check what the game wrote,
 * and the save record is written directly to start from a chosen level.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FlowTest {
	@Test
	public void newGameShowsTheIntroThenPlaysLevelOne() throws Exception {
		Emulator.mainMenu();
		Emulator.select(0);
		Emulator.waitLoaded();
		// A fresh game shows level 1's intro with gameStarting set.
		assertTrue(PlatformGame.gameStarting);
		assertEquals(1, PlatformGame.level);
		assertEquals("Level 1", Stage.levelName);

		// Pressing '5' leaves the intro; play then starts with 3 lives, 3 ammo, 5 monsters and the
		// hero at x 20.
		Emulator.press('5');
		Emulator.waitState(5);
		assertEquals(3, KeyInput.lives);
		assertEquals(3, KeyInput.ammo);
		assertEquals(5, PlatformGame.monstersLeft);
		assertEquals(20, KeyInput.playerX);
	}

	/** Shoots every monster but the one of the type to death, and goes where they die. */
	private static void killAllBut(int type) throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			Monster monster = Emulator.monster(i);
			// hit() repeats until the state passes 5; with a type of -1 no index matches, so all
			// five monsters are hit.
			while (i != type && monster.state <= 5) {
				monster.hit();
			}
		}
		Emulator.placeHero(370, 78);
		Emulator.press('6');
	}

	@Test
	public void clearedLevelShowsTheSummarySavesAndGoesOn() throws Exception {
		Emulator.newGame();
		// With the other monsters down, '5' passes the summary and level 2 loads, no longer marked
		// as starting.
		killAllBut(0);
		Emulator.press('5');
		Emulator.waitLoaded();
		assertEquals(2, PlatformGame.level);
		assertEquals("Level 2", Stage.levelName);
		assertTrue(!PlatformGame.gameStarting);

		// Key -21 also starts play from the intro, and by then the summary has written the save
		// record.
		Emulator.press(-21);
		Emulator.waitState(5);
		RecordStore save = RecordStore.openRecordStore("save", false);
		byte[] data = save.getRecord(1);
		save.closeRecordStore();
		// Record bytes: 0 holds the level, 2 the ammo, 3 the lives and 4 to 8 one frag count per
		// monster type.
		assertEquals(2, data[0]);
		assertEquals(KeyInput.lives, data[3]);
		assertEquals(KeyInput.ammo, data[2]);
		assertArrayEquals(new byte[] {1, 1, 1, 1, 1}, new byte[] {data[4], data[5], data[6], data[7], data[8]});
	}

	/** Writes the "save" record as the level summary does: level, hero state, ammo, lives, frags. */
	private static void save(byte[] data) throws Exception {
		RecordStore save = RecordStore.openRecordStore("save", true);
		// An empty store first gets a record added, so setRecord(1, ...) has a record 1 to
		// replace.
		if (save.getNumRecords() == 0) {
			save.addRecord(data, 0, data.length);
		}
		save.setRecord(1, data, 0, data.length);
		save.closeRecordStore();
	}

	@Test
	public void continueLoadsTheSavedLevelLivesAmmoAndFrags() throws Exception {
		Emulator.mainMenu();
		// Level 5, hero state 7, ammo 1, lives 2 and frags 4, 3, 2, 1, 0.
		save(new byte[] {5, 7, 1, 2, 4, 3, 2, 1, 0});

		// Row 1 of the main menu continues from the save record.
		Emulator.select(1);
		Emulator.waitLoaded();
		assertEquals("Level 5", Stage.levelName);
		assertEquals(2, KeyInput.lives);
		assertEquals(1, KeyInput.ammo);
		assertEquals(7, KeyInput.state);
		assertArrayEquals(new int[] {4, 3, 2, 1, 0}, PlatformGame.frags);
		Emulator.press('5');
		Emulator.waitState(5);
	}

	@Test
	public void pauseMenuContinuesShowsOptionsAndExits() throws Exception {
		Emulator.newGame();
		// Walking to x 50 first gives a position that continuing from the pause menu must keep,
		// within 3 pixels.
		Emulator.walkTo(50);
		Emulator.press('#');
		Emulator.waitState(3);
		// '#' opens the pause menu, which shows gameMenuItems rather than mainMenuItems.
		assertSame(MenuCanvas.gameMenuItems, MenuCanvas.currentMenu);
		Emulator.select(0);
		Emulator.waitState(5);
		assertEquals(50, KeyInput.playerX, 3);

		// Hit, then paused and left: the next game starts with a hero that can be hit.
		KeyInput.hurt();
		Emulator.press('#');
		Emulator.waitState(3);
		// Row 2 of the pause menu opens the options (state 11), and row 0 there returns to the
		// pause menu.
		Emulator.select(2);
		Emulator.waitState(11);
		Emulator.press('2');
		assertEquals(2, MenuCanvas.selectedIndex);
		Emulator.select(0);
		Emulator.waitState(3);
		assertSame(MenuCanvas.gameMenuItems, MenuCanvas.currentMenu);
		// Row 3 of the pause menu leaves to the main menu.
		Emulator.select(3);
		Emulator.waitState(3);
		assertSame(MenuCanvas.mainMenuItems, MenuCanvas.currentMenu);
		Emulator.newGame();
		// recoilTimer at 0 shows that the hit taken in the abandoned game did not carry over.
		assertEquals(0, KeyInput.recoilTimer);
	}

	@Test
	public void losingTheLastLifeShowsGameOverThenTheFrags() throws Exception {
		Emulator.newGame();
		Emulator.monster(1).hit();
		// With one life left and one type 1 kill counted, the hero is placed at (265, 78) to lose
		// that life; state 12 comes first, then state 9 with the frags.
		KeyInput.lives = 1;
		Emulator.placeHero(265, 78);
		Emulator.waitState(12);
		Emulator.waitState(9);
		assertEquals(1, PlatformGame.frags[1]);
		Emulator.press('5');
		Emulator.waitState(3);

		// A new game resets lives to 3 and every frag count to zero.
		Emulator.newGame();
		assertEquals(3, KeyInput.lives);
		assertArrayEquals(new int[5], PlatformGame.frags);
	}

	@Test
	public void clearingLevelTenShowsTheEndingThenTheMainMenu() throws Exception {
		Emulator.mainMenu();
		// Level 10 with 3 ammo, 3 lives and no frags.
		save(new byte[] {10, 0, 3, 3, 0, 0, 0, 0, 0});
		Emulator.select(1);
		Emulator.waitLoaded();
		assertEquals("Level 10", Stage.levelName);
		Emulator.press('5');
		Emulator.waitState(5);

		// -1 spares no monster, so level 10 is cleared; the ending (state 10) shows before the
		// main menu.
		killAllBut(-1);
		Emulator.waitState(10);
		Emulator.waitState(3);
		assertSame(MenuCanvas.mainMenuItems, MenuCanvas.currentMenu);
	}

	@Test
	public void helpPagesDownAndUpAndLeavesToItsMenu() throws Exception {
		Emulator.mainMenu();
		Emulator.select(2);
		Emulator.waitState(15);
		// Help needs more than one page, and every line fits within charsPerLine plus one
		// character.
		assertTrue(MenuCanvas.lineCount > MenuCanvas.linesPerPage);
		for (int i = 0; i < MenuCanvas.lineCount; i++) {
			assertTrue(MenuCanvas.helpLines[i] == null || MenuCanvas.helpLines[i].length() <= MenuCanvas.charsPerLine + 1);
		}
		// '8' scrolls down one full page, '2' scrolls back up, and '4' leaves help.
		Emulator.press('8');
		assertEquals(MenuCanvas.linesPerPage, MenuCanvas.helpScrollOffset);
		Emulator.press('2');
		assertEquals(0, MenuCanvas.helpScrollOffset);
		Emulator.press('4');
		Emulator.waitState(3);
		assertSame(MenuCanvas.mainMenuItems, MenuCanvas.currentMenu);
	}

	@Test
	public void optionsToggleAndAreStored() throws Exception {
		Emulator.mainMenu();
		// Row 3 of the main menu opens options (state 4): row 2 toggles vibration, row 1 sound,
		// row 3 steps the difficulty, and row 0 leaves.
		Emulator.select(3);
		Emulator.waitState(4);
		Emulator.select(2);
		assertTrue(PlatformGame.vibrateOn);
		Emulator.select(1);
		// Two presses on row 1 leave sound off, and two on row 3 raise the difficulty from 0 to 2.
		Emulator.select(1);
		assertTrue(!PlatformGame.soundOn);
		Emulator.select(3);
		Emulator.select(3);
		assertEquals(2, PlatformGame.difficulty);
		Emulator.select(0);
		Emulator.waitState(3);
		RecordStore options = RecordStore.openRecordStore("options", false);
		// With sound off, vibration on and difficulty 2, the stored bytes 0, 1, 2 give sound,
		// vibration and difficulty in that order.
		assertArrayEquals(new byte[] {0, 1, 2}, options.getRecord(1));
		options.closeRecordStore();

		// Ultimate: a life crate is no crate.
		Emulator.newGame();
		assertEquals(null, Emulator.object(5));

		Emulator.mainMenu();
		Emulator.select(3);
		Emulator.waitState(4);
		Emulator.select(2);
		// Vibration flips off, and one more difficulty step wraps 2 back to 0.
		Emulator.select(3);
		Emulator.select(0);
		Emulator.waitState(3);
		assertTrue(!PlatformGame.vibrateOn);
		assertEquals(0, PlatformGame.difficulty);
	}
}
