/*
 * Runs as the MIDlet and holds the game's shared state in static fields that other classes read
 * and write, such as key flags, sprites, counters and the gameState code. startApp hands control
 * to the engine load screen, and resumeGame runs initResources once, then shows and starts the
 * canvas. initResources localizes menu text, builds the audio players and starts a LoadThread.
 * loadAssets waits for a Graphics object, then loads images, options and sprites and starts the
 * sound thread. During play, updateGame acts only while gameState is 5: it handles pause, level
 * end and death, and otherwise advances the stage and the input.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import ui.Engine;

public class PlatformGame
    extends MIDlet {

 /**
  * Volatile because loadAssets waits in a loop until another thread assigns it.
  */
 public static volatile Graphics graphics;
 public static MenuCanvas canvas;
 public static PlatformGame instance;
 public static int progress;
 public static boolean leftPressed;
 public static boolean rightPressed;
 public static boolean upPressed;
 public static boolean upRightPressed;
 public static boolean downRightPressed;
 public static boolean upLeftPressed;
 public static boolean downLeftPressed;
 public static boolean firePressed;
 public static boolean downPressed;
 public static boolean switchPressed;
 public static boolean pausePressed;
 public static boolean savePressed;
 public static boolean nextPressed;
 public static int gameState;
 public static int nextState;
 public static boolean introRunning;
 public static int shotsFired;
 public static int hits;
 public static int lifeCrates;
 public static int lifePickups;
 public static int ammoCrates;
 public static int ammoPickups;
 /**
  * Five counters, all cleared to zero together in resetLevelState.
  */
 public static int frags[] = new int[5];
 public static SpriteAnimation shotSprite;
 public static SpriteAnimation ammoSprite;
 public static SpriteAnimation blastSprite;
 public static SpriteAnimation gunIconSprite;
 public static SpriteAnimation grenadeIconSprite;
 public static SpriteAnimation lifeSprite;
 public static SpriteAnimation crateBreakSprite;
 public static SpriteAnimation grenadeSprite;
 public static Particle lifePickup;
 public static Particle ammoPickup;
 public static int level;
 public static int monstersLeft;
 public static final int LAST_LEVEL = 10;
 public static boolean vibrateOn;
 public static boolean soundOn;
 public static boolean gameStarting;
 public static int difficulty;

 // Background Images
 public static Image backgroundImage;
 public static Image tile1Image;
 public static Image tile2Image;
 public static Image tile3Image;
 public static Image tileFinalImage;
 public static Image fsImage;
 public static Image loadingImage;

 // Background animations
 public static SpriteAnimation backAnimLeftTop;
 public static SpriteAnimation backAnimLeftMiddle;
 public static SpriteAnimation backAnimLeftBottom;
 public static SpriteAnimation backAnimRightTop;
 public static SpriteAnimation backAnimRightMiddle;
 public static SpriteAnimation backAnimRightBottom;
 /**
  * loadAssets keeps repainting the canvas until this flag turns false.
  */
 public static boolean loading;
 public static boolean drawingVs;
 public static boolean drawingGo;
 public static boolean showingLogo;
 public static boolean exiting;
  public static Player introMusic;
  public static Player gameOverMusic;
  public static Player toneSound;
 /**
  * Guards initResources so that it runs only on the first resumeGame.
  */
 private boolean initialized;

 public static PlayerThread playerThread;

 
 public static Image provisionImage;
 
 public static Translator translator = new Translator();
 
 public void initResources() {
    System.gc();

    instance = this;
    canvas = new MenuCanvas();

    // localize returns null when there is no translation, and each default is then kept.
    String local = "";

    for (int i = 0; i < MenuCanvas.mainMenuItems.length; i++) {
       local = localize(MenuCanvas.mainMenuItems[i]);

       if (local != null) {
          MenuCanvas.mainMenuItems[i] = local;
       }
    }
    
    local = localize("ContinueGame");
    
    if (local != null) {
       // Overrides the entry localized in the loop above with the "ContinueGame" text.
       MenuCanvas.mainMenuItems[1] = local;
    }

    // The game menu copies the main menu entries from index 1 onward. For a 3-entry game menu,
    // main entries 1 to 3 go to slots 0 to 2, so it starts with the continue entry.
    for (int i = 1; i < MenuCanvas.gameMenuItems.length + 1; i++) {
       MenuCanvas.gameMenuItems[i - 1] = MenuCanvas.mainMenuItems[i];
    }

    local = localize("Loading");

    if (local != null) {
       MenuCanvas.loadingText = local;
    }

    local = localize("GameOver");

    if (local != null) {
       MenuCanvas.gameOverText = local;
    }

    local = localize(MenuCanvas.backLabel);

    if (local != null) {
       MenuCanvas.backLabel = local;
    }
    
    local = localize("SoundON");
    
    if (local != null) {
       MenuCanvas.soundItems[0] = local;
    }
    
    local = localize("SoundOFF");
    
    if (local != null) {
       MenuCanvas.soundItems[1] = local;
    }
    
    local = localize("VibraON");
    
    if (local != null) {
       MenuCanvas.vibraItems[0] = local;
    }
    
    local = localize("VibraOFF");
    
    if (local != null) {
       MenuCanvas.vibraItems[1] = local;
    }
    
    local = localize("DiffNORMAL");
    
    if (local != null) {
       MenuCanvas.difficultyItems[0] = local;
    }
    
    local = localize("DiffHARD");
    
    if (local != null) {
       MenuCanvas.difficultyItems[1] = local;
    }
    
    local = localize("DiffULTIMATE");
    
    if (local != null) {
       MenuCanvas.difficultyItems[2] = local;
    }

    local = localize("PressAKey");

    if (local != null) {
       MenuCanvas.pressKeyText = local;
    }

    local = localize("TopGuy");

    if (local != null) {
       MenuCanvas.topGuyText = local;
    }

    local = localize(MenuCanvas.secondsLabel);

    if (local != null) {
       MenuCanvas.secondsLabel = local;
    }

    local = localize(MenuCanvas.minutesLabel);

    if (local != null) {
       MenuCanvas.minutesLabel = local;
    }

    local = localize(MenuCanvas.fragLabel);

    if (local != null) {
       MenuCanvas.fragLabel = local;
    }

    local = localize(MenuCanvas.fragsLabel);

    if (local != null) {
       MenuCanvas.fragsLabel = local;
    }

    local = localize(MenuCanvas.optionsTitle);

    if (local != null) {
       MenuCanvas.optionsTitle = local;
    }
    
    local = localize(MenuCanvas.okLabel);

    if (local != null) {
       MenuCanvas.okLabel = local;
    }

    local = localize("Save");
    
    if ( local != null ) {
       MenuCanvas.saveLabel = local; 
    }
    
    local = localize("Next");
    
    if ( local != null ) {
       MenuCanvas.nextLabel = local; 
    }
    
    local = localize("PgDown");
    
    if ( local != null ) {
       MenuCanvas.pageDownLabel = local; 
    }

    byte[] toToneData = {
       -2, 1, // version
       -3, 50, // tempo
       93, 8 // note, duration
    };
    
    try
    {
       // If player creation throws, the fields left unset stay null, and the realize calls below
       // then fail into the second catch, so the game runs without those sounds.
       try {
          introMusic =
             Manager.createPlayer(getClass().getResourceAsStream("/r/i.mid"),   "audio/midi");
          gameOverMusic =
             Manager.createPlayer(getClass().getResourceAsStream("/r/l.mid"), "audio/midi");
          toneSound =
             Manager.createPlayer("device://tone");
       }
       catch (Exception e) {
          System.out.println("ERROR createPlayer() - "+e);
       }
       
       try
       {
          introMusic.realize();
          gameOverMusic.realize();
          toneSound.realize();
          
          // The tone sequence is set only on the tone player, which then plays that single short
          // note.
          ToneControl toneControl = (ToneControl)toneSound.getControl("ToneControl");
          
          toneControl.setSequence(toToneData);
       }
       catch (Exception e)
       {
          System.out.println("ERROR realize() - "+e);
       }
    } catch (Exception e) {}

    LoadThread load = new LoadThread();
    load.start();
 }

 public final void exitGame() {
    clearGameObjects();

    exiting = true;

    // The engine shutdown runs here through destroyApp and then once more directly.
    destroyApp(false);

    Engine.shutdown();
 }

 public void destroyApp(boolean unconditional) {
    Engine.shutdown();
 }

 public void pauseApp() {
    // resumeGame restarts the canvas after a pause.
    canvas.stop();
 }

 public void resumeGame() {
    if (!initialized) {
       initialized = true;
       initResources();
    }

    showDisplayable(canvas);

    canvas.start();
 }

 public void startApp() {
    Engine.loadScreen.load();
 }

 public final void showDisplayable(Displayable displayable) {
    Engine.show(Display.getDisplay(this), displayable);
 }

 public PlatformGame() {
    Engine.midlet = this;
 }

 /**
  * Puts the game back at level 0 with 3 lives, 3 ammo, no frags and the hero state, weapon and
  * timers at 0, and sets gameState to 3.
  */
 public static final void resetLevelState() {
    gameState = 3;

    KeyInput.lives = 3;
    KeyInput.ammo = 3;

    frags[4] =
       frags[3] =
       frags[2] =
       frags[1] =
       frags[0] = 0;

    KeyInput.state = 0;
    KeyInput.weapon = 0;
    KeyInput.recoilTimer = 0;
    KeyInput.invulnerableTimer = 0;
    level = 0;
 }

 public static void runIntro() {
    // The last level is cleared, so the "vs" screen is shown and the level state is reset before
    // returning.
    if (level == LAST_LEVEL) {
       // On the last level the "vs" screen blocks for about five seconds, the screen is cleared,
       // and the level state is reset instead of loading a next level.
       gameState = 10;

       showInterstitial("vs");

       graphics.setColor(0);

       graphics.fillRect(0, 0, 255, 255);

       resetLevelState();

       return;
    }

    // Marks the intro as running with state 5 to follow, frees the current level objects, then
    // starts a LoadThread and blocks until it reports that it has finished.
    gameState = 2;

    MenuCanvas.redrawPending = true;
    nextState = 5;
    introRunning = true;

    clearGameObjects();

    LoadThread load = new LoadThread();
    load.start();

    while (!load.finished) ;
 }

 public static void loadAssets() {
    while (graphics == null) ;

    // The logo image is shown for 1.5 s; a failure to load it is ignored and the logo phase simply
    // ends.
    try {
       provisionImage = Image.createImage("/r/prov.png");
       
       showingLogo = true;
       
       Thread.sleep(1500);
    } catch (Exception e) {
    }
    
    showingLogo = false;
    
    gameState = -1;
    
    System.gc();

    try {
       fsImage = Image.createImage("/r/fs");

       loadingImage = Image.createImage("/r/loading");

       // The loading screen stays up through repeated repaints until loading is cleared elsewhere;
       // only then are the remaining images loaded.
       loading = true;

       while (loading) {
          canvas.repaint();
          canvas.serviceRepaints();
       }

       loadingImage = null;

       backgroundImage = Image.createImage("/r/back");
       tile1Image = Image.createImage("/r/v1");
       tile2Image = Image.createImage("/r/v2");
       tile3Image = Image.createImage("/r/v3");
       tileFinalImage = Image.createImage("/r/vf");

       backAnimLeftTop = new SpriteAnimation( new Sprite[] {
             new Sprite(tile1Image),
             new Sprite(tile2Image),
             new Sprite(tile3Image)
          }
       );
       
       // The six background animations are copies of one three-frame animation that advances every
       // frame.
       backAnimLeftTop.frameDuration = 1;

       backAnimLeftMiddle = backAnimLeftTop.copy();
       backAnimLeftBottom = backAnimLeftTop.copy();
       backAnimRightTop = backAnimLeftTop.copy();
       backAnimRightMiddle = backAnimLeftTop.copy();
       backAnimRightBottom = backAnimLeftTop.copy();
       
       RecordStore rs = RecordStore.openRecordStore("options", true);
       
       byte[] buffer = null;
       
       // On the first run a record of three zero bytes (sound, vibration, difficulty) is written.
       // RMS gives the first record id 1, which getRecord and saveOptions use.
       if (rs.getNumRecords() == 0)
       {
          buffer = new byte[3];
          
          buffer[0] = 0;    // Sound
          buffer[1] = 0;    // Vibration
          buffer[2] = 0;    // Difficulty
          
          rs.addRecord(buffer, 0, buffer.length);
       }
       else
       {
          buffer = rs.getRecord(1);
       }
       
       // Only a stored 1 switches an option on; other values leave the flag at its default of
       // false.
       if (buffer[0] == 1)
       {
          soundOn = true;
       }
       
       if (buffer[1] == 1)
       {
          vibrateOn = true;
       }
       
       difficulty = buffer[2];
       
       rs.closeRecordStore();
    } catch (Exception ex) {
       System.out.println("ERROR " + ex);
    }

    // From here the state goes to 0 while the sprites load, then to 3 once the sound thread is
    // running.
    System.gc();

    gameState = 0;

    Assets.loadSprites();

  playerThread = new PlayerThread();
  playerThread.setPriority(Thread.MIN_PRIORITY);
  playerThread.start();

    gameState = 3;
 }

 public static final void updateGame() {
    // All the steps below run only while gameState is 5. Pausing or runIntro changes gameState but
    // does not leave this call, so the later checks still run in the same tick.
    if (gameState == 5) {

       if (pausePressed) {
          savePressed = false;
          firePressed = false;
          pausePressed = false;
          MenuCanvas.selectedIndex = 0;
          MenuCanvas.currentMenu = MenuCanvas.gameMenuItems;
          gameState = 3;

          // Adds the time since startTime to pausedMillis.
          MenuCanvas.pausedMillis += System.currentTimeMillis() - MenuCanvas.startTime;
       }

       // No monsters left ends the level through runIntro, which blocks until the next level has
       // loaded.
       if (monstersLeft == 0) {
          runIntro();
       }

       // A hero state of 255 (dead) ends the game. It plays the game over music, shows the "go"
       // screen and goes back to the main menu with state 9.
       if (KeyInput.state == 255) {
          playSound(PlatformGame.gameOverMusic);

          showInterstitial("go");

          MenuCanvas.selectedIndex = 0;
          MenuCanvas.currentMenu = MenuCanvas.mainMenuItems;
          nextState = 3;
          gameState = 9;
         introRunning = true;

          MenuCanvas.redrawPending = true;

          clearGameObjects();

          return;
       }

       Stage.update();

       KeyInput.update();
    }
 }

 public static final void clearGameObjects() {
    grenadeSprite = null;
    crateBreakSprite = null;
    lifeSprite = null;
    grenadeIconSprite = null;
    gunIconSprite = null;
    blastSprite = null;
    ammoSprite = null;
    shotSprite = null;
    ammoPickup = null;
    lifePickup = null;

    // The particle, blast and burst vectors are emptied in place rather than set to null, so they
    // stay usable for the next level.
    SpatialGrid.particles.removeAllElements();
    SpatialGrid.specialNear = null;
    SpatialGrid.enemiesNear = null;
    SpatialGrid.monstersNear = null;

    Stage.blasts.removeAllElements();
    Stage.bursts.removeAllElements();
    Stage.bullets = null;

    SpatialGrid.cells = null;

    Stage.levelName = null;

    System.gc();
 }

 /**
  * Does nothing while the current player is started.
  */
 public static final void vibrate(int duration) {
    // Before loadAssets starts playerThread, the null dereference is caught here and no vibration
    // happens.
    try {
       // no vibration while a sound is playing
       if (playerThread.currentPlayer != null &&
           playerThread.currentPlayer.getState() == Player.STARTED)
       {
          return;
       }

       if (vibrateOn) {
          Display.getDisplay(instance).vibrate(duration);
       }
    } catch (Exception ex) {
    }
 }

 public static final void playSound(Player player) {
    // The player can be null if its creation failed in initResources; the call is still passed to
    // the sound thread.
    if (soundOn) {
      playerThread.play(player);
    }
 }
 
 public static void saveOptions()
 {
    try {
       // Overwrites record 1, which loadAssets creates on the first run; if it is missing, the
       // exception is swallowed and nothing is saved.
       RecordStore rs = RecordStore.openRecordStore("options", true);
       byte[] data = new byte[3];
       
       if (PlatformGame.soundOn)
       {
           data[0] = 1;
       }
       else
       {
           data[0] = 0;
       }

       if (PlatformGame.vibrateOn)
       {
           data[1] = 1;
       }
       else
       {
           data[1] = 0;
       }
       
       // Stored as one byte and read back directly into difficulty in loadAssets.
       data[2] = (byte)PlatformGame.difficulty;

       rs.setRecord(1, data, 0, data.length);
       rs.closeRecordStore();
       data = null;
    }
    catch (Exception ex)
    {
       // ignore
    }
 }

 public static final String localize(String text) {
    return translator.translate(text);
 }

 public static final void showInterstitial(String mode) {
    try {
       // The "vs" screen fills a fixed 255 by 255 area from the origin with black, centres the
       // image on the screen, repaints, then blocks the calling thread for five seconds.
       if (mode.equals("vs")) {
          drawingVs = true;

          graphics.setColor(0);

          graphics.fillRect(0, 0, 255, 255);

          try {
             Image vs = Image.createImage("/r/vs");

             graphics.drawImage(vs, MenuCanvas.screenWidth >> 1, MenuCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
          } catch (Exception ex) {
          }

          canvas.repaint();
          canvas.serviceRepaints();

          drawingVs = false;

          Thread.sleep(5000);
       }

       if (mode.equals("go")) {
          drawingGo = true;

          // The text is drawn four times in white, each one pixel off the centre, and once more on
          // top, which gives it a white outline.
          graphics.setColor(0x00FFFFFF);
          graphics.drawString(MenuCanvas.gameOverText, (MenuCanvas.screenWidth >> 1) - 1,
                              (MenuCanvas.screenHeight >> 1),
                              Graphics.HCENTER | Graphics.BASELINE);
          graphics.drawString(MenuCanvas.gameOverText, (MenuCanvas.screenWidth >> 1),
                              (MenuCanvas.screenHeight >> 1) - 1,
                              Graphics.HCENTER | Graphics.BASELINE);
          graphics.drawString(MenuCanvas.gameOverText, (MenuCanvas.screenWidth >> 1) + 1,
                              (MenuCanvas.screenHeight >> 1),
                              Graphics.HCENTER | Graphics.BASELINE);
          graphics.drawString(MenuCanvas.gameOverText, (MenuCanvas.screenWidth >> 1),
                              (MenuCanvas.screenHeight >> 1) + 1,
                              Graphics.HCENTER | Graphics.BASELINE);

          // setColor ignores the top byte, so this draws in red at 0xF00000.
          graphics.setColor(0x0FF00000);
          graphics.drawString(MenuCanvas.gameOverText, (MenuCanvas.screenWidth >> 1),
                              (MenuCanvas.screenHeight >> 1),
                              Graphics.HCENTER | Graphics.BASELINE);

          canvas.repaint();
          canvas.serviceRepaints();
          drawingGo = false;

          // The state is set to 12 before the five-second pause that keeps the game-over text
          // visible.
          gameState = 12;

          Thread.sleep(5000);
       }
    } catch (Exception ex) {
    }
 }
 

}
