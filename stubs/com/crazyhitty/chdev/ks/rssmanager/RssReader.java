// Stand-in for the rssmanager library (not served here): downloads each feed off the main thread,
// parses its RSS XML and calls back on the main thread; after destroy() no callback comes.
package com.crazyhitty.chdev.ks.rssmanager;

import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RssReader {

    private static final int SHORT_DESCRIPTION_LENGTH = 150;

    public interface RssCallback {
        void rssFeedsLoaded(List<RSS> rssList);

        void unableToReadRssFeeds(String errorMessage);
    }

    private final RssCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int generation;

    public RssReader(RssCallback callback) {
        this.callback = callback;
    }

    public void loadFeeds(List<String> urls) {
        final int load = ++generation;
        final List<String> feeds = new ArrayList<>(urls);
        new Thread(() -> {
            List<RSS> rssList = new ArrayList<>();
            String error = null;
            try {
                for (String url : feeds) {
                    rssList.add(read(url));
                }
            } catch (Exception e) {
                error = reason(e);
            }
            final String errorMessage = error;
            mainHandler.post(() -> {
                if (load != generation) {
                    return;
                }
                if (errorMessage == null) {
                    callback.rssFeedsLoaded(rssList);
                } else {
                    callback.unableToReadRssFeeds(errorMessage);
                }
            });
        }).start();
    }

    public void destroy() {
        generation++;
    }

    private static String reason(Exception e) {
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    private static RSS read(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(url + " answered " + response.code());
            }
            NodeList itemNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(response.body().byteStream()).getElementsByTagName("item");
            Channel channel = new Channel();
            for (int i = 0; i < itemNodes.getLength(); i++) {
                channel.getItems().add(item((Element) itemNodes.item(i)));
            }
            return new RSS(channel);
        }
    }

    private static Channel.Item item(Element element) {
        Channel.Item item = new Channel.Item();
        item.title = text(element, "title");
        item.link = text(element, "link");
        item.pubDate = text(element, "pubDate");
        item.description = text(element, "description");
        item.author = text(element, "author");
        if (item.author == null) {
            item.author = text(element, "dc:creator");
        }
        item.category = text(element, "category");
        if (item.description != null) {
            item.shortDescription = item.description.length() <= SHORT_DESCRIPTION_LENGTH ? item.description
                    : item.description.substring(0, SHORT_DESCRIPTION_LENGTH) + "...";
        }
        return item;
    }

    private static String text(Element element, String tag) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (tag.equals(child.getNodeName())) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }
}
