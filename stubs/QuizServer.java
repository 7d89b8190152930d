/*
 * Stand-in for the quiz server that the app talks to, which cannot be had here. It serves the two
 * calls that the app makes, on the JDK's own HTTP server, over http on PORT and https on TLS_PORT:
 *   /Old/BanglaCric/quiz.php        answers the JSON in DATA_FILE as the file holds it when asked;
 *   /Old/BanglaCric/quizSubmit.php  takes a quiz answer from the form that FragmentQuiz posts, prints
 *                                   it as one line on standard output and answers
 *                                   {"Android":[{"status":"..."}]} with a status made from it.
 * Run: java stubs/QuizServer.java DATA_FILE [PORT [TLS_PORT]]   (ports 80 and 443 when none are given)
 * The TLS key is made once with the JDK's keytool into target/quiz-server.p12, password "changeit",
 * before either port opens; a client that is to trust the server trusts that file.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class QuizServer {

	static final Path KEY = Path.of("target/quiz-server.p12");
	static final char[] PASSWORD = "changeit".toCharArray();

	public static void main(String[] args) throws Exception {
		Path data = Path.of(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		int tlsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
		HttpHandler handler = exchange -> {
			switch (exchange.getRequestURI().getPath()) {
			case "/Old/BanglaCric/quiz.php":
				answer(exchange, 200, Files.readString(data));
				break;
			case "/Old/BanglaCric/quizSubmit.php":
				answer(exchange, 200, submit(exchange));
				break;
			default:
				answer(exchange, 404, "");
			}
		};
		SSLContext context = tls();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(context));
		tls.createContext("/", handler);
		tls.start();
		System.out.println("Quiz server on ports " + port + " and " + tlsPort + ", serving " + data);
	}

	/** The TLS key for the server's host names, made at the first start. */
	private static SSLContext tls() throws Exception {
		if (!Files.exists(KEY)) {
			Files.createDirectories(KEY.getParent());
			new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-keystore", KEY.toString(), "-storepass", new String(PASSWORD), "-alias", "quiz-server",
					"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=quiz-server.example",
					"-ext", "SAN=dns:quiz-server.example").inheritIO().start().waitFor();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(KEY.toFile(), PASSWORD), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/** Takes one answer: prints it and makes the reply's status from it. */
	private static String submit(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		System.out.println("answer over " + (exchange instanceof HttpsExchange ? "https" : "http") + ": name="
				+ form.get("name") + " mobile=" + form.get("mobile") + " ans=" + form.get("ans") + " subdate="
				+ form.get("subdate") + " mob_id=" + form.get("mob_id"));
		String status = "Thank you " + form.get("name") + ", your answer \"" + form.get("ans") + "\" is taken.";
		return "{\"Android\":[{\"status\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"")
				.replaceAll("\\p{Cntrl}", " ") + "\"}]}";
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
