/*
 * Answers each connection on a loopback port with one HTTP 200 reply. The first p parameter of the
 * request line picks the body: config JSON for data, activity counts for actrelated, a list for
 * sdkonline, and an HTML page for anything else.
 */
package com.solmelor.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the activity server (StartUrl, act_push/act_num, index, sdkonline, initdata): plain
 * answers on 127.0.0.1, chosen by the request's "p" parameter. A bare socket server, because the
 * SDK sends its newapi={"..."} JSON unencoded in the query, which com.sun.net.httpserver rejects.
 */
public class ActivityServer {
	public static final int ACT_NUM = 3;
	private final ServerSocket socket;
	/** The server's root, for LanveriaData.setUrl. */
	public final String url;

	public ActivityServer() throws Exception {
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		url = "http://127.0.0.1:" + socket.getLocalPort();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						answer(client);
					} catch (Exception e) {
						// closed, or a client gone
					}
				}
			}
		}, "ActivityServer");
		thread.setDaemon(true);
		thread.start();
	}

	/** For StaticParameter.StartUrl. */
	public String startUrl() {
		return url + "/apps/interface.php?m=apps&p=data";
	}

	public void stop() throws Exception {
		socket.close();
	}

	private void answer(Socket client) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		while (!in.readLine().isEmpty()) {
			// headers
		}
		Matcher p = Pattern.compile("[?&]p=([a-z]*)").matcher(request);
		String page = p.find() ? p.group(1) : "";
		String body;
		if (page.equals("data")) {
			body = "{\"act_push\":\"" + url + "/?m=activities&p=actrelated\",\"index_url\":\"" + url
					+ "/?m=activities&p=index\",\"sendphp_url\":\"" + url + "/?m=data&p=initdata\",\"second_url\":\""
					+ startUrl() + "\"}";
		} else if (page.equals("actrelated")) {
			body = "{\"act_num\":" + ACT_NUM + ",\"act_push\":{\"url\":\"" + url + "/?m=activities&p=related\",\"act_image\":\""
					+ url + "/act.png\"},\"act_cmpush\":{\"act_id\":\"7\",\"act_image\":\"" + url + "/cm.png\"}}";
		} else if (page.equals("sdkonline")) {
			body = "{\"actList\":[{\"id\":\"1\",\"tpl\":\"news_tpl\"},{\"id\":\"2\",\"tpl\":\"oldtpl\"}]}";
		} else {
			body = "<html><body>activity page</body></html>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}
}
