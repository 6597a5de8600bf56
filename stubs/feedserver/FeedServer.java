// Stand-in for the news site's feed server, which cannot be had here: a small HTTP server on
// 127.0.0.1 that answers the URLs AppConf builds from the sample data in feed-data.xml beside this
// file. Every answer is computed from that data and the request:
//   <edition>/channels               the channel list, whose feed URLs point at this server
//   <edition>/channel?id=&limit=&skip=   a channel's stories, newest first
//   <edition>/story?id=              one story
//   <edition>/search?limit=&skip=&q= the stories whose title or summary hold every word of q
//   <edition>/comments?id=[&limit=&skip=]   a story's comments
//   <edition>/commentcount?id=       {"comment_count": n}
//   /img/<name>                      an image of img/
// Run it alone with: java -cp target/classes feedserver.FeedServer [port]
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedServer {
	private static final String RSS_OPEN = "<rss xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:cbsi=\"urn:feed-stand-in\"><channel>";

	private final HttpServer server;
	private final Element data;
	private final File imageDir;

	public static void main(String[] args) throws Exception {
		FeedServer feedServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Feed server stand-in on " + feedServer.getBaseUrl());
	}

	/**
	 * Starts the server on 127.0.0.1; port 0 takes a free one. The data file is stubs/feedserver/
	 * feed-data.xml under the working directory, or the file the system property feedData names.
	 */
	public static FeedServer start(int port) throws Exception {
		File dataFile = new File(System.getProperty("feedData", "stubs/feedserver/feed-data.xml"));
		return new FeedServer(port, dataFile);
	}

	private FeedServer(int port, File dataFile) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
		imageDir = new File(dataFile.getParentFile(), "img");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String edition = path.substring(0, path.lastIndexOf('/'));
		String name = path.substring(path.lastIndexOf('/') + 1);
		int limit = Integer.parseInt(query.getOrDefault("limit", "1000"));
		int skip = Integer.parseInt(query.getOrDefault("skip", "0"));
		Element story = findStory(query.get("id"));
		try {
			if (edition.equals("/img")) {
				File image = new File(imageDir, name);
				if (!image.isFile()) {
					notFound(exchange);
				} else {
					send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
				}
			} else if (name.equals("channels")) {
				sendXml(exchange, channelList(host + edition));
			} else if (name.equals("channel")) {
				sendXml(exchange, storyFeed(page(channelStories(query.get("id")), limit, skip), host, edition));
			} else if (name.equals("search")) {
				sendXml(exchange, storyFeed(page(search(query.getOrDefault("q", "")), limit, skip), host, edition));
			} else if (story == null) {
				notFound(exchange);
			} else if (name.equals("story")) {
				sendXml(exchange, storyFeed(List.of(story), host, edition));
			} else if (name.equals("comments")) {
				sendXml(exchange, commentFeed(page(children(story, "comment"), limit, skip)));
			} else if (name.equals("commentcount")) {
				String json = "{\"comment_count\": " + children(story, "comment").size() + "}";
				send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
			} else {
				notFound(exchange);
			}
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		send(exchange, 200, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	private String channelList(String editionUrl) {
		StringBuilder xml = new StringBuilder("<channels><lastUpdated>" + date(0) + "</lastUpdated>");
		for (Element section : children(data, "section")) {
			xml.append("<section name=\"").append(esc(section.getAttribute("name"))).append("\">");
			for (Element channel : children(section, "channel")) {
				xml.append("<channel><name>").append(esc(channel.getAttribute("name"))).append("</name><url>")
						.append(esc(editionUrl + "/channel?id=" + URLEncoder.encode(channel.getAttribute("id"), StandardCharsets.UTF_8))).append("</url></channel>");
			}
			xml.append("</section>");
		}
		return xml.append("</channels>").toString();
	}

	/**
	 * The stories of a channel, newest first: all of them for a channel marked all="true".
	 */
	private List<Element> channelStories(String channelId) {
		boolean all = false;
		for (Element channel : elements(data.getElementsByTagName("channel"))) {
			all |= channel.getAttribute("id").equals(channelId) && channel.getAttribute("all").equals("true");
		}
		List<Element> stories = new ArrayList<>();
		for (Element story : newestFirst()) {
			if (all || Arrays.asList(story.getAttribute("channels").split(" ")).contains(channelId)) {
				stories.add(story);
			}
		}
		return stories;
	}

	private List<Element> search(String text) {
		List<Element> found = new ArrayList<>();
		for (Element story : newestFirst()) {
			String haystack = (text(story, "title") + " " + text(story, "summary")).toLowerCase(Locale.ROOT);
			boolean match = !text.isBlank();
			for (String word : text.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
				match &= haystack.contains(word);
			}
			if (match) {
				found.add(story);
			}
		}
		return found;
	}

	private List<Element> newestFirst() {
		List<Element> stories = children(data, "story");
		stories.sort((a, b) -> Integer.parseInt(a.getAttribute("age")) - Integer.parseInt(b.getAttribute("age")));
		return stories;
	}

	private static <T> List<T> page(List<T> items, int limit, int skip) {
		return items.subList(Math.min(skip, items.size()), Math.min(skip + limit, items.size()));
	}

	private Element findStory(String id) {
		for (Element story : children(data, "story")) {
			if (story.getAttribute("id").equals(id)) {
				return story;
			}
		}
		return null;
	}

	private String storyFeed(List<Element> stories, String host, String edition) {
		StringBuilder xml = new StringBuilder(RSS_OPEN);
		for (Element story : stories) {
			String id = story.getAttribute("id");
			xml.append("<item>");
			tag(xml, "guid", "cnetfr-" + id);
			tag(xml, "title", text(story, "title"));
			tag(xml, "link", host + edition + "/article/" + id + ".htm");
			tag(xml, "pubDate", date(Integer.parseInt(story.getAttribute("age"))));
			tag(xml, "description", text(story, "summary"));
			tag(xml, "media:category", story.getAttribute("type"));
			tag(xml, "media:credit", story.getAttribute("author"));
			tag(xml, "media:text", text(story, "content"));
			xml.append("<media:thumbnail url=\"").append(esc(host + "/img/" + story.getAttribute("thumb"))).append("\"/>");
			if (story.hasAttribute("image")) {
				xml.append("<media:content medium=\"image\" url=\"").append(esc(host + "/img/" + story.getAttribute("image"))).append("\"/>");
			}
			for (Element podcast : children(story, "podcast")) {
				xml.append("<media:content medium=\"audio\" url=\"").append(esc(host + "/media/" + podcast.getAttribute("src"))).append("\"/>");
			}
			List<Element> images = children(story, "image");
			if (!images.isEmpty()) {
				xml.append("<cbsi:photos>");
				for (Element image : images) {
					xml.append("<media:group><media:content url=\"").append(esc(host + "/img/" + image.getAttribute("src"))).append("\"/>");
					tag(xml, "media:description", image.getTextContent());
					xml.append("</media:group>");
				}
				xml.append("</cbsi:photos>");
			}
			for (Element video : children(story, "video")) {
				xml.append("<cbsi:videos><media:group><media:content name=\"video-file\" url=\"").append(esc(host + "/media/" + video.getAttribute("src")))
						.append("\"/><media:content name=\"still-image\" url=\"").append(esc(host + "/img/" + video.getAttribute("still"))).append("\"/>");
				tag(xml, "media:description", video.getTextContent());
				xml.append("</media:group></cbsi:videos>");
			}
			List<Element> related = children(story, "related");
			if (!related.isEmpty()) {
				xml.append("<cbsi:related_stories>");
				for (Element link : related) {
					xml.append("<cbsi:related_story id=\"").append(esc(link.getAttribute("id"))).append("\">")
							.append(esc(text(findStory(link.getAttribute("id")), "title"))).append("</cbsi:related_story>");
				}
				xml.append("</cbsi:related_stories>");
			}
			for (Element review : children(story, "review")) {
				if (review.hasAttribute("editor") || review.hasAttribute("user")) {
					xml.append("<cbsi:ratings>");
					for (String type : new String[] { "editor", "user" }) {
						if (review.hasAttribute(type)) {
							xml.append("<cbsi:rating type=\"").append(type).append("\" value=\"").append(esc(review.getAttribute(type))).append("\"/>");
						}
					}
					xml.append("</cbsi:ratings>");
				}
				tag(xml, "cbsi:pros", text(review, "pros"));
				tag(xml, "cbsi:cons", text(review, "cons"));
				tag(xml, "cbsi:specs", text(review, "specs"));
				tag(xml, "cbsi:price", review.getAttribute("price"));
				if (review.hasAttribute("choice")) {
					xml.append("<cbsi:editor_choice value=\"yes\">").append(esc(review.getAttribute("choice"))).append("</cbsi:editor_choice>");
				}
			}
			xml.append("</item>");
		}
		return xml.append("</channel></rss>").toString();
	}

	private String commentFeed(List<Element> comments) {
		StringBuilder xml = new StringBuilder(RSS_OPEN);
		for (Element comment : comments) {
			Element story = (Element) comment.getParentNode();
			xml.append("<item>");
			tag(xml, "guid", story.getAttribute("id") + "-" + (children(story, "comment").indexOf(comment) + 1));
			tag(xml, "media:credit", comment.getAttribute("author"));
			tag(xml, "pubDate", date(Integer.parseInt(comment.getAttribute("age"))));
			tag(xml, "description", comment.getTextContent());
			for (String field : new String[] { "sentiment", "rating", "pros", "cons" }) {
				if (comment.hasAttribute(field)) {
					tag(xml, "cbsi:" + field, comment.getAttribute(field));
				}
			}
			xml.append("</item>");
		}
		return xml.append("</channel></rss>").toString();
	}

	private static String date(int minutesAgo) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		return format.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
	}

	private static void tag(StringBuilder xml, String name, String value) {
		if (!value.isEmpty()) {
			xml.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
		}
	}

	private static String esc(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String text(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<>();
		for (Element child : elements(parent.getChildNodes())) {
			if (child.getTagName().equals(name)) {
				found.add(child);
			}
		}
		return found;
	}

	private static List<Element> elements(NodeList nodes) {
		List<Element> found = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				found.add((Element) nodes.item(i));
			}
		}
		return found;
	}
}
