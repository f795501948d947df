/*
 * Cycles through an array of sprite frames, drawing the current one at a given point and moving to
 * the next after a set number of paint calls. Copies share the same Sprite objects but keep their
 * own frame position and timing.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public class SpriteAnimation {

    public int frameDuration = 1;
    public int frameTick;
    public Sprite[] frames;
    public int anchorX;
    public int anchorY;
    public boolean mirrored = false;
    public boolean playing;
    public int frameIndex;
    public int frameCount;

    public static int totalCount;

    public void paint(int x, int y) {
        if (playing) {
            
            if (mirrored) {
                frames[frameIndex].setTransform(Sprite.TRANS_MIRROR);
            } else {
                frames[frameIndex].setTransform(Sprite.TRANS_NONE);
            }
            
            // Transform and position are set on every paint because copies share these Sprite
            // objects, so whatever another copy left on them must be overwritten first.
            frames[frameIndex].setPosition(x, y);
            frames[frameIndex].paint(PlatformGame.graphics);
            ++frameTick;
            // With frameDuration 3, paint calls 1 to 3 show one frame and the third moves to the
            // next one, wrapping from frameCount - 1 back to 0.
            if (frameTick == frameDuration) {
                if (frameIndex != frameCount - 1) {
                    ++frameIndex;
                } else {
                    frameIndex = 0;
                }
                frameTick = 0;
            }
        }
    }

    public SpriteAnimation copy() {
        SpriteAnimation copy = new SpriteAnimation(frames);
        copy.mirrored = mirrored;
        copy.frameDuration = frameDuration;
        copy.anchorX = anchorX;
        copy.anchorY = anchorY;
        return copy;
    }

    public SpriteAnimation(Sprite[] frames) {
        playing = true;
        frameCount = frames.length;
        this.frames = frames;
    }

    /**
     * Leaves every slot null; frames must be filled before paint is called.
     */
    public SpriteAnimation(int frameCount) {
        playing = true;
        this.frameCount = frameCount;
        frames = new Sprite[this.frameCount];
    }
}
