/*
 * The preset advert channels that publish and close adverts by themselves, each with its channel
 * id. Adverts on these channels need no validity dates; isAutoPubAndClose tells such a channel
 * apart from the others by its id.
 */
package kd.tsc.tsirm.common.enums.advert;

/**
 * 自动发布、自动关闭的预置渠道
 */
public enum ChannelFieldEnum {

    AUTO_CHANNEL_1010(1010L),
    AUTO_CHANNEL_1020(1020L);

    private final long channelId;

    ChannelFieldEnum(long channelId) {
        this.channelId = channelId;
    }

    /**
     * Any id that is not one of the constants, 0 included, gives false.
     */
    public static boolean isAutoPubAndClose(long channelId) {
        for (ChannelFieldEnum channel : values()) {
            if (channel.channelId == channelId) {
                return true;
            }
        }
        return false;
    }
}
