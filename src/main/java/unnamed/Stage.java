/*
 * Holds the camera and the lists of live effects and bullets, and drives one frame of play. update
 * scrolls the camera when the player nears a screen edge, reports each scroll to SpatialGrid, then
 * advances bullets, nearby monsters, blasts and nearby enemies. render draws the parallax
 * background, then nearby objects, effects and bullets, each layer over the one before. Camera
 * values are world coordinates that draw code subtracts from its positions.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Stage {

    public static int scrollStepX = 3;
    public static int scrollStepY = 15;
    public static Vector blasts = new Vector(1);
    public static Vector bursts = new Vector(1);
    public static Vector bullets;
    public static int cameraX;
    public static int cameraY;
    public static String levelName;
    /**
     * World extents: scrolling right or down stops once camera plus screen size would reach them.
     */
    public static int maxCameraX;
    public static int maxCameraY;
    public static final int tileWidth = 170;
    public static final int tileHeight = 130;

    public static void update() {
        // Horizontal scroll left
        if (100 > KeyInput.playerX - cameraX
                && (KeyInput.state >= 0
                && KeyInput.state <= 5
                && cameraX > 0 || KeyInput.carryingPlatform != null)) {
            cameraX -= scrollStepX;

            // Every camera change is reported to SpatialGrid with the same step.
            SpatialGrid.scrollLeft(scrollStepX);
        }

        // Horizontal scroll right
        if (100 > MenuCanvas.screenWidth - KeyInput.playerX + cameraX - 22 
            && (KeyInput.state >= 7 && KeyInput.state <= 13 
                && cameraX + MenuCanvas.screenWidth < maxCameraX 
                || KeyInput.carryingPlatform != null)) {
            
            cameraX += scrollStepX;

            SpatialGrid.scrollRight(scrollStepX);
        }

        // Vertical scroll top 
        if (15 > KeyInput.playerY - cameraY && cameraY > 0) {
            cameraY -= scrollStepY;

            SpatialGrid.scrollUp(scrollStepY);
        }

        // Vertical scroll bottom 
        if (15 > MenuCanvas.screenHeight - KeyInput.playerY + cameraY - 22
            && cameraY + MenuCanvas.screenHeight < maxCameraY) {
            
            cameraY += scrollStepY;

            SpatialGrid.scrollDown(scrollStepY);
        }

        int j;
        Bullet c;
        
        for (j = 0; j < bullets.size(); ++j) {
            c = (Bullet) bullets.elementAt(j);
            if (!c.move()) {
                // Decrementing j after a removal revisits the index that now holds the next
                // bullet, so none is skipped.
                bullets.removeElementAt(j--);
            }
        }

        for (j = 0; j < SpatialGrid.monsterCount; ++j) {
            SpatialGrid.monstersNear[j].update();
        }

        for (j = 0; j < blasts.size(); ++j) {
            ((Boss) blasts.elementAt(j)).tick();
        }

        // Reset after monsters and blasts update but before enemies do, so a step changed during
        // enemy updates carries into the next call's scrolling, while one changed earlier is
        // overwritten here.
        scrollStepX = 3;
        scrollStepY = 15;

        for (j = 0; j < SpatialGrid.enemyCount; ++j) {
            SpatialGrid.enemiesNear[j].update();
        }
    }

    public static void render() {

        PlatformGame.graphics.setColor(0);

        // Parallax background: moves at a quarter of the camera speed, wrapped per tile
        int drawX = (-Stage.cameraX >> 2) % tileWidth;
        // For cameraX 700, -700 >> 2 is -175 and -175 % 170 is -5; the remainder keeps the sign,
        // so for camera values of zero or more the offset lies between -169 and 0.
        int drawY = (-Stage.cameraY >> 2) % tileHeight;

        // Two columns by three rows of tiles drawn from that offset span 340 by 390 pixels.
        PlatformGame.graphics.drawImage(PlatformGame.backgroundImage,
            drawX, drawY,
            Graphics.LEFT | Graphics.TOP);

        PlatformGame.graphics.drawImage(PlatformGame.backgroundImage,
            drawX + tileWidth, drawY,
            Graphics.LEFT | Graphics.TOP);

        PlatformGame.graphics.drawImage(PlatformGame.backgroundImage,
            drawX + tileWidth, drawY + tileHeight,
            Graphics.LEFT | Graphics.TOP);

        PlatformGame.graphics.drawImage(PlatformGame.backgroundImage,
            drawX, drawY + tileHeight,
            Graphics.LEFT | Graphics.TOP);

        PlatformGame.graphics.drawImage(PlatformGame.backgroundImage,
            drawX + tileWidth, drawY + tileHeight + tileHeight,
            Graphics.LEFT | Graphics.TOP);

        PlatformGame.graphics.drawImage(PlatformGame.backgroundImage,
            drawX, drawY + tileHeight + tileHeight,
            Graphics.LEFT | Graphics.TOP);

        // Each tile gets an animation and then a tile image at offset 56, 15 inside it, so the
        // image is drawn over the animation.
        PlatformGame.backAnimLeftTop.paint(drawX + 56,
            drawY + 15);

        PlatformGame.backAnimLeftMiddle.paint(drawX + 56,
            drawY + tileHeight + 15);

        PlatformGame.backAnimLeftBottom.paint(drawX + 56,
            drawY + tileHeight + tileHeight + 15);

        PlatformGame.backAnimRightTop.paint(drawX + tileWidth + 56,
            drawY + 15);

        PlatformGame.backAnimRightMiddle.paint(drawX + tileWidth + 56,
            drawY + tileHeight + 15);

        PlatformGame.backAnimRightBottom.paint(drawX + tileWidth + 56,
            drawY + tileHeight + tileHeight + 15);
        
        PlatformGame.graphics.drawImage(PlatformGame.tileFinalImage,
                drawX + 56, drawY + 15,
                Graphics.TOP | Graphics.LEFT);
        
        PlatformGame.graphics.drawImage(PlatformGame.tileFinalImage,
            drawX + 56, drawY + tileHeight + tileHeight + 15,
            Graphics.TOP | Graphics.LEFT);
        
        PlatformGame.graphics.drawImage(PlatformGame.tileFinalImage,
            drawX + 56, drawY + tileHeight + 15,
            Graphics.TOP | Graphics.LEFT);
        
        PlatformGame.graphics.drawImage(PlatformGame.tileFinalImage,
            drawX + tileWidth + 56, drawY + 15,
            Graphics.TOP | Graphics.LEFT);
        
        PlatformGame.graphics.drawImage(PlatformGame.tileFinalImage,
            drawX + tileWidth + 56, drawY + tileHeight + tileHeight + 15,
            Graphics.TOP | Graphics.LEFT);
        
        PlatformGame.graphics.drawImage(PlatformGame.tileFinalImage,
            drawX + tileWidth + 56, drawY + tileHeight + 15,
            Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < SpatialGrid.specialCount; ++i) {
            SpatialGrid.specialNear[i].render();
        }

        for (int i = 0; i < SpatialGrid.enemyCount; ++i) {
            SpatialGrid.enemiesNear[i].render();
        }

        int i;
        // Blasts and bursts advance here in render, once per frame drawn, not in update.
        for (i = 0; i < blasts.size(); ++i) {
            // Blasts are removed when animate returns false, while bursts below are removed
            // when step returns true.
            if (!((Boss) blasts.elementAt(i)).animate()) {
                blasts.removeElementAt(i--);
            }
        }

        for (i = 0; i < bursts.size(); ++i) {
            if (((Burst) bursts.elementAt(i)).step()) {
                bursts.removeElementAt(i--);
            }
        }

        for (i = 0; i < SpatialGrid.monsterCount; ++i) {
            SpatialGrid.monstersNear[i].draw();
        }

        for (i = 0; i < SpatialGrid.particles.size(); ++i) {
            ((Particle) SpatialGrid.particles.elementAt(i)).draw();
        }

        for (i = 0; i < bullets.size(); ++i) {
            ((Bullet) bullets.elementAt(i)).draw();
        }
    }

    /**
     * Centers on the player's position plus 11, with the view 30 pixels higher so the player sits
     * below center. Example: playerX 30 on a 176-wide screen gives 30 + 11 - 88 = -47, clamped to
     * 0. Only the left and bottom limits are applied.
     */
    public static void centerCamera() {
        cameraX = KeyInput.playerX + 11 - (MenuCanvas.screenWidth >> 1);
        cameraY = KeyInput.playerY + 11 - (MenuCanvas.screenHeight >> 1) - 30;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY + MenuCanvas.screenHeight > maxCameraY) {
            cameraY = maxCameraY - MenuCanvas.screenHeight;
        }
    }
}
