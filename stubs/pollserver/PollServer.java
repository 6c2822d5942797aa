/*
 * Stand-in poll server: a small working replacement of the lok_poll server on 127.0.0.1, reading
 * polldata.txt. SOAP at /webservices.php, JSON at /index.php/<name>, images at /images/<name>,
 * pages (about.html) by name. Users, votes and follows live in memory; results come from the votes.
 */
package pollserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PollServer {

	static class User {
		String reg, key, id, cons;
		Map<String, String> votes = new HashMap<>();
		Set<String> follows = new HashSet<>();
	}

	final HttpServer http;
	final File images;
	final String base;
	final Map<String, List<Map<String, String>>> t = new HashMap<>();
	final Map<String, Integer> votes = new HashMap<>();
	final List<User> users = new ArrayList<>();

	public static PollServer start(int port, String dataFile) throws IOException {
		return new PollServer(port, dataFile);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Poll server at " + start(Integer.parseInt(args[0]), args[1]).url());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:port/ — Constants.URL is url()+"webservices.php?wsdl", NAMESPACE url()+"webservices.php/", JsonURL url()+"index.php/". */
	public String url() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	PollServer(int port, String dataFile) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + port() + "/";
		File f = new File(dataFile).getAbsoluteFile();
		images = new File(f.getParentFile(), "images");
		List<Map<String, String>> rows = null;
		String[] cols = null;
		for (String line : Files.readAllLines(f.toPath(), UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			line = line.replace("{base}", base);
			if (line.startsWith("@")) {
				String[] h = line.substring(1).split(" ", 2);
				cols = h[1].split("\\|");
				t.put(h[0], rows = new ArrayList<>());
				continue;
			}
			String[] v = line.split("\\|", -1);
			Map<String, String> r = new LinkedHashMap<>();
			for (int i = 0; i < cols.length; i++) r.put(cols[i], i < v.length ? v[i] : "");
			rows.add(r);
		}
		for (Map<String, String> c : t.get("candidates")) votes.put("c" + c.get("option_id"), Integer.valueOf(c.get("votes")));
		for (Map<String, String> a : t.get("answers")) votes.put("g" + a.get("option_id"), Integer.valueOf(a.get("votes")));
		for (Map<String, String> u : t.get("users")) register(u.get("register_id"), u.get("constituency_id"), u.get("answer_id")).key = u.get("access_key");
		http.createContext("/", this::handle);
		http.start();
	}

	synchronized void handle(HttpExchange x) throws IOException {
		String p = x.getRequestURI().getPath(), type = "text/xml; charset=utf-8";
		byte[] out;
		int code = 200;
		try {
			if (p.equals("/webservices.php")) out = soap(x.getRequestBody()).getBytes(UTF_8);
			else if (p.startsWith("/index.php/")) {
				out = json(p.substring(11), query(x.getRequestURI().getRawQuery())).toString().getBytes(UTF_8);
				type = "application/json";
			} else if (p.startsWith("/images/")) {
				out = Files.readAllBytes(new File(images, p.substring(8)).toPath());
				type = p.endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				out = row("pages", "name", p.substring(1)).get("html").getBytes(UTF_8);
				type = "text/html; charset=utf-8";
			}
		} catch (Exception e) {
			out = e.toString().getBytes(UTF_8);
			code = p.equals("/webservices.php") ? 500 : 404;
			type = "text/plain";
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	String soap(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element m = kids(f.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "Body").item(0)).get(0);
		Map<String, String> q = new HashMap<>();
		for (Element e : kids(m)) q.put(e.getLocalName(), e.getTextContent());
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"")
				.append(esc(m.getNamespaceURI())).append("\"><SOAP-ENV:Body><ns1:").append(m.getLocalName()).append("Response><response><values>");
		Object v = call(m.getLocalName(), q);
		for (Object r : v instanceof List ? (List<?>) v : Collections.singletonList(v)) {
			if (v instanceof List) s.append("<item>");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) r).entrySet()) s.append('<').append(e.getKey()).append('>').append(esc("" + e.getValue())).append("</").append(e.getKey()).append('>');
			if (v instanceof List) s.append("</item>");
		}
		return s.append("</values></response></ns1:").append(m.getLocalName()).append("Response></SOAP-ENV:Body></SOAP-ENV:Envelope>").toString();
	}

	Object call(String m, Map<String, String> q) {
		switch (m) {
		case "getExpiryStatus":
			return t.get("status").get(0);
		case "checkUserExist": {
			User u = find(q.get("registerId"), null);
			// No access_key for an unknown user, so SplashScreen stores the selection as not answered.
			if (u == null) return Arrays.asList(map("exists", "0"));
			Map<String, String> c = row("constituencies", "constituency_id", u.cons);
			return Arrays.asList(map("access_key", u.key, "state", row("states", "state_id", c.get("state_id")).get("state"), "constituency", c.get("constituency")));
		}
		case "insertUserConstituency": {
			User u = register(q.get("registerID"), q.get("constituencyId"), q.get("answerId"));
			return Arrays.asList(map("accessKey", u.key, "userId", u.id));
		}
		case "getUserConstituency": {
			Map<String, String> c = row("constituencies", "constituency_id", q.get("constituencyId"));
			List<Map<String, String>> o = candidates(c.get("constituency_id"), false);
			return Arrays.asList(map("constituency", c.get("question"), "options", join(o, "name"), "options_id", join(o, "option_id"),
					"logos", join(o, "logo"), "logo_url", base + "images/"));
		}
		case "getGeneralPollsList": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> g : t.get("questions")) {
				List<Map<String, String>> o = filter("answers", "question_id", g.get("question_id"));
				o.forEach(a -> a.put("count", "" + votes.get("g" + a.get("option_id"))));
				l.add(map("question", g.get("question"), "question_id", g.get("question_id"), "options", join(o, "option"), "options_id", join(o, "option_id"), "counts", join(o, "count")));
			}
			return l;
		}
		case "insertGeneralVote": {
			Map<String, String> a = row("answers", "option_id", q.get("answerId"));
			vote(find(null, q.get("accessKey")), "q" + a.get("question_id"), "g" + a.get("option_id"));
			return map("status", "1");
		}
		case "getConstituencyPollsList":
		case "getConstFinalResults": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> c : filter("constituencies", "state_id", q.get("stateId"))) {
				List<Map<String, String>> o = candidates(c.get("constituency_id"), m.equals("getConstFinalResults"));
				l.add(map("constituency_id", c.get("constituency_id"), "constituency", c.get("constituency"), "options", join(o, "name"), "options_id", join(o, "option_id"),
						"counts", join(o, "count"), "img_candidate", join(o, "photo"), "logos", join(o, "logo")));
			}
			return l;
		}
		case "getPartywiseResults":
		case "getPartyFinalResults":
		case "getStatewiseResults": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> p : t.get("movies")) {
				int lead = 0, total = 0;
				for (Map<String, String> c : t.get("constituencies")) {
					if (q.containsKey("stateId") && !c.get("state_id").equals(q.get("stateId"))) continue;
					List<Map<String, String>> o = candidates(c.get("constituency_id"), true);
					if (o.stream().anyMatch(x -> x.get("movie_id").equals(p.get("movie_id")))) total++;
					if (!o.isEmpty() && !o.get(0).get("count").equals("0") && o.get(0).get("movie_id").equals(p.get("movie_id"))) lead++;
				}
				if (total > 0) l.add(map("short_name", p.get("short_name"), "logo", p.get("logo"), "lead_count", "" + lead, "total_count", "" + total));
			}
			l.sort(Comparator.comparing(r -> -Integer.parseInt(r.get("lead_count"))));
			return l;
		}
		case "getPartywiseResultsPie":
		case "getPartyFinalResultsPie": {
			List<Map<String, String>> l = new ArrayList<>();
			int all = 0;
			for (Map<String, String> c : t.get("candidates")) all += votes.get("c" + c.get("option_id"));
			for (Map<String, String> p : t.get("movies")) {
				int n = 0;
				for (Map<String, String> c : filter("candidates", "movie_id", p.get("movie_id"))) n += votes.get("c" + c.get("option_id"));
				l.add(map("vote_count", "" + n, "party_name", p.get("movie_name"), "total_count", "" + all));
			}
			return l;
		}
		}
		throw new IllegalArgumentException("unknown method " + m);
	}

	JSONObject json(String m, Map<String, String> q) throws Exception {
		User u = find(null, q.get("accessKey"));
		String id = q.get("movieId"), img = base + "images/";
		JSONObject r = new JSONObject().put("code", "1");
		switch (m) {
		case "movieFrames":
			return r.put("values", new JSONObject().put("movieFrames", new JSONObject().put("languages", new JSONArray(t.get("languages")))
					.put("movies", new JSONArray(t.get("movies"))).put("news", new JSONArray(t.get("news"))).put("reviews", new JSONArray()).put("mf_review", new JSONArray())
					.put("movie_image_url", img).put("news_image_url", img).put("gallery_image_url", img).put("leader_image_url", img)
					.put("lastCall", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("adType", "0")));
		case "movieMedias":
			return r.put("values", new JSONObject().put("userRating", u != null && u.follows.contains(id) ? "1" : "0")
					.put("like_count", "" + users.stream().filter(x -> x.follows.contains(id)).count())
					.put("movies", new JSONArray(filter("movies", "movie_id", id))).put("news", new JSONArray(filter("news", "movie_id", id)))
					.put("movieMedia", new JSONArray(filter("media", "movie_id", id))));
		case "insertReview":
			if (u == null) return r.put("code", "0");
			if (!u.follows.remove(id)) u.follows.add(id);
			return r;
		}
		throw new IllegalArgumentException("unknown request " + m);
	}

	User register(String reg, String cons, String answer) {
		User u = find(reg, null);
		if (u == null) {
			users.add(u = new User());
			u.reg = reg;
			u.id = "" + users.size();
			u.key = UUID.randomUUID().toString().replace("-", "");
		}
		u.cons = cons;
		vote(u, "c", answer.equals("0") ? null : "c" + answer);
		return u;
	}

	/** One vote per user and slot: a new one replaces the user's old one; no user, the vote just counts. */
	void vote(User u, String slot, String opt) {
		String old = u == null ? null : opt == null ? u.votes.remove(slot) : u.votes.put(slot, opt);
		if (old != null) votes.merge(old, -1, Integer::sum);
		if (opt != null) votes.merge(opt, 1, Integer::sum);
	}

	User find(String reg, String key) {
		for (User u : users) if (!"".equals(reg) && u.reg.equals(reg) || u.key.equals(key)) return u;
		return null;
	}

	/** The constituency's candidates with their party logo and vote count; sorted = most votes first. */
	List<Map<String, String>> candidates(String cons, boolean sorted) {
		List<Map<String, String>> o = filter("candidates", "constituency_id", cons);
		for (Map<String, String> c : o) {
			c.put("count", "" + votes.get("c" + c.get("option_id")));
			c.put("logo", row("movies", "movie_id", c.get("movie_id")).get("logo"));
		}
		if (sorted) o.sort(Comparator.comparing(c -> -Integer.parseInt(c.get("count"))));
		return o;
	}

	List<Map<String, String>> filter(String table, String col, String val) {
		return t.get(table).stream().filter(r -> r.get(col).equals(val)).map(LinkedHashMap::new).collect(Collectors.toList());
	}

	Map<String, String> row(String table, String col, String val) {
		List<Map<String, String>> l = filter(table, col, val);
		return l.isEmpty() ? null : l.get(0);
	}

	static String join(List<Map<String, String>> rows, String col) {
		return rows.stream().map(r -> r.get(col)).collect(Collectors.joining(","));
	}

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static List<Element> kids(Node n) {
		List<Element> l = new ArrayList<>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
		return l;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			String[] p = kv.split("=", 2);
			m.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
		}
		return m;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
