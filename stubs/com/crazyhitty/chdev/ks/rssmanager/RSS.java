// Stand-in for the rssmanager library (not served here): one read feed.
package com.crazyhitty.chdev.ks.rssmanager;

public class RSS {

    private final Channel channel;

    RSS(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
