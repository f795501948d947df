/*
 * Runs one explosion at a world point. tick() starts six copies of the blast sprite on a staggered
 * schedule. On every tick, its 40 by 40 box centred on the point hurts the player and hits each
 * nearby monster that overlaps it. animate() draws the playing sprites around the origin and
 * returns false once the sixth sprite ends its final frame. Bullet and Monster add these objects
 * to Stage.blasts.
 */
package unnamed;

public class Boss 
{
    public SpriteAnimation sprites[];
    public int originX;
    public int originY;
    
    /**
     * Pixel offsets of each sprite from the origin, indexed by sprite number; sprite 0 draws on
     * the origin itself.
     */
    public static int[] offsetX = {0, 6,  4,  18,-10, -15, 0 };
    public static int[] offsetY = {0, -14, 15, 10, 18, -12, 0};
    
    public int timer;
    public Rect hitBox;
    
    public Boss(int x, int y)
    {
        hitBox = new Rect(x - 20, y - 20, 40, 40); 

        originX = x;
        originY = y;

        sprites = new SpriteAnimation[6];

        for(int i = 0; i < 6; i++)
        {
            sprites[i] = PlatformGame.blastSprite.copy();
            sprites[i].playing = false;
        }

        PlatformGame.vibrate(300);
        PlatformGame.playSound(PlatformGame.toneSound);
    }

    public void tick()
    {
        // Sprites start one at a time on ticks 1, 3, 4 and 5, and the last two start together on
        // tick 6.
        timer++;
        if(timer == 1)
        {
            sprites[0].playing = true;
        }

        if(timer == 3)
        {
            sprites[1].playing = true;
        }

        if(timer == 4)
        {
            sprites[2].playing = true;
        }
        
        if(timer == 5)
        {
            sprites[3].playing = true;
        }
        
        if(timer == 6)
        {
            sprites[4].playing = true;
            sprites[5].playing = true;
        }

        if(Collision.overlaps(KeyInput.box, hitBox))
        {
            KeyInput.hurt();
        }

        // Monsters caught in the box are damaged through hit(), so blasts can chain.
        for(int i = 0; i < SpatialGrid.monsterCount; i++)
        {
            if(Collision.overlaps(((SpatialGrid.monstersNear[i])).hitBox, hitBox))
            {
                SpatialGrid.monstersNear[i].hit();
            }
        }
    }

    public boolean animate()
    {
        int drawX = (originX - Stage.cameraX);
        int drawY = (originY - Stage.cameraY);
        for(int i = 0; i < 6; i++)
        {
            if(sprites[i].playing)
            {
                sprites[i].paint(drawX + offsetX[i], drawY + offsetY[i]);
                // A sprite stops after the last tick of its last frame. Sprite 5 is started last,
                // so its end is taken as the end of the whole blast.
                if((sprites[i].frameIndex) == (sprites[i].frameCount - 1) &&
                    (sprites[i].frameTick) == (sprites[i].frameDuration - 1))             {
                    (sprites[i]).playing = false;
                    if(i == 5)
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
