package ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.PlatformGame;

/**
 * Joins the MIDlet to its host. The toolkit's load screen would show an ad before the game; no ad
 * service is rebuilt here, so this load screen is a stand-in that goes straight on to the game.
 */
public class Engine
{
   /**
    * Must be set before shutdown or a load, since both use it without a null check.
    */
   public static MIDlet midlet;
   public static LoadScreen loadScreen = new LoadScreen();
   public static Deserializer deserializer = Deserializer.getInstance();

   public static void show(Display display, Displayable displayable)
   {
      display.setCurrent(displayable);
   }

   public static void shutdown()
   {
      midlet.notifyDestroyed();
   }

   public static class LoadScreen
   {
      /**
       * Goes straight to the game; the cast needs midlet to be a PlatformGame.
       */
      public void load()
      {
         ((PlatformGame)midlet).resumeGame();
      }
   }
}
