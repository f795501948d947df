/*
 * Loads named images from one packed resource. readIndex reads a table of name, offset and length
 * entries. loadImage finds an entry by name, copies its bytes and decodes them into an Image.
 * Without preloading, each load opens the resource and skips to the offset. After enablePreload,
 * bytes come from an in-memory window of the resource, which is read again from the entry's offset
 * whenever the entry is not inside it. Failures print a message and leave image null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageBank 
    {
    private String  currentName = "";
    private ImageEntry[] entries;
    private String resourcePath;
 
    /**
     * Image from the latest loadImage call, or null after a failed one.
     */
    public Image   image;
    
    private byte[] preloadBuffer;
    private byte[] imageData;
    
    /**
     * Resource offset of preloadBuffer's first byte.
     */
    private int    preloadOffset;
    private int    preloadSize;
    private boolean preloadEnabled;


    
    public ImageBank(String filename)
    {
        readIndex(filename);
    }
    
    public Image loadImage(String name)
    {
        // Linear search; the first entry with a matching name wins.
        int imageIndex = -1;
        currentName = name;
        for(int i = 0; i < entries.length; i++)
        {
            if(((entries[i].name).equals(name)))
            {
                imageIndex = i;
                break;
            }
        }

        // Cleared before the search result is checked, so a failed load never leaves the previous
        // image behind.
        image = null;
        imageData = null;

        if(imageIndex == -1)
        {
            System.out.println("There is no image with name '"+name+"'");
            return null;
        }

        try
        {
            int imageLen = ((entries[imageIndex])).length;
            imageData = new byte[imageLen];

            if(preloadEnabled)
            {
                // Refills the window unless the entry sits strictly inside it. The starting
                // preloadOffset of -preloadSize makes the first load always refill: with size
                // 4096, any offset plus length is at least 0, which is -4096 + 4096.
                if( ((entries[imageIndex]).offset) <= preloadOffset  ||
                    ((entries[imageIndex]).offset + imageLen)  >=
                       preloadOffset + preloadSize)
                {
                preloadFrom(((entries[imageIndex])).offset);
                }
                // The entry's position inside the window is its offset minus preloadOffset.
                System.arraycopy(preloadBuffer, ((entries[imageIndex])).offset  - preloadOffset, imageData, 0, imageLen);
            }
            else
            {
                InputStream in = getClass().getResourceAsStream(resourcePath);

                if(in != null)
                {
                    skip(in, ((entries[imageIndex])).offset);
                    int bytesRead   = 0;
                    int total = 0;
                    // read may return fewer bytes than asked for, so it repeats until the entry is
                    // full or the stream ends.
                    do
                    {
                        bytesRead = in.read(imageData, total,
                                                imageData.length-total);
                        total += bytesRead;
                    } while(bytesRead != -1 && total < imageData.length);
                    in.close();
                }
                else
                {
                    System.out.println("Resource file '" + resourcePath +
                                        "' not found");
                }
            }
            image = Image.createImage(imageData, 0, imageData.length);
        }
        catch(Exception e)
        {
            System.out.println("Exception during image load. Error message is '"+e);
        }
        return image;
    }

    /**
     * Index layout, read with DataInputStream's big-endian methods: a short entry count, then for
     * each entry a one-byte name length, the name bytes, an int offset and an int length. Names
     * are decoded with the platform's default charset.
     */
    private void readIndex(String filename)
    {
        this.resourcePath  = filename;
        try
        {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(filename));
            if(dis != null)
            {
                short count = dis.readShort();
                entries  = new ImageEntry[count];


                for(int i = 0; i < count; i++)
                {
                    byte[] name = new byte[dis.readByte()];
                    int total  = 0;
                    int bytesRead = 0;
                    do
                    {
                        bytesRead = dis.read(name, total,
                                                name.length-total); 
                        total += bytesRead;
                    } while(bytesRead != -1 && total  < name.length);


                    ((entries[i])) = new ImageEntry();
                    ((entries[i])).name = new String(name);
                    ((entries[i])).offset = dis.readInt();
                    ((entries[i])).length = dis.readInt();
                }

                dis.close();
            }
            else
            {
                System.out.println("Resource file '"  + filename +
                                        "' not found");
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception during resource file load. Error message is '"+e);
        }
    }

    /**
     * Allocates a window of preloadSize bytes; later loadImage calls read through it.
     */
    public void enablePreload(int preloadSize)
    {
        preloadEnabled = true;
        this.preloadSize  = preloadSize;
        this.preloadBuffer   = new byte[this.preloadSize  ];
        this.preloadOffset   = -preloadSize;
    }
    
    /**
     * Reads up to preloadSize bytes starting at offset into the window and records offset as its
     * start.
     */
    private void preloadFrom(int offset)
    {
        try
        {
            InputStream in =  getClass().getResourceAsStream(resourcePath);
            this.preloadOffset = offset;
            skip(in, offset);
            int bytesRead   = 0;
            int total = 0;
            do
            {
                bytesRead = in.read(preloadBuffer, total,
                                        preloadBuffer.length-total);
                total += bytesRead;
            } while(bytesRead != -1 && total < preloadBuffer.length);
            in.close();
        }
        catch(Exception e)
        {
            System.out.println("Exception during file preload");
        }
    }

    /**
     * skip may pass fewer bytes than asked for, like read, so it repeats until offset bytes are
     * passed or the stream ends.
     */
    private static void skip(InputStream in, int offset) throws IOException
    {
        long skipped = 0;
        long bytesSkipped = 0;
        do
        {
            bytesSkipped = in.skip(offset - skipped);
            skipped += bytesSkipped;
        } while(bytesSkipped > 0 && skipped < offset);
    }
}
