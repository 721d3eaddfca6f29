/*
 * Exercises the path from fitness-service tokens to uploaded workouts, using HttpUtil2 for the
 * requests and AppsOauthClient for the stored tokens, against services started before and stopped
 * after each test. saveRun stores a run through the AppsRunner singleton, and SummaryDao then
 * lists it as not yet shared, together with the token that was stored when it was saved. Each test
 * begins with an empty summary table, so the counted list sizes only see that test's runs. Several
 * tests scan Robolectric's captured log to check that no token value was written there. Because
 * doRefreshToken finishes after it returns, the tests poll or sleep before reading the stored
 * tokens.
 */
package com.landatia.shell.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import apps.database.SummaryDao;
import apps.utility.HttpUtil2;

import com.landatia.sdk.ble.base.WorkOutData;

import standin.FitnessServices;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/**
	 * The test application must be AppsApplication, since the tests call its doRefreshToken and
	 * onCreate.
	 */
	private final AppsApplication app = (AppsApplication) RuntimeEnvironment.getApplication();
	private final FitnessServices services = new FitnessServices();
	private final HttpUtil2 http = HttpUtil2.getInstance();
	private final AppsOauthClient oauth = AppsOauthClient.getInstance(app);

	@Before
	public void start() throws Exception {
		services.start();
		// Clearing the table here keeps the list sizes of 1 and 0 asserted below independent of
		// earlier tests.
		SummaryDao.getDao().clear(app);
	}

	@After
	public void stop() {
		services.stop();
	}

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	/** A run of ten minutes, saved as the app saves it. */
	private void saveRun() {
		AppsRunner runner = AppsRunner.getInstance(app);
		runner.startRun(0);
		WorkOutData data = new WorkOutData();
		// This 600 reappears as elapsed_time_total in the uploaded workout body that the second
		// test checks.
		data.setWorkoutTime(600);
		data.setMPH(100);
		data.setMiles(167);
		data.setTotalCalories(90);
		runner.addWorkOutData(data);
		// The saved summary records the tokens stored at this moment; later refreshes do not
		// change them.
		runner.saveSession(app, new Date());
		// Clearing the singleton leaves no running session behind for the next test.
		runner.clear();
	}

	/**
	 * Polls every 10 ms, up to 300 times (about 3 s), until the stored access token differs from
	 * old. On timeout it returns quietly and leaves the failure to the assertions that follow.
	 */
	private void waitForToken(String old) throws Exception {
		for (int i = 0; i < 300 && old.equals(oauth.getMapMyFitnessAccessToken()); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void tokensForACodeAndTheirRefreshForBothServices() throws Exception {
		// A code exchange returns JSON holding both an access token and a refresh token.
		// Refreshing with that refresh token yields a new access token with the service's prefix.
		JSONObject mmf = json(http.getMapMyFitnessAccessToken("mmf-client", "secret", "code-1"));
		JSONObject refreshed = json(http.refreshMapMyFitnessAccessToken("mmf-client", "secret", mmf.getString("refresh_token")));
		assertTrue(refreshed.getString("access_token").startsWith("mmf-access-"));
		// a refresh token works once
		assertEquals("", http.refreshMapMyFitnessAccessToken("mmf-client", "secret", mmf.getString("refresh_token")));

		// The second service also takes a redirect URI when exchanging a code, and a user id when
		// refreshing. Its refresh keeps the same user id.
		JSONObject mfp = json(http.getMyFitnessPalAccessToken("mfp-client", "secret", "code-2", "app://done"));
		refreshed = json(http.refreshMyFitnessPalAccessToken("mfp-client", "secret", mfp.getString("refresh_token"), mfp.getString("user_id")));
		assertEquals(mfp.getString("user_id"), refreshed.getString("user_id"));
		// Unlike the first service, which answers an invalid refresh with an empty string, this
		// one returns JSON with an error field.
		assertEquals("invalid_grant", json(http.refreshMyFitnessPalAccessToken("mfp-client", "secret", "unknown", "u")).getString("error"));
		assertNotLogged(mmf.getString("refresh_token"));
		assertNotLogged(refreshed.getString("access_token"));
	}

	/**
	 * Checks every captured log entry, using the offending entry itself as the failure message.
	 */
	private static void assertNotLogged(String secret) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(secret));
		}
	}

	@Test
	public void aSavedRunIsUploadedWithTheMappedTokenAndFlaggedShared() throws Exception {
		JSONObject token = json(http.getMapMyFitnessAccessToken("mmf-client", "secret", "code-1"));
		// Stores the tokens before saving, so the run picks up this access token.
		oauth.saveMapMyFitnessTokens(token.getString("access_token"), token.getString("refresh_token"));
		saveRun();
		// the app's start refreshes the tokens: the run's token is no longer the service's
		app.doRefreshToken(app);
		waitForToken(token.getString("access_token"));

		List<Map<String, Object>> toShare = SummaryDao.getDao().getAllMMFOfflineSummaryList(app);
		assertEquals(1, toShare.size());
		Map<String, Object> run = toShare.get(0);
		// The run still holds the token from when it was saved, even though the refresh has
		// replaced the stored one.
		assertEquals(token.getString("access_token"), run.get("mmfToken"));
		JSONObject answer = json(http.submitMapMyFitnessWorkout(app, "mmf-client", "secret", (String) run.get("mmfToken"), 0, run));
		// Marking the run shared takes it off the offline list, as the size check below confirms.
		SummaryDao.getDao().setShareSuccessMMF(app, (Integer) run.get("id"));
		// The service numbers uploaded workouts from 1.
		assertEquals(1, answer.getInt("id"));
		assertTrue(services.workouts.get("mmf").get(0).contains("\"elapsed_time_total\": 600"));
		assertEquals(0, SummaryDao.getDao().getAllMMFOfflineSummaryList(app).size());
		assertNotLogged(token.getString("access_token"));
	}

	@Test
	public void anUploadTheServiceRefusesStaysListed() throws Exception {
		// An access token the service never issued, with an empty refresh token, so the upload is
		// refused.
		oauth.saveMyFitnessPalTokens("mfp-never-issued", "", "user-9");
		saveRun();
		Map<String, Object> run = SummaryDao.getDao().getAllMFPOfflineSummaryList(app).get(0);
		JSONObject answer = json(http.submitMyFitnessPalWorkout(app, "mfp-client", "secret", (String) run.get("mfpToken"), 0, 0,
				(String) run.get("mfpUserId"), run));
		assertEquals("invalid_token", answer.getString("error"));
		// A refused upload is never marked shared, so the run stays listed for a later try.
		assertEquals(1, SummaryDao.getDao().getAllMFPOfflineSummaryList(app).size());
	}

	@Test
	public void noStoredRefreshTokenRefreshesNothing() throws Exception {
		app.doRefreshToken(app);
		// The sleep gives any refresh started in the background time to finish before the stored
		// tokens are read.
		Thread.sleep(300);
		assertEquals("", oauth.getMapMyFitnessAccessToken());
		assertEquals("", oauth.getMyFitnessPalAccessToken());
		// No workout list exists for the service, so nothing was uploaded.
		assertEquals(null, services.workouts.get("mmf"));
	}
}
