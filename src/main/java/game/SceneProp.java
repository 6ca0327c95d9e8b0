/*
 * Loads level props from a resource file and draws those that overlap the camera. loadObjects
 * reads a tag byte for each entry and hands full records to readObject. readObject fills a
 * SceneProp and calls applyKind, which attaches a shared, lazily loaded Animation and a frame
 * chosen by kind. Some kinds also register their y with Checkpoints, and some keep no model, so
 * draw skips them. clearShapes drops the cached animations, so later loads read them again.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SceneProp extends Actor
{
    public static Animation shapeTing;
    public static Animation shapeChina;//中国主题物件
    public static Animation shapeRainforest;//雨林主题物件
    public static Animation shapeEndline;//终点代码
    public byte kind;

    /**
     * speedX, speedY, accelX and accelY are left untouched. A kind of -1 means no type has been
     * applied.
     */
    public final void reset() {
		this.x = 0;
		this.y = 0;
		this.drawCount = 0;
		this.modelId = 0;
		this.state = 0;//初始化点中状态
		this.resumeState = 0;
		this.visible = true;
		this.model = null;
		this.kind = -1;
	}

    public final void draw(Graphics context, long timeMs, Mover camera)
    {

        // The null check also protects collidesWith, which asks the model for frame sizes.
        if(model == null)
        	return;
        // Props outside the camera rectangle are not drawn; on screen, the position is taken
        // relative to the camera.
        if(this.collidesWith(camera, timeMs))
        {
            context.setClip(0, 0, 240, 432);
            // The value returned by the Animation's draw is kept in drawCount.
            drawCount = model.draw(context, modelId, timeMs, this.x - camera.x, this.y - camera.y, this.visible);
        }
    }

    private static void applyKind(SceneProp prop)
    {
        // Each theme's Animation is loaded once and shared by every prop that uses it; only
        // modelId differs, so kind 43, for example, uses Chinaobj frame 1.
        switch(prop.kind)
        {
            case 34:
                if(shapeTing == null)
                    shapeTing = new Animation(ResourceLoader.getInstance().loadBytes("ting.ajo"), 0, 0);
                prop.model = shapeTing;
                Checkpoints.register(prop.y);
                prop.modelId = 0;
                return;
            case 35:
                if(shapeTing == null)
                    shapeTing = new Animation(ResourceLoader.getInstance().loadBytes("ting.ajo"), 0, 0);
                prop.model = shapeTing;
                Checkpoints.register(prop.y);
                prop.modelId = 0;
                return;
            // These kinds keep a null model, so draw never shows them; 45 and 46 still set a
            // modelId.
            case 41:
                prop.model = null;
                prop.modelId = 0;
                return;
            case 42:
                if(shapeChina == null)
                    shapeChina = new Animation(ResourceLoader.getInstance().loadBytes("Chinaobj.ajo"),0 ,0);
                prop.model = shapeChina;
                prop.modelId=0;
                return;
            case 43:
                if(shapeChina == null)
                    shapeChina = new Animation(ResourceLoader.getInstance().loadBytes("Chinaobj.ajo"),0 ,0);
                prop.model = shapeChina;
                prop.modelId=1;
                return;
            case 44:
                if(shapeChina == null)
                    shapeChina = new Animation(ResourceLoader.getInstance().loadBytes("Chinaobj.ajo"),0 ,0);
                prop.model = shapeChina;
                prop.modelId=2;
                return;
            case 45:
                prop.model = null;
                prop.modelId = 4;
                return;
            case 46:
                prop.model = null;
                prop.modelId = 5;
                return;
            case 47:
                if(shapeChina == null)
                    shapeChina = new Animation(ResourceLoader.getInstance().loadBytes("Chinaobj.ajo"),0 ,0);
                prop.model = shapeChina;
                prop.modelId=3;
                return;
            case 48:
                if(shapeRainforest == null)
                    shapeRainforest = new Animation(ResourceLoader.getInstance().loadBytes("Rainforestobj.ajo"),0 ,0);
                prop.model = shapeRainforest;
                prop.modelId=0;
                return;
            case 49:
                if(shapeRainforest == null)
                    shapeRainforest = new Animation(ResourceLoader.getInstance().loadBytes("Rainforestobj.ajo"),0 ,0);
                prop.model = shapeRainforest;
                prop.modelId=1;
                return;
            case 50:
                if(shapeRainforest == null)
                    shapeRainforest = new Animation(ResourceLoader.getInstance().loadBytes("Rainforestobj.ajo"),0 ,0);
                prop.model = shapeRainforest;
                prop.modelId=2;
                return;
            case 51:
                if(shapeRainforest == null)
                    shapeRainforest = new Animation(ResourceLoader.getInstance().loadBytes("Rainforestobj.ajo"),0 ,0);
                prop.model = shapeRainforest;
                prop.modelId=3;
                return;
            //终点线代码处
            case 55:
                if(shapeEndline == null)
                    shapeEndline = new Animation(ResourceLoader.getInstance().loadBytes("endline.ajo"),0 ,0);
                prop.model = shapeEndline;
                prop.modelId=0;
                Checkpoints.register(prop.y);
                break;
            // Unlisted kinds keep the null model set by reset.
            default:
                break;
        }
    }

    private static SceneProp readObject(DataInputStream devicebuffer, int i)
    {
        try
        {
            SceneProp object = new SceneProp();
            object.reset();
            // Record layout: a kind byte, then x and y as ints cut to short, two ignored bytes, a
            // count, and that many byte-and-int pairs, which are skipped.
            object.kind = devicebuffer.readByte();
            object.x = (short) devicebuffer.readInt();
            object.y = (short) devicebuffer.readInt();
            devicebuffer.readByte();
            devicebuffer.readByte();
            byte extraCount = devicebuffer.readByte();
            for (int j = 0; j < extraCount; j++) {
                    devicebuffer.readByte();
                    devicebuffer.readInt();
            }
            applyKind(object);
            object.visible = true;
            return object;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Any read failure returns null, and the stream is left wherever reading stopped.
        return null;
    }

    public static final SceneProp[] loadObjects(String filePath)
    {
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(ResourceLoader.getInstance().loadBytes(filePath));
            DataInputStream objStream = new DataInputStream(bais);
            // count is a signed byte, so there are at most 127 entries; zero or a negative count
            // gives a null result.
            byte count = objStream.readByte();
            int kind=0;
            SceneProp prop[]=null;
            if(count>0)
                prop = new SceneProp[count];
            // Each entry begins with a tag byte. For tags 31-33, 36, 38-40, 53 and 54 that byte is
            // the whole entry and the slot stays null. Any other tag is followed by a full record,
            // read by readObject, which reads its own kind byte. Example: count 3 with tags 42,
            // 31, 55 fills slots 0 and 2 and leaves slot 1 null.
            for(; count > 0; kind++)
            {
                byte kindTemp = objStream.readByte();
                switch(kindTemp)
                {
                    case 31:
                    case 32:
                    case 33:
                    case 39:
                    case 40:
                    case 53:
                    case 54:
                        break;
                    default:
                        prop[kind]=readObject(objStream, kind);
                        break;
                    // Tags 36 and 38 fall out of the switch, the same as the break above.
                    case 36:
                    case 38:
                }
                --count;
            }
            objStream.close();
            return prop;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    public static void clearShapes()
    {
        SceneProp.shapeTing = null;
        SceneProp.shapeChina = null;
        SceneProp.shapeRainforest = null;
        SceneProp.shapeEndline = null;
    }
}
