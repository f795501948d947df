/*
 * Holds a drawable pickup at a world position, drawn only while frame is 0. copy() keeps sprite
 * and kind but not position or hitBox, which Bullet sets after copying.
 */
package unnamed;

public class Particle 
{
    public SpriteAnimation sprite;
    public int x;
    public int y;
    
    public Rect hitBox;
    
    public int kind;
    public int frame;

    public void draw()
    {
        if(frame != 0)
        {
            return;
        }
        sprite.paint(x - Stage.cameraX, y - Stage.cameraY);
    }

    public Particle copy()
    {
        Particle p = new Particle();
        p.frame = 0;
        p.kind = kind;
        p.sprite = sprite;
        return p;
    }
}
