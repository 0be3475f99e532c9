/*
 * Checks that UrlPingTask requests its url: a loopback HTTP server counts down a latch when /ping
 * is hit, and the test waits up to ten seconds for that.
 */
package unnamed;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UrlPingTaskTest {
	@Test
	public void opensTheAddressItIsGiven() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress() below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final CountDownLatch hit = new CountDownLatch(1);
		server.createContext("/ping", exchange -> {
			// A length of -1 sends no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			hit.countDown();
		});
		server.start();
		try {
			UrlPingTask task = new UrlPingTask();
			task.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
			task.execute();
			assertTrue(hit.await(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
}
