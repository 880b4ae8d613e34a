/*
 * Stand-in for the music server (www.music-app.example and www.music-service.example), which can't
 * be reached here. A small HTTP server on this machine's loopback address that answers the app's
 * three calls from the catalogue data file beside it (catalogue.json), computing each answer:
 *   /api/Data/GetInitialAppData/{UserId}   the user's playlists with their track counts, the
 *                                          default playlist's tracks, the artists, the pictures,
 *                                          today's active daily message or else the default one
 *   /api/Data/GetPlaylist/{CollectionId}   the playlist's tracks
 *   /api/Data/GetArtistTrackList/{ArtistId} the artist's tracks
 * Unknown ids answer an empty array, unknown paths 404. It also serves the catalogue's placeholder
 * covers (covers/) and stands in for the media host: the picture paths and the ServerRoot it sends
 * are its own address. The app reaches it unchanged through the JVM's proxy properties (useAsProxy).
 */
package musicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicServer {

	private static final File FOLDER = new File("stubs/server");
	private static final Pattern API = Pattern.compile("/api/Data/(GetInitialAppData|GetPlaylist|GetArtistTrackList)/(\\d+)");

	private final HttpServer server;
	private final JSONObject catalogue;
	/** The path of every request, in the order they came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private volatile CountDownLatch held = new CountDownLatch(0);

	public MusicServer() throws IOException, JSONException {
		catalogue = new JSONObject(new String(Files.readAllBytes(new File(FOLDER, "catalogue.json").toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String root() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	/** Points the JVM's HTTP proxy at this server, so that the app's own addresses reach it. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	/**
	 * Holds every answer until releaseAnswers(): on a phone the network answers long after the
	 * app's local service is bound, which a slow first start under Robolectric can turn around.
	 */
	public void holdAnswers() {
		held = new CountDownLatch(1);
	}

	public void releaseAnswers() {
		held.countDown();
	}

	public void stop() {
		releaseAnswers();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		try {
			held.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		try {
			Matcher m = API.matcher(path);
			if (m.matches()) {
				long id = Long.parseLong(m.group(2));
				switch (m.group(1)) {
					case "GetInitialAppData": body = initialAppData(id).toString().getBytes(StandardCharsets.UTF_8); break;
					case "GetPlaylist": body = playlistTracks(id).toString().getBytes(StandardCharsets.UTF_8); break;
					default: body = artistTracks(id).toString().getBytes(StandardCharsets.UTF_8); break;
				}
			} else if (path.matches("/covers/[a-z]+\\.png") && new File(FOLDER, path).isFile()) {
				body = Files.readAllBytes(new File(FOLDER, path).toPath());
				type = "image/png";
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private JSONObject initialAppData(long userId) throws JSONException {
		JSONObject init = new JSONObject();
		init.put("DailyAppMessage", todaysMessage());
		JSONObject defaultPlay = catalogue.getJSONObject("defaultPlay");
		init.put("DefaultPlay", defaultPlay);

		JSONArray artists = new JSONArray();
		for (JSONObject a : list("artists")) {
			JSONObject artist = new JSONObject(a.toString());
			artist.put("TrackCount", artistTracks(a.getLong("ArtistId")).length());
			artists.put(artist);
		}
		init.put("ArtistList", artists);

		JSONArray pictures = new JSONArray();
		for (JSONObject p : list("pictures")) {
			JSONObject picture = new JSONObject(p.toString());
			String address = root() + picture.remove("Path");
			picture.put("PathBig", address).put("PathMedium", address).put("PathSmall", address);
			pictures.put(picture);
		}
		init.put("DefaultAppImages", pictures);
		init.put("DefaultPlaylistTracks", playlistTracks(defaultPlay.getLong("ItemId")));

		JSONArray playlists = new JSONArray();
		for (JSONObject p : list("playlists")) {
			if (p.getLong("OwnerId") == userId) {
				JSONObject playlist = new JSONObject(p.toString());
				playlist.put("TrackCount", ((JSONArray) playlist.remove("Tracks")).length());
				playlists.put(playlist);
			}
		}
		init.put("PlaylistsForUser", playlists);
		return init;
	}

	/** Today's active message, else the default one, else JSON null. */
	private Object todaysMessage() throws JSONException {
		String today = LocalDate.now().toString();
		Object fallback = JSONObject.NULL;
		for (JSONObject m : list("messages")) {
			if (m.getBoolean("IsActive") && m.getString("StartDate").compareTo(today) <= 0 && m.getString("EndDate").compareTo(today) >= 0) {
				return m;
			}
			if (m.getBoolean("IsDefault")) {
				fallback = m;
			}
		}
		return fallback;
	}

	private JSONArray playlistTracks(long collectionId) throws JSONException {
		JSONArray tracks = new JSONArray();
		for (JSONObject p : list("playlists")) {
			if (p.getLong("CollectionId") == collectionId) {
				JSONArray ids = p.getJSONArray("Tracks");
				for (int i = 0; i < ids.length(); i++) {
					for (JSONObject t : list("tracks")) {
						if (t.getLong("TrackId") == ids.getLong(i)) {
							tracks.put(track(t).put("CollectionId", collectionId));
						}
					}
				}
			}
		}
		return tracks;
	}

	private JSONArray artistTracks(long artistId) throws JSONException {
		JSONArray tracks = new JSONArray();
		for (JSONObject t : list("tracks")) {
			if (t.getLong("ArtistId") == artistId) {
				tracks.put(track(t));
			}
		}
		return tracks;
	}

	private JSONObject track(JSONObject t) throws JSONException {
		return new JSONObject(t.toString()).put("ServerRoot", root() + "/media");
	}

	private List<JSONObject> list(String name) throws JSONException {
		JSONArray array = catalogue.getJSONArray(name);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}
}
