// Stand-in for the service's API (not the real service): a small HTTP+HTTPS server with in-memory state.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

	static final int SIGNUP_BONUS = 50, DAILY_BONUS = 10, GAME_PRICE = 5, GAME_PLAYERS = 3, CHAT_LAST = 50;
	/** The app's current version: misc/version answers need_upgrade for any lower one. */
	static final String CURRENT_VERSION = "1.0";
	static final String IMG = "http://service.example/img/";
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
	/** Task types the app sends, with the label of what their link points to. */
	static final Map<String, String> TYPES = Map.of("like", "Запись ", "repost", "Запись ", "comment", "Запись ",
			"friend", "Страница ", "group", "Сообщество ");

	private static boolean started;
	private static byte[] png;
	private static final Random RND = new Random();
	private static final Map<String, User> byToken = new HashMap<>(), byVk = new HashMap<>();
	private static final List<Order> orders = new ArrayList<>();
	private static final List<Map<String, Object>> chat = new ArrayList<>();
	private static final List<Ticket> tickets = new ArrayList<>();
	private static final List<User> round = new ArrayList<>();
	private static final LinkedList<Map<String, Object>> vinners = new LinkedList<>();
	private static int bank, lastTask, lastOrder = 1000;

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/** Binds 127.0.0.1:80 and :443; does nothing when started already, here or in another class loader. */
	public static synchronized void start() {
		if (started) return;
		started = true;
		try (InputStream in = ApiServer.class.getResourceAsStream("avatar.png")) {
			png = in != null ? in.readAllBytes() : Files.readAllBytes(Path.of(System.getProperty("jdk.net.hosts.file", "stubs/hosts"))
					.resolveSibling("apistub/avatar.png"));
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream k = new FileInputStream(System.getProperty("apistub.keystore", "target/stub-keystore.p12"))) {
				ks.load(k, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);

			InetAddress lo = InetAddress.getLoopbackAddress();
			HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
			HttpsServer https;
			try {
				https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
			} catch (BindException e) {
				http.stop(0);
				return;
			}
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "apistub");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer s : new HttpServer[]{http, https}) {
				s.createContext("/", ApiServer::handle);
				s.setExecutor(pool);
			}
			// The servers' dispatcher threads take the daemon flag of the thread that starts them
			Thread t = new Thread(() -> {
				http.start();
				https.start();
			});
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (BindException e) {
			// the ports are served by an earlier start in another class loader
		} catch (Exception e) {
			started = false;
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				send(ex, "image/png", png);
			} else if (path.startsWith("/mobile/")) {
				send(ex, "text/html; charset=utf-8", page(path).getBytes(UTF_8));
			} else {
				Map<String, String> p = new HashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim(), reply;
				synchronized (ApiServer.class) {
					reply = Json.write(api(path.replaceFirst("^/api/mobile/v2/", ""), body, p));
				}
				send(ex, "application/json; charset=utf-8", reply.getBytes(UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Answers one call; the body is JSON or k=v&k=v. */
	private static Map<String, Object> api(String call, String body, Map<String, String> p) {
		try {
			try {
				if (body.startsWith("{")) p.putAll(Json.read(body));
				else form(body, p);
			} catch (RuntimeException e) {
				throw new Refusal("Неверный формат запроса");
			}
			return switch (call) {
				case "account/login" -> {
					String vk = need(p, "vk_id");
					need(p, "vk_token");
					User u = byVk.containsKey(vk) ? byVk.get(vk) : new User(vk);
					yield ok(obj("token", u.token, "balance", "" + u.balance, "vk_url", "id" + vk));
				}
				case "account/balance" -> {
					User u = user(p);
					yield ok(obj("balance", "" + u.balance, "vk_url", "id" + u.vkId));
				}
				case "account/balance_history" -> ok(user(p).history);
				case "account/vkAvatarUrl" -> ok(obj("url", "photo" + user(p).vkId + "_1"));
				case "account/vkGroupsInfo" -> {
					User u = user(p);
					List<Object> l = new ArrayList<>();
					for (int i = 1; i <= 3; i++) {
						String sn = "club" + u.vkId + i;
						l.add(obj("name", "Сообщество №" + i + " (" + u.name + ")", "screen_name", sn,
								"members_count", "" + Math.abs(sn.hashCode() % 10000), "photo", IMG + sn + ".png"));
					}
					yield ok(l);
				}
				case "misc/version" -> ok(obj("need_upgrade", older(need(p, "version"), CURRENT_VERSION)));
				case "misc/list_chat" -> {
					user(p);
					int from = p.get("last_id") == null ? chat.size() - CHAT_LAST : num(p, "last_id");
					yield ok(chat.subList(Math.min(Math.max(from, 0), chat.size()), chat.size()));
				}
				case "misc/send_chat" -> {
					User u = user(p);
					Map<String, Object> m = obj("id", "" + (chat.size() + 1), "avatar", u.avatar, "username", u.name,
							"text", need(p, "text").trim(), "created", now());
					chat.add(m);
					yield ok(List.of(m));
				}
				case "misc/daily" -> ok(obj("received", LocalDate.now().equals(user(p).daily)));
				case "misc/getdaily" -> {
					User u = user(p);
					if (LocalDate.now().equals(u.daily)) yield refusal("Вы уже получили бонус сегодня. Приходите завтра!");
					u.daily = LocalDate.now();
					u.add(DAILY_BONUS, "Ежедневный бонус");
					yield ok(balance(u));
				}
				case "tasks/getinfo" -> {
					String type = type(p), path = vkPath(p.get("url"));
					yield ok(obj("photo_75", IMG + "vk" + Math.abs(path.hashCode()) + ".png", "text", TYPES.get(type) + path,
							"likes", "" + Math.abs(path.hashCode() % 500)));
				}
				case "tasks/list" -> {
					User u = user(p);
					String type = need(p, "type");
					List<Object> l = new ArrayList<>();
					for (Order o : orders) {
						if (o.owner != u && o.active && o.done < o.count && !u.done.contains(o.id)
								&& (type.equals("all") || type.equals(o.type))) l.add(o.item(false));
					}
					yield ok(l);
				}
				case "tasks/my" -> {
					User u = user(p);
					List<Object> l = new ArrayList<>();
					for (Order o : orders) if (o.owner == u) l.add(o.item(true));
					yield ok(l);
				}
				case "tasks/add" -> {
					User u = user(p);
					String type = type(p);
					int reward = num(p, "reward"), count = num(p, "all_count");
					if (reward < 1 || count < 1) yield refusal("Цена и количество должны быть не меньше 1");
					vkPath(p.get("object"));
					charge(u, reward * count, "Заказ задания");
					orders.add(new Order(u, type, p.get("object"), reward, count));
					yield ok("Задание успешно добавлено!", balance(u));
				}
				case "tasks/edit" -> {
					User u = user(p);
					Order o = order(p, u);
					int count = num(p, "all_count"), min = Math.max(1, o.done);
					if (count < min) yield refusal("Количество не может быть меньше " + min);
					int diff = (count - o.count) * o.reward;
					if (diff > 0) charge(u, diff, "Изменение задания");
					else if (diff < 0) u.add(-diff, "Изменение задания");
					o.count = count;
					if (p.get("status") != null) o.active = p.get("status").equals("1");
					yield ok("Задание успешно изменено!", balance(u));
				}
				case "tasks/changeStatus" -> {
					Order o = order(p, user(p));
					o.active = !o.active;
					yield ok(obj("status", o.active ? 1 : 0));
				}
				case "tasks/delete" -> {
					User u = user(p);
					Order o = order(p, u);
					if (o.count > o.done) u.add((o.count - o.done) * o.reward, "Возврат за удалённое задание");
					orders.remove(o);
					yield ok("Задание удалено", balance(u));
				}
				case "tasks/done" -> {
					User u = user(p);
					int id = num(p, "task_id");
					Order o = orders.stream().filter(x -> x.id == id).findFirst().orElse(null);
					if (o == null || !o.active || o.done >= o.count) yield refusal("Задание не найдено или уже завершено");
					if (o.owner == u) yield refusal("Нельзя выполнять свои задания");
					if (!u.done.add(id)) yield refusal("Вы уже выполнили это задание");
					o.done++;
					u.add(o.reward, "Выполнение задания");
					yield ok(balance(u));
				}
				case "games/list_random" -> {
					User u = user(p);
					yield ok(obj("vinners", vinners, "in_game", round.contains(u), "indicators", obj(
							"nearest", "когда наберётся " + GAME_PLAYERS + " " + players(GAME_PLAYERS),
							"count", round.size(), "bank", "" + bank, "count_text", round.size() + " " + players(round.size()))));
				}
				case "games/random" -> {
					User u = user(p);
					if (round.contains(u)) yield refusal("Вы уже участвуете в розыгрыше");
					charge(u, GAME_PRICE, "Участие в игре");
					round.add(u);
					bank += GAME_PRICE;
					if (round.size() >= GAME_PLAYERS) {
						User w = round.get(RND.nextInt(round.size()));
						w.add(bank, "Выигрыш в игре");
						vinners.addFirst(obj("avatar", w.avatar, "name", w.name, "scores", "" + bank, "when", now()));
						round.clear();
						bank = 0;
					}
					yield ok(obj("status", true, "balance", "" + u.balance));
				}
				case "payments/order_id" -> {
					user(p);
					yield ok("" + ++lastOrder);
				}
				case "payments/full_order" -> ok(obj("order_id", "" + ++lastOrder, "user_id", "" + user(p).id, "email", ""));
				case "misc/support_list" -> {
					User u = user(p);
					List<Object> l = new ArrayList<>();
					for (Ticket t : tickets) {
						Map<String, Object> last = t.messages.get(t.messages.size() - 1);
						if (t.user == u) l.add(0, obj("id", t.id, "theme", t.theme, "last_message", last.get("message"),
								"avatar", last.get("avatar"), "status", t.status, "category", t.category));
					}
					yield ok(obj("questions", l));
				}
				case "misc/support_create" -> {
					Ticket t = new Ticket(user(p), need(p, "theme"), need(p, "message"), p.get("category"));
					yield ok("Обращение создано", obj("id", t.id));
				}
				case "misc/support_show" -> {
					Ticket t = ticket(p, user(p));
					yield ok(obj("theme", t.theme, "messages", t.messages));
				}
				case "misc/support_reply" -> {
					User u = user(p);
					Ticket t = ticket(p, u);
					t.add(u, need(p, "message"));
					t.status = "Ожидает ответа";
					yield ok("Сообщение отправлено", obj("status", t.status));
				}
				default -> refusal("Неизвестный метод API");
			};
		} catch (Refusal r) {
			return refusal(r.getMessage());
		}
	}

	private static Map<String, Object> ok(Object data) {
		return ok("", data);
	}

	private static Map<String, Object> ok(String message, Object data) {
		return obj("is_error", false, "message", message, "data", data);
	}

	private static Map<String, Object> refusal(String message) {
		return obj("is_error", true, "message", message, "data", null);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> balance(User u) {
		return obj("balance", "" + u.balance);
	}

	private static String now() {
		return LocalDateTime.now().format(DATE);
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) throw new Refusal("Не заполнено поле " + key);
		return v;
	}

	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(need(p, key).trim());
		} catch (NumberFormatException e) {
			throw new Refusal("Неверное значение поля " + key);
		}
	}

	private static User user(Map<String, String> p) {
		User u = byToken.get(p.get("token"));
		if (u == null) throw new Refusal("Неверный токен. Войдите заново");
		return u;
	}

	private static String type(Map<String, String> p) {
		if (!TYPES.containsKey(need(p, "type"))) throw new Refusal("Неизвестный тип задания");
		return p.get("type");
	}

	/** The path of a vk.com link, e.g. "wall1_2" for "https://vk.com/wall1_2". */
	private static String vkPath(String url) {
		if (url == null || !url.trim().matches("(?i)(https?://)?(m\\.)?vk\\.com/\\S+")) {
			throw new Refusal("Укажите ссылку на страницу vk.com");
		}
		return url.trim().replaceFirst("(?i)^(https?://)?(m\\.)?vk\\.com/", "");
	}

	private static void charge(User u, int amount, String type) {
		if (amount > u.balance) throw new Refusal("Недостаточно баллов на балансе");
		u.add(-amount, type);
	}

	private static Order order(Map<String, String> p, User u) {
		int id = num(p, "task_id");
		for (Order o : orders) if (o.id == id && o.owner == u) return o;
		throw new Refusal("Задание не найдено");
	}

	private static Ticket ticket(Map<String, String> p, User u) {
		int id = num(p, "id");
		for (Ticket t : tickets) if (t.id == id && t.user == u) return t;
		throw new Refusal("Обращение не найдено");
	}

	/** Compares dot by dot as numbers: "1.9" is older than "1.10". */
	static boolean older(String version, String current) {
		String[] a = version.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = part(a, i), y = part(b, i);
			if (x != y) return x < y;
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		String d = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	static String plural(int n, String one, String few, String many) {
		int d = n % 10;
		return n % 100 / 10 == 1 ? many : d == 1 ? one : d >= 2 && d <= 4 ? few : many;
	}

	private static String players(int n) {
		return plural(n, "игрок", "игрока", "игроков");
	}

	private static String page(String path) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Оплата</title>")
				.append("</head><body><h3>").append(path.contains("interkassa") ? "Интеркасса" : "Яндекс.Касса")
				.append("</h3><form method=\"post\">");
		for (String k : new String[]{"orderId", "userId", "email", "pt"}) {
			b.append("<p>").append(k).append(" <input name=\"").append(k).append("\" id=\"f_").append(k).append("\"></p>");
		}
		// The app hands the order over as globals after load: javascript:var orderId = ...; (userId, email, pt)
		return b.append("<button>Оплатить</button></form><script>function showOrder(){['orderId','userId','email','pt']")
				.append(".forEach(function(k){if(window[k]!=null)document.getElementById('f_'+k).value=window[k]})}")
				.append("setInterval(showOrder,300)</script></body></html>").toString();
	}

	private static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	private static class User {
		final int id = byVk.size() + 1;
		final String vkId, token = UUID.randomUUID().toString().replace("-", ""), name, avatar;
		final LinkedList<Map<String, Object>> history = new LinkedList<>();
		final Set<Integer> done = new HashSet<>();
		int balance;
		LocalDate daily;

		User(String vkId) {
			this.vkId = vkId;
			name = "Пользователь " + vkId;
			avatar = IMG + "u" + id + ".png";
			byVk.put(vkId, this);
			byToken.put(token, this);
			add(SIGNUP_BONUS, "Бонус за регистрацию");
		}

		/** Credits (or with a negative amount charges) and records a history row, newest first. */
		void add(int amount, String type) {
			balance += amount;
			history.addFirst(obj("type", type, "balance", (amount > 0 ? "+" : "") + amount, "date", now()));
		}
	}

	private static class Order {
		final int id = ++lastTask;
		final User owner;
		final String type, object;
		final int reward;
		int count, done;
		boolean active = true;

		Order(User owner, String type, String object, int reward, int count) {
			this.owner = owner;
			this.type = type;
			this.object = object.trim();
			this.reward = reward;
			this.count = count;
		}

		Map<String, Object> item(boolean mine) {
			String path = vkPath(object);
			Map<String, Object> m = obj("id", "" + id, "img", IMG + "vk" + Math.abs(path.hashCode()) + ".png",
					"name", TYPES.get(type) + path, "reward", "" + reward,
					"reward_text", reward + " " + plural(reward, "балл", "балла", "баллов"), "type", type, "object", object);
			if (mine) {
				m.put("status", active ? 1 : 0);
				m.put("completed", done + " из " + count);
				m.put("status_text", done >= count ? "Выполнено" : active ? "Активно" : "Приостановлено");
			}
			return m;
		}
	}

	private static class Ticket {
		final int id = tickets.size() + 1;
		final User user;
		final String theme, category;
		final List<Map<String, Object>> messages = new ArrayList<>();
		String status = "Открыт";

		Ticket(User user, String theme, String message, String category) {
			this.user = user;
			this.theme = theme;
			this.category = category;
			add(user, message);
			tickets.add(this);
		}

		void add(User u, String message) {
			messages.add(obj("name", u.name, "message", message, "avatar", u.avatar, "created", now()));
		}
	}
}
