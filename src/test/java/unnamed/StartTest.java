/*
 * Starts the game into the main menu and checks the loaded sprites, the sprite index table, a
 * localized string and the stored options record. It then checks that the keys move the menu
 * highlight and wrap around at both ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
	@Test
	public void startReachesMainMenuWithSpritesAndOptionsLoaded() throws Exception {
		Emulator.mainMenu();

		assertEquals(3, PlatformGame.gameState);
		assertSame(MenuCanvas.mainMenuItems, MenuCanvas.currentMenu);
		assertTrue(Assets.sprites.length >= 141);
		int[] painted = {23, 24, 75, 102, 113, 114, 140};
		for (int i = 0; i < painted.length; i++) {
			assertNotNull("slot " + painted[i], Assets.sprites[painted[i]]);
		}
		// The mirrored slots: 74 reuses 75, 106 reuses 110, and "heror" claims the loaded "hero".
		assertEquals(75, Assets.spriteIndex[74]);
		assertEquals(110, Assets.spriteIndex[106]);
		assertEquals(32, Assets.spriteIndex[33]);
		assertEquals("2105376", PlatformGame.localize("ProvColor"));

		// Passing false makes the open fail unless startup has already created the store.
		RecordStore options = RecordStore.openRecordStore("options", false);
		assertEquals(3, options.getRecord(1).length);
		options.closeRecordStore();
	}

	@Test
	public void upAndDownMoveTheHighlightAndWrap() throws Exception {
		Emulator.mainMenu();
		Emulator.select(0);
		Emulator.waitLoaded();
		Emulator.mainMenu();
		assertEquals(0, MenuCanvas.selectedIndex);

		Emulator.press('8');
		assertEquals(1, MenuCanvas.selectedIndex);
		// Key 2 moves up: from index 1, two presses pass 0 and wrap to the last item.
		Emulator.press('2');
		Emulator.press('2');
		assertEquals(MenuCanvas.mainMenuItems.length - 1, MenuCanvas.selectedIndex);
		// Key 8 moves down, wrapping from the last item to 0.
		Emulator.press('8');
		assertEquals(0, MenuCanvas.selectedIndex);
	}
}
