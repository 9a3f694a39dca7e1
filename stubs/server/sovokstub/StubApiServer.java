/*
 * STAND-IN, not the real TV service: a small working replacement of its JSON API (/api/json/...)
 * for local runs and tests. Accounts, channels, guide, films and settings are its own data; every
 * reply is computed from that data, the session and the request. Channel icons and film posters
 * are solid PNGs made here. Streams are not served: get_url and vod_geturl only hand out URLs.
 *
 * Start: java stubs/server/sovokstub/StubApiServer.java [port]   (accounts demo/demo, basic/basic)
 */
package sovokstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

public class StubApiServer
{
	static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyy");
	static final long ARCHIVE_SECONDS = 14 * 24 * 3600;
	static final String[] GROUPS = {"News", "Films", "Radio"};
	static final String[] GROUP_COLORS = {"#3366cc", "#cc6633", "#339966"};
	static final String[] TITLES = {"Morning Show", "News", "Documentary", "Feature Film", "Sport", "Music Hour", "Late Talk"};
	static final String[] GENRES = {"comedy", "drama"};
	static final String[] BITRATES = {"900", "1500", "2500"};
	static final String[] CACHING = {"500", "1000", "1500", "3000"};
	static final String[] TIMESHIFTS = {"0", "1", "2", "3", "4", "5", "6"};
	static final String[] TIMEZONES = {"-1", "0", "1", "2", "3", "4"};

	record Channel(int id, int group, String name, boolean archive, boolean locked, boolean video, int minutes) {}
	record Film(int id, int genre, String name, String nameOrig, int year, String country, String director, String actors, String description, int minutes) {}

	static final Channel[] CHANNELS = {
		new Channel(1, 0, "First News", true, false, true, 30),
		new Channel(2, 0, "World Report", true, false, true, 45),
		new Channel(3, 1, "Cinema One", true, false, true, 90),
		new Channel(4, 1, "Night Cinema", true, true, true, 120),
		new Channel(5, 1, "Cartoons", false, false, true, 60),
		new Channel(6, 2, "Radio Music", false, false, false, 60)};

	static final Film[] FILMS = {
		new Film(101, 0, "The Long Holiday", "Der lange Urlaub", 2009, "Germany", "A. Berg", "K. Lang, M. Roth", "A family loses its way to the sea.", 95),
		new Film(102, 0, "Two Neighbours", "Dva soseda", 2011, "Russia", "I. Petrov", "O. Ivanova", "Two neighbours share one garden.", 88),
		new Film(103, 1, "Winter Harbour", "Winterhafen", 2013, "Germany", "L. Weiss", "P. Sommer", "A fisherman waits for the ice to break.", 112),
		new Film(104, 1, "The Last Letter", "Poslednee pismo", 2015, "Russia", "N. Orlova", "S. Belov, D. Krylova", "A letter arrives forty years late.", 104)};

	static class Account
	{
		final String password, packet;
		final boolean vod, archive;
		final long expire = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
		String parentCode = "1234";
		final Set<Integer> hidden = new LinkedHashSet<Integer>();
		final Set<Integer> favorites = new LinkedHashSet<Integer>();
		final Map<String, String> settings = new HashMap<String, String>();

		Account(String password, String packet, boolean vod, boolean archive)
		{
			this.password = password; this.packet = packet; this.vod = vod; this.archive = archive;
			settings.put("bitrate", "1500");
			settings.put("http_caching", "1500");
			settings.put("timeshift", "0");
			settings.put("timezone", "1");
		}
	}

	static class ApiError extends Exception
	{
		final int code;
		ApiError(int code, String message) { super(message); this.code = code; }
	}

	private final Map<String, Account> m_accounts = new HashMap<String, Account>();
	private final Map<String, Account> m_sessions = new HashMap<String, Account>();
	private final HttpServer m_server;

