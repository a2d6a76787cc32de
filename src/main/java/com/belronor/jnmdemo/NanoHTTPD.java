package com.belronor.jnmdemo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * Replacement for the single-file HTTP server the app carried in its own package. This class keeps
 * only what wifi_server uses of it (the (port, wwwroot) constructor that starts serving, serve(...)
 * with Properties, serveFile, stop and Response) and hands the HTTP work on to the served
 * org.nanohttpd:nanohttpd:2.3.1 (fi.iki.elonen.NanoHTTPD).
 */
public class NanoHTTPD {

	private final File myRootDir;
	private final fi.iki.elonen.NanoHTTPD server;

	/**
	 * Starts serving on the port at once; throws IOException when the port cannot be bound.
	 */
	public NanoHTTPD(int port, File wwwroot) throws IOException {
		this.myRootDir = wwwroot;
		this.server = new fi.iki.elonen.NanoHTTPD(port) {
			@Override
			public fi.iki.elonen.NanoHTTPD.Response serve(IHTTPSession session) {
				return answer(session);
			}
		};
		this.server.start();
	}

	/**
	 * Answers one request. Without an override it serves files from wwwroot.
	 */
	public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
		return serveFile(uri, header, myRootDir, true);
	}

	/**
	 * Serves the file at uri under homeDir. A directory gives a list of its entries when
	 * allowDirectoryListing is true, and is refused otherwise.
	 */
	public Response serveFile(String uri, Properties header, File homeDir, boolean allowDirectoryListing) {
		if (homeDir == null || !homeDir.isDirectory()) {
			return text(Status.NOT_FOUND, "Not found: no such folder to serve from.");
		}
		File f = new File(homeDir, uri);
		try {
			// nothing outside homeDir is served
			String root = homeDir.getCanonicalPath();
			String path = f.getCanonicalPath();
			if (!path.equals(root) && !path.startsWith(root + File.separator)) {
				return text(Status.FORBIDDEN, "Forbidden: outside the served folder.");
			}
			if (!f.exists()) {
				return text(Status.NOT_FOUND, "Not found: " + uri);
			}
			if (f.isDirectory()) {
				if (!allowDirectoryListing) {
					return text(Status.FORBIDDEN, "Forbidden: folders are not listed.");
				}
				StringBuilder page = new StringBuilder("<html><body>");
				String[] names = f.list();
				if (names != null) {
					String base = uri.endsWith("/") ? uri : uri + "/";
					for (String name : names) {
						page.append("<a href=\"").append(base).append(name).append("\">").append(name).append("</a><br/>");
					}
				}
				page.append("</body></html>");
				return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(Status.OK, fi.iki.elonen.NanoHTTPD.MIME_HTML, page.toString()));
			}
			return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(Status.OK,
					fi.iki.elonen.NanoHTTPD.getMimeTypeForFile(f.getName()), new FileInputStream(f), f.length()));
		} catch (IOException e) {
			return text(Status.INTERNAL_ERROR, "Cannot read " + uri);
		}
	}

	public void stop() {
		server.stop();
	}

	// Hands one request of the served server to serve(...) in the old form: the method's name and
	// the headers, parameters and uploaded files (POST/PUT) as Properties.
	private fi.iki.elonen.NanoHTTPD.Response answer(IHTTPSession session) {
		Map<String, String> files = new HashMap<String, String>();
		try {
			if (Method.POST.equals(session.getMethod()) || Method.PUT.equals(session.getMethod())) {
				session.parseBody(files);
			}
		} catch (Exception e) {
			return text(Status.BAD_REQUEST, "Bad request").served;
		}
		Response r = serve(session.getUri(), session.getMethod().name(),
				toProperties(session.getHeaders()), toProperties(session.getParms()), toProperties(files));
		return r == null ? null : r.served;
	}

	private static Response text(Status status, String msg) {
		return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(status, fi.iki.elonen.NanoHTTPD.MIME_PLAINTEXT, msg));
	}

	private static Properties toProperties(Map<String, String> map) {
		Properties p = new Properties();
		p.putAll(map);
		return p;
	}

	/**
	 * One HTTP answer: holds the served library's response.
	 */
	public static class Response {

		final fi.iki.elonen.NanoHTTPD.Response served;

		Response(fi.iki.elonen.NanoHTTPD.Response served) {
			this.served = served;
		}
	}
}
