// Stand-in for the rssmanager library (not served here): a feed's channel and its items.
package com.crazyhitty.chdev.ks.rssmanager;

import java.util.ArrayList;
import java.util.List;

public class Channel {

    private final List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        String title;
        String link;
        String pubDate;
        String description;
        String shortDescription;
        String author;
        String category;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getPubDate() {
            return pubDate;
        }

        public String getDescription() {
            return description;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public String getAuthor() {
            return author;
        }

        public String getCategory() {
            return category;
        }
    }
}