	public StubApiServer(int port) throws IOException
	{
		System.setProperty("java.awt.headless", "true");
		m_accounts.put("demo", new Account("demo", "Full packet", true, true));
		m_accounts.put("basic", new Account("basic", "Basic packet", false, false));
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public int getPort() { return m_server.getAddress().getPort(); }

	public synchronized Set<Integer> favorites(String login) { return new LinkedHashSet<Integer>(m_accounts.get(login).favorites); }

	public static void main(String[] args) throws IOException
	{
		StubApiServer server = new StubApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in API server on http://127.0.0.1:" + server.getPort());
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (path.startsWith("/img/") && path.endsWith(".png"))
		{
			send(ex, "image/png", icon(path.hashCode()));
			return;
		}
		if (!path.startsWith("/api/json/"))
		{
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String name = path.substring("/api/json/".length());
		String body;
		try
		{
			if (name.equals("login"))
			{
				Account account = m_accounts.get(q.get("login"));
				if (account == null || !account.password.equals(q.get("pass")))
					throw new ApiError(4, "Wrong login or password");
				String sid = UUID.randomUUID().toString();
				m_sessions.put(sid, account);
				ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
				body = "\"account\":{\"packet_name\":" + str(account.packet) + ",\"packet_expire\":" + account.expire
						+ "},\"services\":{\"vod\":" + account.vod + ",\"archive\":" + account.archive + "}";
			}
			else
				body = reply(name, q, session(ex), host);
		}
		catch (ApiError e)
		{
			body = "\"error\":{\"code\":" + e.code + ",\"message\":" + str(e.getMessage()) + "}";
		}
		catch (RuntimeException e)
		{
			body = "\"error\":{\"code\":2,\"message\":" + str("Bad request: " + e) + "}";
		}
		send(ex, "application/json", ("{" + body + ",\"servertime\":" + now() + "}").getBytes(StandardCharsets.UTF_8));
	}

	private String reply(String name, Map<String, String> q, Account a, String host) throws ApiError
	{
		switch (name)
		{
		case "channel_list":
			return channelList(a, "all".equals(q.get("show")), q.get("protect_code"));
		case "get_url":
			return streamUrl(a, channel(q.get("cid")), q.get("gmt"), q.get("protect_code"), host);
		case "epg":
		{
			LocalDate day = LocalDate.parse(q.getOrDefault("day", ""), DAY);
			Channel c = channel(q.get("cid"));
			List<String> items = new ArrayList<String>();
			for (long[] p : programmes(c, day))
				items.add("{\"ut_start\":" + p[0] + ",\"progname\":" + str(title(c, p)) + "}");
			return "\"epg\":[" + String.join(",", items) + "]";
		}
		case "open_epg":
			return searchGuide(q.getOrDefault("q", "").toLowerCase(),
					LocalDate.parse(q.getOrDefault("dt", ""), DAY));
		case "rule":
			checkCode(a, q.get("protect_code"));
			if ("reset_channels".equals(q.get("cmd")))
				a.hidden.clear();
			else if ("hide_channel".equals(q.get("cmd")))
				a.hidden.add(channel(q.get("cid")).id());
			else if ("show_channel".equals(q.get("cmd")))
				a.hidden.remove(channel(q.get("cid")).id());
			else
				throw new ApiError(17, "Unknown rule");
			return "\"hidden\":" + a.hidden.toString().replace(" ", "");
		case "favorites_set":
			a.favorites.add(channel(q.get("cid")).id());
			return favorites(a);
		case "favorites_remove":
			a.favorites.remove(channel(q.get("cid")).id());
			return favorites(a);
		case "vod_genres":
		{
			checkVod(a);
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < GENRES.length; i++)
				items.add("{\"id\":\"" + (i + 1) + "\",\"name\":" + str(GENRES[i]) + "}");
			return "\"genres\":[" + String.join(",", items) + "]";
		}
		case "vod_list":
			checkVod(a);
			return filmList(q);
		case "vod_info":
			checkVod(a);
			return "\"film\":" + filmJson(film(q.get("id")), true);
		case "vod_geturl":
		{
			checkVod(a);
			String fileId = q.getOrDefault("fileid", "");
			film(fileId.length() > 1 ? fileId.substring(0, fileId.length() - 1) : "");
			return "\"url\":" + str("http://" + host + "/vod/" + fileId + ".mp4");
		}
		case "settings":
			return settings(a, q.getOrDefault("var", ""), host);
		case "settings_set":
			return setSetting(a, q.getOrDefault("var", ""), q.getOrDefault("val", ""), host);
		default:
			throw new ApiError(1, "Unknown request " + name);
		}
	}

	private Account session(HttpExchange ex) throws ApiError
	{
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			for (String cookie : cookies.split(";\\s*"))
				if (cookie.startsWith("sid=") && m_sessions.containsKey(cookie.substring(4)))
					return m_sessions.get(cookie.substring(4));
		throw new ApiError(12, "Not authorized");
	}

	private static void checkCode(Account a, String code) throws ApiError
	{
		if (!a.parentCode.equals(code))
			throw new ApiError(19, "Wrong protect code");
	}

	private static void checkVod(Account a) throws ApiError
	{
		if (!a.vod)
			throw new ApiError(22, "Video on demand is not in the packet");
	}

	private static Channel channel(String cid) throws ApiError
	{
		for (Channel c : CHANNELS)
			if (String.valueOf(c.id()).equals(cid))
				return c;
		throw new ApiError(8, "Unknown channel");
	}

	private static Film film(String id) throws ApiError
	{
		for (Film f : FILMS)
			if (String.valueOf(f.id()).equals(id))
				return f;
		throw new ApiError(9, "Unknown film");
	}

	private String channelList(Account a, boolean all, String code) throws ApiError
	{
		if (all)
			checkCode(a, code);
		long now = now();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < GROUPS.length; g++)
		{
			List<String> channels = new ArrayList<String>();
			for (Channel c : CHANNELS)
			{
				if (c.group() != g || (!all && a.hidden.contains(c.id())))
					continue;
				long[] current = null;
				for (long[] p : programmes(c, LocalDate.now(BERLIN)))
					if (p[0] <= now && now < p[1])
						current = p;
				channels.add("{\"id\":" + c.id() + ",\"name\":" + str(c.name()) + ",\"icon\":\"/img/" + c.id() + ".png\""
						+ ",\"epg_progname\":" + str(title(c, current)) + ",\"epg_start\":" + current[0] + ",\"epg_end\":" + current[1]
						+ ",\"have_archive\":" + flag(c.archive() && a.archive) + ",\"protected\":" + flag(c.locked())
						+ ",\"hide\":" + flag(a.hidden.contains(c.id())) + ",\"is_video\":" + flag(c.video()) + "}");
			}
			groups.add("{\"id\":" + (g + 1) + ",\"name\":" + str(GROUPS[g]) + ",\"color\":\"" + GROUP_COLORS[g]
					+ "\",\"channels\":[" + String.join(",", channels) + "]}");
		}
		return "\"groups\":[" + String.join(",", groups) + "]";
	}

