/*
 * Constants for reading channel information from a payload block: its block ID, the charset for
 * its content, and the v1 marker bytes.
 */
package cn.tellevel.qysdk.channel.reader;

public class ChannelConstants {
    /**
     * Byte width of a short.
     */
    static final int SHORT_LENGTH = 2;
    
    /** 渠道信息Payload块的ID*/
    public static final int CHANNEL_BLOCK_ID = 0x881155ff;
    
    /** payload中的内容使用的字符集*/
    public static final String CONTENT_CHARSET = "UTF-8";

    /** v1格式渠道信息的标识*/
    static final byte[] V1_MAGIC = new byte[]{
            0x6c, 0x74, 0x6c, 0x6f, 0x76, 0x65, 0x7a, 0x68};

}
