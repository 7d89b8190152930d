/*
 * Stand-in for the quiz server that the app talks to, which cannot be had here. It serves the two
 * calls that the app makes, on the JDK's own HTTP server:
 *   /Old/BanglaCric/quiz.php        answers the JSON in DATA_FILE as the file holds it when asked;
 *   /Old/BanglaCric/quizSubmit.php  takes a quiz answer from the form that FragmentQuiz posts, prints
 *                                   it as one line on standard output and answers
 *                                   {"Android":[{"status":"..."}]} with a status made from it.
 * Run: java stubs/QuizServer.java DATA_FILE [PORT]   (port 80 when none is given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class QuizServer {

	public static void main(String[] args) throws IOException {
		Path data = Path.of(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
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
		});
		server.start();
		System.out.println("Quiz server on port " + port + ", serving " + data);
	}

	/** Takes one answer: prints it and makes the reply's status from it. */
	private static String submit(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		System.out.println("answer: name=" + form.get("name") + " mobile=" + form.get("mobile") + " ans="
				+ form.get("ans") + " subdate=" + form.get("subdate") + " mob_id=" + form.get("mob_id"));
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
