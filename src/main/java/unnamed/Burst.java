/*
 * Draws a short-lived effect as five copies of one shared sprite animation, each following its own
 * table of per-frame offsets from a world point. A container calls step once per frame; step
 * paints relative to the camera and reports when the effect is finished. Each table holds nine
 * entries, one per pair of frames.
 */
package unnamed;

public class Burst {

    public int loops;
    public int x;
    public int y;
    public int frame;
    /**
     * Shared by every burst, so the frameIndex reset in step affects all of them at once.
     */
    public static SpriteAnimation animation;
    public int scale;
    public static int[] frameDx0;
    public static int[] frameDy0;
    public static int[] frameDx1;
    public static int[] frameDy1;
    public static int[] frameDx2;
    public static int[] frameDy2;
    public static int[] frameDx3;
    public static int[] frameDy3;
    public static int[] frameDx4;
    public static int[] frameDy4;

    public Burst(int x, int y) {
        // The counter is only used once frame reaches its last value: the 17 steps before that use
        // none, then each step uses one, so step first returns true on call 67.
        this.loops = 50;
        this.x = x;
        this.y = y;
    }

    static {
        frameDx0 = new int[]{-2, 4, 10, 17, 24, 30, 37, 44, 50};
        frameDy0 = new int[]{-24, -34, -43, -39, -35, -30, -22, -13, -4};
        frameDx1 = new int[]{-2, 10, 4, 13, 22, 31, 39, 41, 42};
        frameDy1 = new int[]{-17, -25, -32, -25, -18, -11, -4, -4, -4};
        frameDx2 = new int[]{-2, 1, 4, 7, 9, 11, 13, 14, 15};
        frameDy2 = new int[]{-8, -15, -22, -29, -20, -12, -4, -4, -4};
        frameDx3 = new int[]{6, 10, 15, 20, 25, 29, 30, 31, 33};
        frameDy3 = new int[]{-20, -20, -20, -15, -10, -4, -4, -4, -4};
        frameDx4 = new int[]{6, 9, 12, 17, 21, 21, 22, 22, 23};
        frameDy4 = new int[]{-10, -11, -12, -8, -4, -4, -4, -4, -4};
    }

    public boolean step() {
        int drawX = this.x - Stage.cameraX;
        int drawY = this.y - Stage.cameraY;
	// Frames 0 to 17 map to indexes 0 to 8, the last slot in each table.
	int i = this.frame >> 1;
        
        // Only the horizontal offsets are multiplied by scale; the vertical ones are used as they
        // are. Each paint also advances the shared animation's own timer.
        animation.paint(drawX + frameDx0[i] * this.scale,
            drawY + frameDy0[i]);

        animation.paint(drawX + frameDx1[i] * this.scale,
            drawY + frameDy1[i]);

        animation.paint(drawX + frameDx2[i] * this.scale,
            drawY + frameDy2[i]);

        animation.paint(drawX + frameDx3[i] * this.scale,
            drawY + frameDy3[i]);

        animation.paint(drawX + frameDx4[i] * this.scale,
            drawY + frameDy4[i]);

        ++this.frame;
        
        // Hold the last frame and count down the remaining loops
        if (this.frame == 18) {
            --this.frame;
            animation.frameIndex = 0;
            --this.loops;
            if (this.loops == 0) {
                return true;
            }
        }
        return false;
    }
}
