/*
 * Stand-in for the wallpaper server, which can't be had here. It is not part of the app: it serves,
 * over HTTP on this machine, a placeholder JPEG for every file the app asks for, at the URLs
 * MyDatas builds: /thumbs/<fileName>.jpg (160x120) and /wallpapers/<fileName>.jpg (480x800), each
 * one solid colour taken from the file name, so records differ from one another.
 */
package wpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WallpaperServer {
	static final Pattern PATH = Pattern.compile("/(thumbs|wallpapers)/([^/]+)\\.jpg");

	/**
	 * Listens on 127.0.0.1 at the port, or at a free one for port 0.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", WallpaperServer::serve);
		server.start();
		return server;
	}

	static void serve(HttpExchange exchange) throws IOException {
		Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
		if (!m.matches()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		boolean thumb = m.group(1).equals("thumbs");
		BufferedImage image = new BufferedImage(thumb ? 160 : 480, thumb ? 120 : 800, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor(((m.group(2).hashCode() * 0x9E3779B1) >>> 16) / 65536f, 0.6f, 0.85f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, jpeg.size());
		OutputStream body = exchange.getResponseBody();
		body.write(jpeg.toByteArray());
		body.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("Wallpaper server stand-in on http://127.0.0.1:" + port);
	}
}
