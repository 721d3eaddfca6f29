/*
 * Checks the image loader's three sources in turn. A local HTTP server answers the first load, the
 * loader's memory answers a repeat call, and the cached file serves a new loader once the server
 * is down. A request counter on the server shows the network is hit once.
 */
package apps.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class AppsImageLoaderTest {

	/** A 1 x 1 PNG. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/**
	 * One-element arrays let the callback lambda store the image and its thread for the test to
	 * read.
	 */
	private final Object[] loaded = new Object[1];
	private final Thread[] calledOn = new Thread[1];
	private final AppsImageLoader.ImageCallback callback = (image, url) -> {
		loaded[0] = image;
		calledOn[0] = Thread.currentThread();
	};

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each round so
	 * a callback posted there can run. It stops as soon as an image is stored.
	 */
	private void waitForCallback() throws Exception {
		for (int i = 0; i < 500 && loaded[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void loadsFromTheNetworkThenFromMemoryAndDisk() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back when building the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, PNG.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(PNG);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/logo.png";
		File cached = new File(AppsImageFactory.getInstance().getStoragePath(context, context.getPackageName() + "/cachedImages"),
				AppsImageLoader.getImageURLName(url));
		// Removing any earlier cached file forces the first load onto the network.
		cached.delete();
		try {
			AppsImageLoader loader = new AppsImageLoader();
			loader.loadBitmap(context, url, "logo", callback);
			waitForCallback();
			assertTrue(loaded[0] instanceof Bitmap);
			// The callback ran on the test's own thread, which is the main looper's thread.
			assertSame(Thread.currentThread(), calledOn[0]);
			// a second call is answered from memory
			assertSame(loaded[0], loader.loadBitmap(context, url, "logo", callback));
			assertTrue(cached.exists());
		} finally {
			server.stop(0);
		}
		// without the server, a new loader reads the cached file
		loaded[0] = null;
		// The image was cleared just above so the wait below cannot end on the earlier one.
		new AppsImageLoader().loadBitmap(context, url, "logo", callback);
		waitForCallback();
		assertNotNull(loaded[0]);
		// The second load came from memory and the third from disk.
		assertEquals(1, requests.get());
	}
}
