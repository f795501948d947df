/*
 * Runs loading off the calling thread. The first run loads the shared assets. Each later run plays
 * the intro music, builds the next level, resets bullets and the spatial grid, then sets finished.
 */
package unnamed;

import java.util.Vector;

public class LoadThread extends Thread
{

    /**
     * volatile, so another thread polling it sees the write; it is set only on runs after the
     * first.
     */
    public volatile boolean finished = false;
    public static boolean firstRun = true;


    public void run() {
        if (firstRun) {

            PlatformGame.loadAssets();
            firstRun = false;
        } else {

            PlatformGame.playSound(PlatformGame.introMusic);
            new Assets(++PlatformGame.level);
            
            Stage.bullets = new Vector(10);

            SpatialGrid.locate(Stage.cameraX, Stage.cameraY);

            System.gc();

            finished = true;
        }
    }
}
