/*
 * Stand-in for the app's account server (the web service behind AppPaths.serverUrl), which cannot
 * be had. It keeps the accounts in memory and answers what AccountHelper asks:
 *   POST /register, /login, /forgot  (form fields)  -> 200, body = the outcome code the app reads
 *        (1 done, 3 e-mail taken, 4 wrong e-mail, 5 wrong password, 6 invalid password,
 *         23 recovery mail sent, 24 e-mail not found)
 *   GET  /latest                                    -> 200, body = URL of the newest account's page;
 *                                                      404 while there is no account
 *   GET  /page/<n>                                  -> that account's page (HTML)
 * No mail is sent: a password recovery is only printed.
 * Run: java -cp <classes> accountserver.AccountServer [port]   (default 8088, the app's default)
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountServer
{
	private final HttpServer server;
	/** Accounts in order of registration: each is the map of its form fields. */
	private final List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();

	public AccountServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		server.start();
		System.out.println("Account server stand-in listening on http://localhost:" + server.getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		String type = "text/plain; charset=UTF-8";
		String reply;
		synchronized (accounts)
		{
			if ("POST".equals(exchange.getRequestMethod()) && path.matches("/(register|login|forgot)"))
				reply = Integer.toString(answer(path.substring(1), readForm(exchange.getRequestBody())));
			else if (path.equals("/latest") && !accounts.isEmpty())
				reply = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/page/" + (accounts.size() - 1);
			else if (path.matches("/page/\\d{1,9}") && Integer.parseInt(path.substring(6)) < accounts.size())
			{
				Map<String, String> account = accounts.get(Integer.parseInt(path.substring(6)));
				type = "text/html; charset=UTF-8";
				reply = "<html><body><h1>" + escape(account.get("screenName")) + "</h1><p>" + escape(account.get("country")) + "</p></body></html>";
			}
			else
			{
				code = 404;
				reply = "not found";
			}
		}
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private int answer(String request, Map<String, String> form)
	{
		String email = form.getOrDefault("email", "");
		String password = form.getOrDefault("password", "");
		Map<String, String> account = find(email);
		switch (request)
		{
			case "register":
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || !email.equals(form.get("email2")))
					return 4;
				if (account != null)
					return 3;
				if (!password.matches("(?=.*[A-Za-z])(?=.*[^A-Za-z]).{8,}"))
					return 6;
				accounts.add(form);
				return 1;
			case "login":
				if (account == null)
					return 4;
				return account.get("password").equals(password) ? 1 : 5;
			default:
				if (account == null)
					return 24;
				System.out.println("Password recovery mail for " + email + " (not sent: stand-in)");
				return 23;
		}
	}

	private Map<String, String> find(String email)
	{
		for (Map<String, String> account : accounts)
			if (account.get("email").equalsIgnoreCase(email))
				return account;
		return null;
	}

	private static Map<String, String> readForm(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0)
			bytes.write(buffer, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static String escape(String text)
	{
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