	private String streamUrl(Account a, Channel c, String gmt, String code, String host) throws ApiError
	{
		if (c.locked())
			checkCode(a, code);
		String server = a.settings.getOrDefault("stream_server", hostName(host));
		String url = "http/ts://" + server + ":" + getPort() + "/stream/" + c.id() + ".ts";
		if (gmt != null)
		{
			long start = Long.parseLong(gmt);
			if (!a.archive || !c.archive() || start < now() - ARCHIVE_SECONDS || start > now())
				throw new ApiError(25, "Not in the archive");
			url += "?gmt=" + start;
		}
		return "\"url\":" + str(url + " :http-caching=" + a.settings.get("http_caching"));
	}

	/** Start and end (Unix seconds) and slot number of each programme of the channel on one Berlin day. */
	private static List<long[]> programmes(Channel c, LocalDate day)
	{
		long start = day.atStartOfDay(BERLIN).toEpochSecond();
		long end = day.plusDays(1).atStartOfDay(BERLIN).toEpochSecond();
		List<long[]> list = new ArrayList<long[]>();
		for (long t = start, slot = 0; t < end; t += c.minutes() * 60L, slot++)
			list.add(new long[] {t, Math.min(t + c.minutes() * 60L, end), slot});
		return list;
	}

	private static String title(Channel c, long[] programme)
	{
		return TITLES[(int) ((programme[2] + c.id()) % TITLES.length)];
	}

	private String searchGuide(String text, LocalDate lastDay)
	{
		long now = now();
		List<String> report = new ArrayList<String>();
		for (Channel c : CHANNELS)
		{
			List<String> hits = new ArrayList<String>();
			for (LocalDate day = lastDay.minusDays(14); !day.isAfter(lastDay); day = day.plusDays(1))
				for (long[] p : programmes(c, day))
					if (p[0] <= now && !text.isEmpty() && title(c, p).toLowerCase().contains(text))
						hits.add("{\"ts\":\"" + p[0] + "\",\"progname\":" + str(title(c, p)) + "}");
			if (!hits.isEmpty())
				report.add("{\"id\":\"" + c.id() + "\",\"list\":[" + String.join(",", hits) + "]}");
		}
		return "\"report\":[" + String.join(",", report) + "]";
	}

	private static String favorites(Account a)
	{
		List<String> items = new ArrayList<String>();
		for (int cid : a.favorites)
			items.add("{\"place\":" + (items.size() + 1) + ",\"channel_id\":" + cid + "}");
		return "\"favorites\":[" + String.join(",", items) + "]";
	}

