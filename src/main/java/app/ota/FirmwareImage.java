/*
 * Holds a firmware image being sent over SPOTA. It keeps the open stream, its size, the bytes read
 * by SpotaManager.readPatch and the block and chunk layout that sendNextChunk walks through.
 */
package app.ota;

import app.util.AppUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import tw.com.pridador.imovementwatch.MyApplication;

public class FirmwareImage {
    /**
     * Resolved once when the class loads; open builds every path from it.
     */
    public static String firmwareDir = AppUtils.getAppDir(MyApplication.instance, ".Tickwear").getAbsolutePath();
    
    public byte[][][] blocks;
    public byte checksum;
    public byte[] data;
    public InputStream stream;
    public int chunksPerBlock;
    public int numberOfChunks;
    /**
     * Stays -1 until a block count is assigned; sendNextChunk divides by it for progress.
     */
    public int numberOfBlocks = -1;
    public int imageType;
    public int streamSize;
    public int blockSize = 0;
    
    public FirmwareImage(InputStream stream) throws IOException {
        this.stream = stream;
        // The value of available() is taken as the image length; readPatch sizes its buffer from
        // it.
        this.streamSize = this.stream.available();
    }

    public static FirmwareImage open(String filename) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(firmwareDir + "/" + filename);
        return new FirmwareImage(fileInputStream);
    }

}
