/*
 * Checks the HTTP helper RestHandler and the JSON parser JsonUtil against the harness server's
 * answers. Requests to the example hosts reach that server, and its recorded paths are checked.
 * The parser tests feed real answers, whole or with a field removed, and check how far parsing
 * gets. Small loopback HttpServer instances answer with an empty body or refuse the connection, to
 * cover those cases.
 */
package com.ixbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RestAndParsingTest extends AppHarness {

	private static final String APP = "http://www.music-app.example/api/Data/";

	private final RestHandler rh = new RestHandler();
	private final JsonUtil ju = new JsonUtil();

	/**
	 * Fetches a url with the application context and two fixed strings. It returns the body, null
	 * after an error status, or "" for an empty 200 answer.
	 */
	private String get(String url) {
		return rh.MakeHttpCallURLConnection(url, app(), "Test", "label");
	}

	private List<String> titles(List<Song> songs) {
		List<String> titles = new ArrayList<String>();
		for (Song s : songs) {
			titles.add(s.getCustomTitle());
		}
		return titles;
	}

	@Test
	public void parsersReadTheServersAnswers() throws Exception {
		// The init answer holds the user's playlists, the default collection, the artists, the
		// daily message and the default tracks.
		String initJson = get(APP + "GetInitialAppData/1");
		InitData init = ju.ParseInitData(initJson);
		assertEquals(2, init.getPlaylistForUser().size());
		assertEquals(10, init.getDefaultCollection().getCollectionId());
		assertEquals(4, init.getArtistList().size());
		assertTrue(init.getDailyappmessage().getMessageContent().contains("Welcome"));
		Song fourth = init.getDefaultPlaylistTracks().get(3);
		assertEquals("Forest Echo", fourth.getArtistName());
		assertTrue(fourth.getImageUrl().endsWith("/covers/sunrise.png"));

		// The track parsers take the parsed init data together with the JSON.
		List<Song> playlist = ju.GetTrackListFromJson(get(APP + "GetPlaylist/11"), init);
		assertEquals(Arrays.asList("Moonlit Road", "Late Train", "River Stones"), titles(playlist));
		List<Song> artist = ju.GetArtistTrackListFromJson(get("http://www.music-service.example/api/Data/GetArtistTrackList/1"), init);
		assertEquals(Arrays.asList("First Light", "Dawn Chorus", "Coffee Steam"), titles(artist));
		assertEquals(11, artist.get(0).getAlbumId());
		// GetCollectionListFromJson takes a bare JSON array, here cut from the init answer's
		// PlaylistsForUser.
		String collections = new JSONObject(initJson).getJSONArray("PlaylistsForUser").toString();
		assertEquals(2, ju.GetCollectionListFromJson(collections).size());
	}

	@Test
	public void badJsonReturnsWhatWasParsedBeforeIt() throws Exception {
		InitData init = ju.ParseInitData(get(APP + "GetInitialAppData/1"));
		JSONArray tracks = new JSONArray(get(APP + "GetPlaylist/10"));
		// Without Title the second track fails to parse, and only the first one comes back; text
		// that is not JSON gives an empty list, not null.
		tracks.getJSONObject(1).remove("Title");
		assertEquals(1, ju.GetTrackListFromJson(tracks.toString(), init).size());
		assertEquals(0, ju.GetArtistTrackListFromJson("not json", init).size());

		JSONArray collections = new JSONObject(get(APP + "GetInitialAppData/1")).getJSONArray("PlaylistsForUser");
		// Collections stop the same way: removing TrackCount from the second one leaves one.
		collections.getJSONObject(1).remove("TrackCount");
		assertEquals(1, ju.GetCollectionListFromJson(collections.toString()).size());

		JSONObject initJson = new JSONObject(get(APP + "GetInitialAppData/1"));
		// The init data without PlaylistsForUser still parses its other parts, and that part is
		// null.
		initJson.remove("PlaylistsForUser");
		InitData partial = ju.ParseInitData(initJson.toString());
		assertEquals(4, partial.getDefaultPlaylistTracks().size());
		assertNull(partial.getPlaylistForUser());
	}

	@Test
	public void initDataKeepsOwnImagesAndOnlyAPlayableDefault() throws Exception {
		JSONObject initJson = new JSONObject(get(APP + "GetInitialAppData/1"));
		// A track with its own ImageUrl keeps it, while the next track still gets its cover url.
		initJson.getJSONArray("DefaultPlaylistTracks").getJSONObject(0).put("ImageUrl", "http://img.example/own.png");
		initJson.getJSONObject("DefaultPlay").put("ItemId", 12);
		InitData init = ju.ParseInitData(initJson.toString());

		assertEquals("http://img.example/own.png", init.getDefaultPlaylistTracks().get(0).getImageUrl());
		assertTrue(init.getDefaultPlaylistTracks().get(1).getImageUrl().endsWith("/covers/night.png"));
		// Playlist 12 is inactive, so it is not the default collection.
		assertNull(init.getDefaultCollection());
	}

	/** A server on this machine that answers every call with status 200 and no body. */
	private HttpServer emptyServer() throws Exception {
		// Port 0 binds a free loopback port; length -1 sends headers with no body.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		return empty;
	}

	private String root(HttpServer s) {
		return "http://" + s.getAddress().getAddress().getHostAddress() + ":" + s.getAddress().getPort();
	}

	@Test
	public void anErrorStatusOrAnEmptyAnswerIsRetriedOnceWithoutCache() throws Exception {
		// An error status gives null, and the server records the same path twice, once for the
		// first call and once for the retry.
		assertNull(get(APP + "GetNothing/1"));
		assertEquals(Arrays.asList("/api/Data/GetNothing/1", "/api/Data/GetNothing/1"), server.requests);

		HttpServer empty = emptyServer();
		assertEquals("", get(root(empty) + "/api/Data/GetPlaylist/11"));
		empty.stop(0);
	}

	@Test
	public void serviceCallsGetAndPostWithParameters() throws Exception {
		List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("DeviceId", "test"));
		String url = server.root() + "/api/Data/GetPlaylist/11";
		// GET and POST with the same DeviceId parameter both return the three-track array.
		assertEquals(3, new JSONArray(rh.makeServiceCall(url, RestHandler.GET, params)).length());
		assertEquals(3, new JSONArray(rh.makeServiceCall(url, RestHandler.POST, params)).length());
		// A call that fails answers nothing, not the answer of an earlier call.
		HttpServer gone = emptyServer();
		// The server is stopped before the call, so the connection fails; a new RestHandler is
		// used for it.
		gone.stop(0);
		assertNull(new RestHandler().makeServiceCall(root(gone) + "/api/Data/GetPlaylist/11", RestHandler.GET));
		// The cover is decoded into a Bitmap whose width, 120, shows the image was read.
		assertEquals(120, rh.GetBitMapFromUrl(server.root() + "/covers/forest.png").getWidth());
	}
}
