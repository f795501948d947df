/*
 * Records one image's name and its byte offset and length in the packed resource.
 */
package unnamed;

public class ImageEntry 
{
    public String name;
    public int  offset;
    public int  length;
}
