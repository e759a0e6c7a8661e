/*
 * Builds Match, News and NewsArticle values with every field set and fixed timestamps, so the
 * tests' equality checks and text lookups are predictable.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import java.util.Date;

/**
 * Model values with every field set, shared by the tests.
 */
public class Samples {

    /**
     * The live flag sets status, live and inProgress together, and followed is always true. Names
     * carry the id, so match("m2", ...) shows "Home m2" and "Away m2", which tests search for. The
     * score is always 2 - 1.
     */
    public static Match match(String id, boolean live) {
        Match m = new Match();
        m.id = id;
        m.status = live ? "LIVE" : "PRE-MATCH";
        m.live = live;
        m.inProgress = live;
        m.followed = true;
        m.hasDetails = true;
        m.homeName = "Home " + id;
        m.awayName = "Away " + id;
        m.homeLogoUrl = "http://localhost/home.png";
        m.awayLogoUrl = "http://localhost/away.png";
        m.homeScore = "2";
        m.awayScore = "1";
        m.date = new Date(1500000000000L);
        m.competition = "League";
        m.day = "Day 3";
        m.stadium = "Stadium";
        m.homeManager = "Manager H";
        m.awayManager = "Manager A";
        return m;
    }

    /**
     * Returns three items in a fixed order: an article with two images and one video, a plain News
     * of type banner at index 1, and a second article. Tests rely on the banner sitting between
     * the two articles.
     */
    public static News[] news() {
        NewsArticle a = article("a1", "Title 1");
        a.images = new NewsArticle.Image[] { image("http://localhost/i1.png"), image("http://localhost/i2.png") };
        NewsArticle.Video video = new NewsArticle.Video();
        video.url = "http://localhost/v.mp4";
        video.thumbnailUrl = "http://localhost/vt.png";
        a.videos = new NewsArticle.Video[] { video };
        News other = new News();
        other.id = "x";
        other.type = "banner";
        return new News[] { a, other, article("a2", "Title 2") };
    }

    public static NewsArticle article(String id, String title) {
        NewsArticle a = new NewsArticle();
        a.id = id;
        a.timestamp = new Date(1500000000000L);
        a.date = new Date(1500000000000L);
        a.imageUrl = "http://localhost/list.png";
        a.pictureUrl = "http://localhost/page.png";
        a.title = title;
        a.subtitle = "Subtitle of " + title;
        a.body = "<p>Body of " + title + "</p>";
        return a;
    }

    private static NewsArticle.Image image(String url) {
        NewsArticle.Image image = new NewsArticle.Image();
        image.url = url;
        // The thumbnail is the image URL with "?thumb" appended, so it always differs from url.
        image.thumbnailUrl = url + "?thumb";
        return image;
    }

}
