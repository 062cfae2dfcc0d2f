// Stand-in for AndEngine's BitmapTexture: reads the image's pixel size from its stream; loading only sets a flag.
package org.andengine.opengl.texture.bitmap;

import android.graphics.BitmapFactory;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.adt.io.in.IInputStreamOpener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapTexture implements ITexture {
    private static final long PNG_SIGNATURE = 0x89504E470D0A1A0AL;
    private final int mWidth, mHeight;
    private boolean mLoaded;

    // PNG: width and height follow the signature and the IHDR chunk header; other formats go through BitmapFactory.
    public BitmapTexture(TextureManager pTextureManager, IInputStreamOpener pInputStreamOpener) throws IOException {
        int[] size = readPngSize(pInputStreamOpener);
        if (size == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = pInputStreamOpener.open()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0) throw new IOException("Not an image");
            size = new int[]{options.outWidth, options.outHeight};
        }
        mWidth = size[0];
        mHeight = size[1];
    }

    private static int[] readPngSize(IInputStreamOpener pInputStreamOpener) throws IOException {
        try (DataInputStream in = new DataInputStream(pInputStreamOpener.open())) {
            if (in.readLong() != PNG_SIGNATURE) return null;
            in.readLong();
            return new int[]{in.readInt(), in.readInt()};
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Only sets a flag; AndEngine's load hands the texture to its TextureManager for upload to GL.
     */
    public void load() {
        mLoaded = true;
    }

    public void unload() {
        mLoaded = false;
    }
}