	private String filmList(Map<String, String> q)
	{
		String text = "text".equals(q.get("type")) ? q.getOrDefault("query", "").toLowerCase() : null;
		int nums = Integer.parseInt(q.getOrDefault("nums", "20"));
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		List<String> rows = new ArrayList<String>();
		for (int i = FILMS.length - 1; i >= 0; i--)
		{
			Film f = FILMS[i];
			if (q.containsKey("genre") && !q.get("genre").equals(String.valueOf(f.genre() + 1)))
				continue;
			if (text != null && !(f.name() + " " + f.nameOrig()).toLowerCase().contains(text))
				continue;
			rows.add(filmJson(f, false));
		}
		List<String> pageRows = rows.subList(Math.min(rows.size(), (page - 1) * nums), Math.min(rows.size(), page * nums));
		return "\"total\":" + rows.size() + ",\"page\":" + page + ",\"rows\":[" + String.join(",", pageRows) + "]";
	}

	private static String filmJson(Film f, boolean details)
	{
		String json = "{\"id\":\"" + f.id() + "\",\"name\":" + str(f.name()) + ",\"name_orig\":" + str(f.nameOrig())
				+ ",\"description\":" + str(f.description()) + ",\"year\":\"" + f.year() + "\",\"country\":" + str(f.country())
				+ ",\"genre_str\":" + str(GENRES[f.genre()]) + ",\"poster\":\"/img/film" + f.id() + ".png\""
				+ ",\"rate_imdb\":\"" + (5 + f.id() % 5) + ".0\",\"rate_kinopoisk\":\"" + (6 + f.id() % 4) + ".5\"";
		if (details)
			json += ",\"lenght\":\"" + f.minutes() + "\",\"director\":" + str(f.director()) + ",\"actors\":" + str(f.actors())
					+ ",\"scenario\":" + str(f.director()) + ",\"videos\":[{\"id\":\"" + f.id() + "1\",\"title\":" + str(f.name())
					+ ",\"format\":\"mp4\",\"lenght\":\"" + f.minutes() + "\",\"url\":\"\"}]";
		return json + "}";
	}

	private String[] streamServers(String host)
	{
		return new String[] {hostName(host), "localhost"};
	}

	private String settings(Account a, String var, String host) throws ApiError
	{
		String[] list;
		switch (var)
		{
		case "stream_server":
		{
			List<String> items = new ArrayList<String>();
			for (String ip : streamServers(host))
				items.add("{\"descr\":" + str("Server " + ip) + ",\"ip\":" + str(ip) + "}");
			return "\"settings\":{\"value\":" + str(a.settings.getOrDefault(var, hostName(host))) + ",\"list\":[" + String.join(",", items) + "]}";
		}
		case "timezone":
			return "\"settings\":{\"value\":" + str(a.settings.get(var)) + "}";
		case "bitrate": list = BITRATES; break;
		case "http_caching": list = CACHING; break;
		case "timeshift": list = TIMESHIFTS; break;
		default: throw new ApiError(20, "Unknown setting " + var);
		}
		List<String> items = new ArrayList<String>();
		for (String value : list)
			items.add(str(value));
		return "\"settings\":{\"value\":" + str(a.settings.get(var)) + ",\"list\":[" + String.join(",", items) + "]}";
	}

	private String setSetting(Account a, String var, String val, String host) throws ApiError
	{
		Map<String, String[]> allowed = new LinkedHashMap<String, String[]>();
		allowed.put("stream_server", streamServers(host));
		allowed.put("bitrate", BITRATES);
		allowed.put("http_caching", CACHING);
		allowed.put("timeshift", TIMESHIFTS);
		allowed.put("timezone", TIMEZONES);
		if (var.equals("pcode"))
		{
			if (!val.matches("\\d{4}"))
				throw new ApiError(21, "The code must have four digits");
			a.parentCode = val;
			return "\"settings\":{\"var\":\"pcode\"}";
		}
		if (!allowed.containsKey(var) || !List.of(allowed.get(var)).contains(val))
			throw new ApiError(21, "Bad value for " + var);
		a.settings.put(var, val);
		return "\"settings\":{\"var\":" + str(var) + ",\"value\":" + str(val) + "}";
	}

	private static String hostName(String host)
	{
		return host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", "");
	}

	private static long now() { return System.currentTimeMillis() / 1000; }

	private static int flag(boolean b) { return b ? 1 : 0; }

	private static String str(String s)
	{
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray())
			sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < ' ' ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		return sb.append('"').toString();
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static byte[] icon(int seed) throws IOException
	{
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				image.setRGB(x, y, 0x404040 | (seed & 0xbfbfbf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, String type, byte[] data) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(data); }
	}
}
