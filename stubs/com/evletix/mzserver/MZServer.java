// Stand-in for the MZ login server, started by a test on a loopback port: /login answers the token's
// user as {"userdata":{"uid":"<app.sdkid>_<user id>"}}; any other GET serves a file from the folder.
package com.evletix.mzserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;

public class MZServer implements HttpHandler {
	private final File folder;
	public final HttpServer server;

	public MZServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int code = 200;
		try {
			if ("/login".equals(exchange.getRequestURI().getPath())) {
				JSONObject token = new JSONObject(new String(Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes()), "UTF-8"));
				String userId = String.valueOf(token.getJSONObject("sdk").getString("sessionId").hashCode() & 0x7fffffff);
				String uid = token.getJSONObject("app").getInt("sdkid") + "_" + userId;
				body = new JSONObject().put("userdata", new JSONObject().put("uid", uid)).toString().getBytes("UTF-8");
			} else {
				body = Files.readAllBytes(new File(folder, exchange.getRequestURI().getPath()).toPath());
			}
		} catch (Exception e) {
			code = 404;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
