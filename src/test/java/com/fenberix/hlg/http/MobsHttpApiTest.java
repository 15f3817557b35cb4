/*
 * Sends each of the six kinds of report through MobsHttpApi, plus a win notice for an ad parsed
 * from a reply, against a local AdServer. The test then checks what the server received. The
 * requests go out asynchronously, so the test polls until every one has arrived. It sorts the
 * reports before comparing them, because their arrival order is not fixed.
 */
package com.fenberix.hlg.http;

import static com.fenberix.hlg.api.FenberixMobTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fenberix.hlg.protocols.bd.AdInfo;
import com.fenberix.hlg.utils.ResponseParser;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;

/** What the ad views report reaches the ad server. */
@RunWith(RobolectricTestRunner.class)
public class MobsHttpApiTest {
	private final AdServer server = new AdServer();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Gives the shared loopj client a pool that holds on to each request, so no reply handler
		// is collected before the looper delivers it.
		KeepLoopjReplies.install();
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void everyReportReachesTheServerWithItsActionAndTheWinNoticeIsFetched() throws Exception {
		// The win notice URL must be served, or the hit count that the wait depends on would never
		// reach one.
		server.serveFile("/win/7", new byte[] { 1 });
		MobsHttpApi.reportShow(app, "m1", "r1", 1);
		MobsHttpApi.reportClick(app, "m2", "r2", 2);
		MobsHttpApi.reportDownload(app, "m3", "r3", 3);
		MobsHttpApi.reportInstall(app, "m4", "r4", 4);
		MobsHttpApi.reportUninstall(app, "m5", "r5", 5);
		MobsHttpApi.reportShow2(app, "m6", "r6", 6);
		// The ad's winNoticeUrl points back at the local server, so showWinNotice's fetch can be
		// counted there.
		AdInfo ad = ResponseParser.parse(app, "{resultCode:0,adData:{adId:'a',adInfo:{adType:1,winNoticeUrl:'"
				+ AdServer.url("/win/7") + "'}}}").getAdData().getAdInfo();
		MobsHttpApi.showWinNotice(app, ad);
		// The wait ends only when all six reports and the one win-notice hit have arrived;
		// otherwise the later assertions would race the requests.
		await(() -> server.received("/report").size() == 6 && server.hits("/win/7") == 1);

		List<String> reports = new ArrayList<>();
		for (JsonObject report : server.received("/report")) {
			// Each report is flattened to "ACTION mobsId requestId retries", for example "SHOW m1
			// r1 1", so that one list comparison covers every field.
			reports.add(report.get("action").getAsString() + " " + report.get("mobsId").getAsString() + " "
					+ report.get("requestId").getAsString() + " " + report.get("retries").getAsInt());
		}
		// Sorting removes the dependence on arrival order; the expected list is written already
		// sorted.
		reports.sort(null);
		assertEquals(List.of("CLICK m2 r2 2", "DOWNLOAD m3 r3 3", "INSTALL m4 r4 4", "SHOW m1 r1 1",
				"SHOW2 m6 r6 6", "UNINSTALL m5 r5 5"), reports);
	}
}
