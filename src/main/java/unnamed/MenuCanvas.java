/*
 * Runs the game's frame loop on its own thread and draws every screen outside live play: the
 * loading splash, a provisioning image, a progress bar, the level-results and game-over screens,
 * the main, in-game and options menus, and a paged help viewer. Platform key events become boolean
 * flags on PlatformGame, and each frame render reads and clears those flags to move the selection
 * or change PlatformGame.gameState. Nearly all state is static and shared with PlatformGame, and
 * run always calls PlatformGame.updateGame before render. Saving writes a nine-byte record that
 * loadGame reads back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * A full-screen GameCanvas that is also the Runnable for its own frame thread.
 */
public class MenuCanvas
        extends GameCanvas
        implements Runnable
{
	/**
	 * Created by start and joined by stop; run keeps looping until PlatformGame.exiting becomes
	 * true.
	 */
	public static Thread gameThread;

	/**
	 * Row highlighted on the menu or options screen; menu transitions set it back to 0.
	 */
	public static int selectedIndex;
	/**
	 * Requests one full repaint of the results or game-over screen; render clears it after that
	 * repaint, so later frames refresh only the bottom strip.
	 */
	public static boolean redrawPending;
	/**
	 * Frame counter that flips blinkOn every 10 frames, so the prompt blinks on a 20-frame cycle,
	 * about 0.6 s at the 30 ms frame budget.
	 */
	public static int blinkCounter;
	public static boolean blinkOn;
	/**
	 * Level clock: the results screen computes elapsedMillis as now minus startTime plus
	 * pausedMillis, and updateOverlay resets startTime and clears pausedMillis when that screen is
	 * left.
	 */
	public static long startTime;
	public static long elapsedMillis;
	public static long pausedMillis;
	/**
	 * Loaded the first time the results screen paints and set back to null in updateOverlay, so
	 * each visit loads it again.
	 */
	public static Image logoImage;
	public static Image accentImage;
	public static String loadingText;
	public static String backLabel;
	/**
	 * Holds either mainMenuItems or gameMenuItems; render compares it by reference to tell which
	 * menu is active.
	 */
	public static String[] currentMenu;
	public static String[] mainMenuItems;
	public static String[] gameMenuItems;
	public static String gameOverText;
	public static String[] soundItems;
	public static String[] vibraItems;
	public static String[] difficultyItems;
	public static String pressKeyText;
	public static String secondsLabel;
	public static String minutesLabel;
	public static String fragLabel;
	public static String fragsLabel;
	public static String optionsTitle;
	public static String okLabel;
	public static String topGuyText;
	public static String saveLabel;
	public static String nextLabel;
	public static String pageDownLabel;
	// Screen dimensions
	public static int screenWidth;
	public static int screenHeight;
	// Help system
	public static boolean helpNeedsRedraw;
	/**
	 * State that help returns to when closed, recorded by showHelp.
	 */
	public static int previousState;
	public static String helpText;
	public static String[] helpLines;
	/**
	 * Help layout, all computed in showHelp from font metrics; helpScrollOffset is the first
	 * visible line and only ever changes by linesPerPage, so it stays a multiple of it.
	 */
	public static int linesPerPage;
	public static int charsPerLine;
	public static int lineCount;
	public static int lineHeight;
	public static int helpTopY;
	public static int helpBottomY;
	public static int helpScrollOffset;

	static
	{
		loadingText = "Loading ";
		backLabel = "Back";
		// Order matters: render treats row 0 as start, 1 continue, 2 help, 3 options and 4 exit,
		// and the help screen reads its title from index 2 and its exit label from the last index.
		mainMenuItems = new String[]{"Start", "Continue", "Help", "Options", "Exit"};
		// Has no start row, so render adds one to the selected row while this menu is active to
		// reuse the main-menu numbering.
		gameMenuItems = new String[]{"Continue", "Help", "Options", "Exit"};
		gameOverText = "Game Over!";
		soundItems = new String[]{"Sound ON", "Sound OFF"};
		vibraItems = new String[]{"Vibra ON", "Vibra OFF"};
		// Indexed directly by PlatformGame.difficulty, which the options screen cycles through 0,
		// 1 and 2.
		difficultyItems = new String[]{"Diff: NORMAL", "Diff: HARD", "Diff: ULTIMATE"};
		pressKeyText = "Press a Key";
		secondsLabel = "sec";
		minutesLabel = "min";
		fragLabel = "frag";
		fragsLabel = "frags";
		optionsTitle = "OPTIONS";
		okLabel = "OK";
		topGuyText = "TOP GUY";
		saveLabel = "Save";
		nextLabel = "Next";
		pageDownLabel = "Page Down";
		// Fixed layout size used for positioning instead of getWidth and getHeight; only the help
		// scroll bar uses getWidth.
		screenWidth = 128;
		screenHeight = 116;
		helpNeedsRedraw = true;
		previousState = 0;
	}

	public MenuCanvas()
	{
		// Passing false keeps key events flowing to keyPressed and keyReleased, which supply all
		// input here.
		super(false);
		currentMenu = mainMenuItems;
		setFullScreenMode(true);
	}

	public void start()
	{
		// Cleared before the thread starts so a restart after stop enters the loop again.
		PlatformGame.exiting = false;
		gameThread = new Thread(this);
		gameThread.start();
	}

	public void stop()
	{
		try
		{
			// Raising the flag ends run's loop and join waits for it; exiting is cleared
			// afterwards so start works again, but an exception from join leaves it true.
			PlatformGame.exiting = true;
			gameThread.join();
			gameThread = null;
			PlatformGame.exiting = false;
		}
		catch(Exception e)
		{
		}
	}

	public void run()
	{
		// Each frame updates game logic, renders into the off-screen buffer, flushes it, then
		// sleeps for what is left of a 30 ms budget. For example, a frame that took 12 ms sleeps
		// 18 ms, and a frame over 30 ms does not sleep.
		Graphics graphics = getGraphics();
		long currentTime = System.currentTimeMillis();
		while (!PlatformGame.exiting)
		{
			PlatformGame.updateGame();
			render(graphics);
			flushGraphics();
			long frameDelta = 30 - (System.currentTimeMillis() - currentTime);
			if (frameDelta > 0)
			{
				try
				{
					Thread.sleep(frameDelta);
				}
				catch(InterruptedException e)
				{
				}
			}
			// Taken after the sleep so the next frame's budget is measured from here.
			currentTime = System.currentTimeMillis();
		}
	}

	public void render(Graphics graphics)
	{
		// Static helpers such as drawMenuItem and updateOverlay draw through this field, so it is
		// set before any of them run.
		PlatformGame.graphics = graphics;
		// The splash is drawn once: the flag is cleared at once, so the next frame falls through
		// to the other screens.
		if (PlatformGame.loading)
		{
			graphics.setColor(0x00ff0000);
			graphics.fillRect(0, 0, 255, 255);
			graphics.drawImage(PlatformGame.fsImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(PlatformGame.loadingImage, 35, 90, Graphics.TOP | Graphics.LEFT);
			PlatformGame.loading = false;
			return;
		}
		if (PlatformGame.showingLogo)
		{
			// The provisioning image is drawn once and released; later frames while showingLogo
			// stays set draw nothing. ProvColor is parsed as a decimal colour value.
			if (PlatformGame.provisionImage != null)
			{
				String bgColor = PlatformGame.localize("ProvColor");
				if (bgColor != null)
				{
					graphics.setColor(Integer.valueOf(bgColor).intValue());
					graphics.fillRect(0, 0, 255, 255);
				}
				graphics.drawImage(PlatformGame.provisionImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				PlatformGame.provisionImage = null;
			}
			return;
		}
		// While drawingVs or drawingGo is set, render leaves the buffer untouched.
		if (PlatformGame.drawingVs)
		{
			return;
		}
		if (PlatformGame.drawingGo)
		{
			return;
		}
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// State 5 is play, drawn by Stage with KeyInput's HUD on top.
		if (PlatformGame.gameState == 5)
		{
			Stage.render();
			KeyInput.drawHud();
			return;
		}
		// State 0 draws only the bar outline and fill and does not clear the buffer first.
		if (PlatformGame.gameState == 0)
		{
			graphics.setColor(0x002382c5);
			graphics.drawRect(0x9, 0x64, 77, 7);
			// The bar fills with progress, which is not clamped here. The outline is 77 px wide, so
			// it only covers progress up to about 75.
			graphics.fillRect(11, 0x66, PlatformGame.progress, 4);
			return;
		}
		// State 2 is the results screen. Each frame clears only the bottom strip where the
		// blinking prompt goes; the rest is painted once per redrawPending.
		if (PlatformGame.gameState == 2)
		{
			graphics.setColor(0);
			graphics.fillRect(5, screenHeight - 20, screenWidth - 10, 17);
			if (redrawPending)
			{
				redrawPending = false;
				graphics.fillRect(0, 0, 255, 255);
				graphics.setColor(0x002382c5);
				// Text is centred horizontally. It sits at y 40 only when level is 1, and at
				// the top edge otherwise.
				graphics.drawString(loadingText + PlatformGame.level, screenWidth >> 1, PlatformGame.level != 1 ? 0 : 40, Graphics.HCENTER | Graphics.TOP);

				graphics.setColor(0xfefefe);
				PlatformGame.graphics.drawRect(1, 1, screenWidth - 2, screenHeight - 2);
				// Statistics appear only when returning from play, not while a new or loaded game
				// is starting.
				if (!PlatformGame.gameStarting)
				{
					if (logoImage == null)
					{
						try
						{
							logoImage = Image.createImage("/r/c");
							accentImage = Image.createImage("/r/a");
							// Computed only with the first image load of a visit, so the shown
							// time stays fixed while the screen is up.
							elapsedMillis = (System.currentTimeMillis() - startTime) + pausedMillis;
						}
						catch(Exception ex)
						{
						}
					}
					PlatformGame.graphics.drawImage(logoImage, 36, 20, Graphics.TOP | Graphics.LEFT);
					PlatformGame.graphics.drawImage(accentImage, 37, 40, Graphics.TOP | Graphics.LEFT);
					Assets.sprites[23].setPosition(0x23, 0x3c);
					Assets.sprites[23].paint(graphics);
					Assets.sprites[24].setPosition(0x23, 0x50);
					Assets.sprites[24].paint(graphics);
					int completion = 0;
					if (PlatformGame.lifePickups != 0)
					{
						// Percentage is hits over lifePickups, guarded against division by zero and
						// capped at 100. For example, 3 hits with lifePickups 4 gives 75.
						completion = (PlatformGame.hits * 100) / PlatformGame.lifePickups;
					}
					if (completion > 100)
						completion = 100;
					PlatformGame.graphics.drawString("" + completion + "%", 59, 38, Graphics.TOP | Graphics.LEFT);
					// Example: elapsedMillis 125000 gives 2 minutes and 5 seconds, shown as "2 min
					// 5 sec"; under one minute only the seconds are shown.
					long minutes = elapsedMillis / 60000L;
					long seconds = (elapsedMillis % 60000L) / 1000L;
					String timeStr = "" + seconds + " " + secondsLabel;
					if (minutes > 0L)
						timeStr = "" + minutes + " " + minutesLabel + " " + timeStr;
					PlatformGame.graphics.drawString(timeStr, 55, 20, Graphics.TOP | Graphics.LEFT);
					PlatformGame.graphics.drawString("" + PlatformGame.lifePickups + " / " + PlatformGame.lifeCrates, 55, 78, Graphics.TOP | Graphics.LEFT);
					PlatformGame.graphics.drawString("" + PlatformGame.ammoPickups + " / " + PlatformGame.ammoCrates, 55, 58, Graphics.TOP | Graphics.LEFT);
				}
			}
			// Without an intro running this only adds the progress bar; with one it blinks the
			// prompt and handles saving or leaving.
			updateOverlay(1);
			return;
		}
		// State 9 is the game-over screen, with each entry of frags drawn beside a sprite; like
		// state 2 it repaints fully once per redrawPending.
		if (PlatformGame.gameState == 9)
		{
			graphics.setColor(0);
			graphics.fillRect(5, screenHeight - 20, screenWidth - 10, 17);
			if (redrawPending)
			{
				redrawPending = false;
				graphics.fillRect(0, 0, 255, 255);
				graphics.setColor(0xfefefe);
				PlatformGame.graphics.drawRect(1, 1, screenWidth - 2, screenHeight - 2);
				Assets.sprites[75].setPosition(0, 15);
				Assets.sprites[75].paint(graphics);
				Assets.sprites[102].setPosition(5, 40);
				Assets.sprites[102].paint(graphics);
				Assets.sprites[114].setPosition(62, 15);
				Assets.sprites[114].paint(graphics);
				Assets.sprites[140].setPosition(62, 40);
				Assets.sprites[140].paint(graphics);
				Assets.sprites[113].setPosition(0x1b, 68);
				Assets.sprites[113].paint(graphics);
				String suffix = " " + fragLabel;
				PlatformGame.graphics.drawString("" + PlatformGame.frags[0] + suffix, 22, 47, Graphics.TOP | Graphics.LEFT);
				PlatformGame.graphics.drawString("" + PlatformGame.frags[1] + suffix, 22, 25, Graphics.TOP | Graphics.LEFT);
				PlatformGame.graphics.drawString("" + PlatformGame.frags[3] + suffix, 85, 25, Graphics.TOP | Graphics.LEFT);
				PlatformGame.graphics.drawString("" + PlatformGame.frags[4] + suffix, 85, 47, Graphics.TOP | Graphics.LEFT);
				PlatformGame.graphics.drawString("" + PlatformGame.frags[2] + suffix, 70, 75, Graphics.TOP | Graphics.LEFT);
				// The title uses a larger monospace font, then the small font is restored for the
				// prompt drawn by updateOverlay.
				PlatformGame.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				graphics.drawString(gameOverText, screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
				graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			}
			updateOverlay(2);
			return;
		}
		// State 3 is the menu, 4 the options opened from the main menu and 11 the options opened
		// from the game menu; all three share the background and input handling below.
		if (PlatformGame.gameState == 3 || PlatformGame.gameState == 4 || PlatformGame.gameState == 11)
		{
			PlatformGame.graphics.setColor(0);
			graphics.drawImage(PlatformGame.fsImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graphics.setColor(0xfefefe);
			graphics.drawString(okLabel, screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
			if (PlatformGame.gameState == 3)
			{
				for (int i = 0; i < currentMenu.length; i++)
				{
					drawMenuItem(currentMenu[i], i);
				}
			}
			else
			{
				// Options rows are fixed: 0 back, 1 sound, 2 vibration, and in state 4 only, 3
				// difficulty.
				drawMenuItem(backLabel, 0);
				if (PlatformGame.soundOn)
				{
					drawMenuItem(soundItems[0], 1);
				}
				else
				{
					drawMenuItem(soundItems[1], 1);
				}
				if (PlatformGame.vibrateOn)
				{
					drawMenuItem(vibraItems[0], 2);
				}
				else
				{
					drawMenuItem(vibraItems[1], 2);
				}
				if (PlatformGame.gameState == 4)
				{
					drawMenuItem(difficultyItems[PlatformGame.difficulty], 3);
				}
			}
			// At most one of down, up or fire is handled per frame, in that order, and each flag
			// is cleared when used, so one press moves or selects once.
			if (PlatformGame.downPressed)
			{
				PlatformGame.downPressed = false;
				if (PlatformGame.gameState == 3)
				{
					// Down steps down the menu and wraps. The main menu wraps at its length, the
					// in-game options at 3 rows (no difficulty row), and the main options at 4
					// rows.
					selectedIndex++;
					if (selectedIndex == currentMenu.length)
					{
						selectedIndex = 0;
					}
				}
				else if (PlatformGame.gameState == 11)
				{
					selectedIndex++;
					if (selectedIndex == 3)
					{
						selectedIndex = 0;
					}
				}
				else
				{
					selectedIndex++;
					if (selectedIndex == 4)
					{
						selectedIndex = 0;
					}
				}
			}
			else if (PlatformGame.upPressed)
			{
				PlatformGame.upPressed = false;
				selectedIndex--;
				if (selectedIndex < 0)
				{
					// Up wraps to the last row. State 11 is only entered from the four-item game
					// menu, so length minus 2 gives row 2, the last of its three rows.
					if (PlatformGame.gameState == 3)
					{
						selectedIndex = currentMenu.length - 1;
					}
					else if (PlatformGame.gameState == 11)
					{
						selectedIndex = currentMenu.length - 2;
					}
					else
					{
						selectedIndex = 3;
					}
				}
			}
			else if (PlatformGame.firePressed)
			{
				// setKeyState also raises firePressed for the right soft key, so both flags are
				// cleared for one selection.
				PlatformGame.nextPressed = false;
				PlatformGame.firePressed = false;
				if (PlatformGame.gameState == 3)
				{
					// Example: in the game menu, row 0 (Continue) becomes 1 and row 3 (Exit)
					// becomes 4, matching the main menu's numbering.
					int selected = selectedIndex;
					if (currentMenu == gameMenuItems)
					{
						selected++;
					}
					if (selected == 0)
					{
						// Setting gameStarting before the intro makes the results screen skip its
						// statistics and show a single press-a-key prompt.
						PlatformGame.resetLevelState();
						PlatformGame.gameStarting = true;
						PlatformGame.runIntro();
					}
					else if (selected == 1)
					{
						if (currentMenu == mainMenuItems)
						{
							PlatformGame.gameStarting = true;
							loadGame();
						}
						else
						{
							// Resuming restarts the level clock from now.
							startTime = System.currentTimeMillis();
							PlatformGame.gameState = 5;
						}
					}
					else if (selected == 2)
					{
						showHelp();
					}
					else if (selected == 3)
					{
						if (currentMenu == mainMenuItems)
						{
							PlatformGame.gameState = 4;
						}
						else
						{
							PlatformGame.gameState = 11;
						}
						// Options screens open with the Back row selected.
						selectedIndex = 0;
					}
					else if (selected == 4)
					{
						if (currentMenu == mainMenuItems)
						{
							PlatformGame.instance.exitGame();
						}
						else
						{
							// Exit in the game menu returns to the main menu instead of quitting.
							currentMenu = mainMenuItems;
							PlatformGame.gameState = 3;
							selectedIndex = 0;
						}
					}
				}
				else if (PlatformGame.gameState == 4 || PlatformGame.gameState == 11)
				{
					if (selectedIndex == 0)
					{
						// Back saves the options and returns to state 3; currentMenu is not
						// changed, so the same menu comes back.
						PlatformGame.gameState = 3;
						PlatformGame.saveOptions();
					}
					else if (selectedIndex == 1)
					{
						PlatformGame.soundOn = !PlatformGame.soundOn;
					}
					else if (selectedIndex == 2)
					{
						PlatformGame.vibrateOn = !PlatformGame.vibrateOn;
					}
					else if (selectedIndex == 3 && PlatformGame.gameState == 4)
					{
						// Cycles 0, 1, 2, 0; the row exists only in state 4, so difficulty cannot
						// change from the in-game options.
						PlatformGame.difficulty++;
						if (PlatformGame.difficulty > 2)
						{
							PlatformGame.difficulty = 0;
						}
					}
				}
			}
			return;
		}
		if (PlatformGame.gameState == 15)
		{
			if (helpNeedsRedraw)
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, 255, 255);
				graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				graphics.setColor(0xfafafa);
				graphics.drawLine(0, helpTopY - 2, screenWidth, helpTopY - 2);
				graphics.setColor(0xfafafa);
				graphics.drawString(mainMenuItems[2], screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
				graphics.setColor(0x646464);
				// Draws at most linesPerPage lines starting at helpScrollOffset, skipping null
				// slots left in helpLines by blank lines.
				for (int i = helpScrollOffset; i - helpScrollOffset < linesPerPage && i < lineCount; ++i)
				{
					if (helpLines[i] != null)
						graphics.drawString(helpLines[i], 0, (i - helpScrollOffset) * lineHeight + helpTopY, Graphics.LEFT | Graphics.TOP);
				}
				// The bar is split into lineCount / linesPerPage + 1 equal segments, one per page,
				// and the current page's segment is outlined. Example: helpTopY 20, helpBottomY
				// 100, 25 lines at 8 per page give 4 segments of 20 px; offset 16 is page 2, drawn
				// from y 60.
				int scrollBarHeight = (helpBottomY - helpTopY) / (lineCount / linesPerPage + 1);
				graphics.setColor(0xfafafa);
				graphics.fillRect(getWidth() - 5, helpTopY, 5, scrollBarHeight * (lineCount / linesPerPage + 1));
				int scrollPage = helpScrollOffset / linesPerPage;
				graphics.setColor(0);
				graphics.fillRect(getWidth() - 4, helpTopY + scrollPage * scrollBarHeight, 3, scrollBarHeight + 1);
				graphics.setColor(0xfafafa);
				graphics.drawRect(getWidth() - 5, helpTopY + scrollPage * scrollBarHeight, 4, scrollBarHeight);
				graphics.setColor(0xfafafa);
				graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				// The left label reuses the last main-menu item and the right one is the page-down
				// hint.
				graphics.drawString(mainMenuItems[mainMenuItems.length - 1], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString(pageDownLabel, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
			}
			// Advances a page only while lines remain past the current one: with 25 lines at 8 per
			// page the offset goes 0, 8, 16, 24 and then stops.
			if (PlatformGame.downPressed || PlatformGame.nextPressed)
			{
				helpNeedsRedraw = true;
				PlatformGame.nextPressed = false;
				PlatformGame.downPressed = false;
				if (helpScrollOffset + linesPerPage < lineCount)
				{
					helpScrollOffset += linesPerPage;
				}
				return;
			}
			if (PlatformGame.upPressed)
			{
				helpNeedsRedraw = true;
				PlatformGame.savePressed = false;
				PlatformGame.upPressed = false;
				if (helpScrollOffset - linesPerPage >= 0)
				{
					helpScrollOffset -= linesPerPage;
				}
				return;
			}
			// Fire or the left soft key closes help and returns to the state saved by showHelp,
			// with row 0 selected.
			if (PlatformGame.firePressed || PlatformGame.savePressed)
			{
				helpNeedsRedraw = true;
				PlatformGame.savePressed = false;
				PlatformGame.firePressed = false;
				selectedIndex = 0;
				PlatformGame.gameState = previousState;
			}
		}
	}

	/**
	 * Press and release both go through setKeyState, so each flag follows the key until render or
	 * consumeInput clears it.
	 */
	public void keyPressed(int keyCode)
	{
		setKeyState(keyCode, true);
	}

	public void keyReleased(int keyCode)
	{
		setKeyState(keyCode, false);
	}

	/**
	 * Maps one key event onto PlatformGame's flags, set on press and cleared on release.
	 * Directions match both the game action and the number keys 2, 4, 6 and 8; keys 1, 3, 7, 9 and
	 * 0 have flags of their own.
	 */
	public void setKeyState(int keyCode, boolean pressed)
	{
		// These are the soft keys: -21 maps to savePressed and -22 to nextPressed.
		if (keyCode == -21)
		{
			PlatformGame.savePressed = pressed;
		}
		if (keyCode == -22)
		{
			PlatformGame.nextPressed = pressed;
		}
		int gameAction = getGameAction(keyCode);
		if (gameAction == UP || keyCode == KEY_NUM2)
		{
			PlatformGame.upPressed = pressed;
		}
		if (gameAction == LEFT || keyCode == KEY_NUM4)
		{
			PlatformGame.leftPressed = pressed;
		}
		if (gameAction == RIGHT || keyCode == KEY_NUM6)
		{
			PlatformGame.rightPressed = pressed;
		}
		if (keyCode == KEY_NUM1)
		{
			PlatformGame.upLeftPressed = pressed;
		}
		if (keyCode == KEY_NUM3)
		{
			PlatformGame.upRightPressed = pressed;
		}
		if (keyCode == KEY_NUM7)
		{
			PlatformGame.downLeftPressed = pressed;
		}
		if (keyCode == KEY_NUM9)
		{
			PlatformGame.downRightPressed = pressed;
		}
		if (keyCode == KEY_NUM0)
		{
			PlatformGame.switchPressed = pressed;
		}
		if (gameAction == DOWN || keyCode == KEY_NUM8)
		{
			PlatformGame.downPressed = pressed;
		}
		// Outside play a left or right press also raises a soft-key flag, which the check below
		// turns into firePressed, so in menus they act as select.
		if (PlatformGame.gameState != 5)
		{
			if (PlatformGame.leftPressed)
			{
				PlatformGame.savePressed = pressed;
			}
			if (PlatformGame.rightPressed)
			{
				PlatformGame.nextPressed = pressed;
			}
		}
		// In gameplay, a held save key turns the event into the pause key, and the rest of the
		// mapping is skipped.
		if (PlatformGame.gameState == 5 && PlatformGame.savePressed)
		{
			PlatformGame.pausePressed = pressed;
			return;
		}
		// Fire, key 5 and either soft key all count as select.
		if (gameAction == FIRE || keyCode == KEY_NUM5 || PlatformGame.savePressed || PlatformGame.nextPressed)
		{
			// Help handles its own select and exit keys, so firePressed is not set while it is
			// showing.
			if (PlatformGame.gameState != 15)
			{
				PlatformGame.firePressed = pressed;
			}
		}
		// Pound is the pause key in every state.
		if (keyCode == KEY_POUND)
		{
			PlatformGame.pausePressed = pressed;
		}
	}

	/**
	 * Draws a centred label on row index with a black outline made of four copies shifted one
	 * pixel left, right, up and down, then the label in light grey if selected, dark grey if not.
	 * Rows start at y 25 and are 18 px apart, so row 3 is at y 79.
	 */
	public static final void drawMenuItem(String label, int index)
	{
		PlatformGame.graphics.setColor(0);
		PlatformGame.graphics.drawString(label, (screenWidth >> 1) - 1, (index * 18) + 25, Graphics.TOP | Graphics.HCENTER);
		PlatformGame.graphics.drawString(label, (screenWidth >> 1) + 1, (index * 18) + 25, Graphics.TOP | Graphics.HCENTER);
		PlatformGame.graphics.drawString(label, screenWidth >> 1, (index * 18) + 24, Graphics.TOP | Graphics.HCENTER);
		PlatformGame.graphics.drawString(label, screenWidth >> 1, (index * 18) + 26, Graphics.TOP | Graphics.HCENTER);
		if (selectedIndex == index)
		{
			PlatformGame.graphics.setColor(0xfafafa);
		}
		else
		{
			PlatformGame.graphics.setColor(0x646464);
		}
		PlatformGame.graphics.drawString(label, screenWidth >> 1, (index * 18) + 25, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Returns true when any of the tested direction, fire or switch flags is set, and clears them
	 * so one press acts only once; the soft-key and pause flags are left alone.
	 */
	public static boolean consumeInput()
	{
		if ((PlatformGame.upPressed | PlatformGame.leftPressed | PlatformGame.rightPressed | PlatformGame.upRightPressed | PlatformGame.downLeftPressed | PlatformGame.downRightPressed | PlatformGame.switchPressed | PlatformGame.downPressed)
				| PlatformGame.firePressed)
		{
			PlatformGame.firePressed = false;
			PlatformGame.downPressed = false;
			PlatformGame.switchPressed = false;
			PlatformGame.downRightPressed = false;
			PlatformGame.downLeftPressed = false;
			PlatformGame.upRightPressed = false;
			PlatformGame.rightPressed = false;
			PlatformGame.leftPressed = false;
			PlatformGame.upPressed = false;
			return true;
		}
		return false;
	}

	/**
	 * Bottom overlay for the results (1) and game-over (2) screens. With no intro running it only
	 * draws the progress bar for overlay 1; with one it blinks the prompt, saves on the left soft
	 * key from the results screen and, on any key, moves to PlatformGame.nextState.
	 */
	public static void updateOverlay(int overlay)
	{
		if (!PlatformGame.introRunning)
		{
			if (overlay == 1)
			{
				PlatformGame.graphics.setColor(0x000064c8);
				PlatformGame.graphics.drawRect((screenWidth >> 1) - 37, 0x64, 75, 5);
				PlatformGame.graphics.setColor(0x000032ff);
				PlatformGame.graphics.fillRect((screenWidth >> 1) - 36, 0x64, PlatformGame.progress, 5);
			}
			return;
		}
		blinkCounter++;
		if (blinkCounter == 10)
		{
			blinkOn = !blinkOn;
			blinkCounter = 0;
		}
		if (blinkOn)
		{
			PlatformGame.graphics.setColor(0x00c5ac23);
			// After play the results screen offers Save and Next soft keys; otherwise a single
			// press-a-key prompt is shown.
			if (PlatformGame.gameState == 2 && !PlatformGame.gameStarting)
			{
				PlatformGame.graphics.drawString(saveLabel, 5, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
				PlatformGame.graphics.drawString(nextLabel, screenWidth - 5, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
			}
			else
			{
				PlatformGame.graphics.drawString(pressKeyText, screenWidth >> 1, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		if (PlatformGame.savePressed && !PlatformGame.gameStarting && PlatformGame.gameState == 2)
		{
			RecordStore cache = null;
			try
			{
				// The store is created if missing and given an empty nine-byte record first,
				// because setRecord needs record 1 to exist.
				cache = RecordStore.openRecordStore("save", true);
				byte[] data = new byte[9];
				if (cache.getNumRecords() == 0)
				{
					cache.addRecord(data, 0, data.length);
				}
				// Byte layout of record 1: level, hero state, ammo, lives, then frags 0 to 4.
				// Each value is cast to a byte, so values outside -128..127 wrap; loadGame reads
				// the same order back.
				data[0] = (byte) PlatformGame.level;
				data[1] = (byte) KeyInput.state;
				data[2] = (byte) KeyInput.ammo;
				data[3] = (byte) KeyInput.lives;
				data[4] = (byte) PlatformGame.frags[0];
				data[5] = (byte) PlatformGame.frags[1];
				data[6] = (byte) PlatformGame.frags[2];
				data[7] = (byte) PlatformGame.frags[3];
				data[8] = (byte) PlatformGame.frags[4];
				cache.setRecord(1, data, 0, data.length);
				cache.closeRecordStore();
				cache = null;
			}
			catch(Exception ex)
			{
				// A failed write still closes the store it opened.
				try
				{
					cache.closeRecordStore();
				}
				catch(Exception notOpen)
				{
				}
			}
			// Setting firePressed makes consumeInput return true just below, so saving also leaves
			// this screen.
			PlatformGame.firePressed = true;
		}
		// Leaving resets the soft-key flags, the hit and pickup counters and the clock, and drops
		// the results images so the next visit reloads them and recomputes elapsedMillis.
		if (consumeInput())
		{
			PlatformGame.leftPressed = false;
			PlatformGame.rightPressed = false;
			PlatformGame.savePressed = false;
			PlatformGame.nextPressed = false;
			PlatformGame.introRunning = false;
			PlatformGame.gameState = PlatformGame.nextState;
			accentImage = null;
			logoImage = null;
			PlatformGame.hits = 0;
			PlatformGame.lifePickups = 0;
			pausedMillis = 0L;
			PlatformGame.gameStarting = false;
			startTime = System.currentTimeMillis();
			System.gc();
		}
	}

	/**
	 * Switches to state 15 after recording the current state, reads the help resource as a run of
	 * writeUTF strings, each ending one paragraph, and wraps it into helpLines. Reading ends when
	 * readUTF throws EOFException at the end of the stream.
	 */
	public static void showHelp()
	{
		helpNeedsRedraw = true;
		previousState = PlatformGame.gameState;
		PlatformGame.gameState = 15;
		try
		{
			DataInputStream stream = new DataInputStream(PlatformGame.instance.getClass().getResourceAsStream("/r/help"));
			helpText = "";
			String line = "";
			try
			{
				while ((line = stream.readUTF()) != null)
				{
					helpText += line + "\n";
				}
			}
			catch(EOFException e)
			{
			}
			stream.close();
		}
		catch(Exception e)
		{
		}
		// Hypothetical metrics: a small font 12 px high with 'a' 5 px wide and a medium font 14 px
		// high give charsPerLine 24, helpTopY 17, lineHeight 15, helpBottomY 102 and linesPerPage
		// 5.
		PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		helpBottomY = screenHeight - PlatformGame.graphics.getFont().getHeight();
		PlatformGame.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		charsPerLine = (screenWidth - 5) / PlatformGame.graphics.getFont().charWidth('a');
		helpTopY = PlatformGame.graphics.getFont().getHeight() + 5;
		lineHeight = PlatformGame.graphics.getFont().getHeight() + 3;
		linesPerPage = (helpBottomY - helpTopY) / lineHeight;
		helpScrollOffset = 0;
		// Room for 100 wrapped lines.
		helpLines = new String[100];
		int lineStart = 0;
		int lineEnd = 0;
		int breakPos = 0;
		int lastSpace = 0;
		int lineIndex = 0;
		// Wrap the help text into lines that fit the screen width
		for (int i = 0; i < helpText.length(); i++)
		{
			// lineStart marks the first character not yet emitted and lastSpace the latest space
			// seen; a line is emitted by setting breakPos and lineEnd. Text too long for a line
			// breaks at lastSpace when it lies inside the line, else hard after charsPerLine
			// characters.
			if (helpText.charAt(i) == '\n' && i - lineStart > charsPerLine)
			{
				if (lineStart < lastSpace - 1)
				{
					breakPos = lastSpace - 1;
					lineEnd = lineStart;
					lineStart = lastSpace + 1;
					// Rescanning from the new start meets the same newline again, so a long
					// paragraph keeps splitting until its remainder fits.
					i = lineStart;
				}
				else
				{
					breakPos = lineStart + charsPerLine - 1;
					lineEnd = lineStart;
					lineStart += charsPerLine;
					i = lineStart;
				}
			}
			else if (helpText.charAt(i) == '\n')
			{
				// A newline ends the line at the character before it; an empty line emits nothing
				// but skips a slot, which stays null.
				if (lineStart != i)
				{
					breakPos = i - 1;
					lineEnd = lineStart;
				}
				else
				{
					lineIndex++;
				}
				lineStart = i + 1;
			}
			else if (helpText.charAt(i) == ' ' && i - lineStart > charsPerLine)
			{
				if (lineStart < lastSpace - 1)
				{
					breakPos = lastSpace - 1;
					lineEnd = lineStart;
					lineStart = lastSpace + 1;
				}
				else
				{
					breakPos = lineStart + charsPerLine - 1;
					lineEnd = lineStart;
					lineStart += charsPerLine;
				}
			}
			else if (helpText.charAt(i) == ' ')
			{
				lastSpace = i;
			}
			// breakPos 0 means no line is ready; otherwise the span from lineEnd through breakPos
			// is stored and the index advances.
			if (breakPos != 0)
			{
				helpLines[lineIndex] = helpText.substring(lineEnd, breakPos + 1);
				lineIndex++;
				breakPos = 0;
			}
		}
		lineCount = lineIndex;
	}

	/**
	 * Restores the saved record, or resets level state if none exists, then starts the intro; any
	 * exception skips the intro.
	 */
	public static void loadGame()
	{
		try
		{
			RecordStore cache = RecordStore.openRecordStore("save", true);
			if (cache.getNumRecords() == 0)
			{
				PlatformGame.resetLevelState();
			}
			else
			{
				byte[] data = cache.getRecord(1);
				// The stored level is decremented before use: a record saved at level 3 restores
				// level 2.
				PlatformGame.level = --data[0];
				KeyInput.state = data[1];
				KeyInput.ammo = data[2];
				KeyInput.lives = data[3];
				PlatformGame.frags[0] = data[4];
				PlatformGame.frags[1] = data[5];
				PlatformGame.frags[2] = data[6];
				PlatformGame.frags[3] = data[7];
				PlatformGame.frags[4] = data[8];
			}
			cache.closeRecordStore();
			cache = null;
			PlatformGame.runIntro();
			System.gc();
		}
		catch(Exception ex)
		{
		}
	}
}
