/*
 * Starts a score server as a separate Java process on a free port and points the JVM's HTTP proxy
 * at it, so the game's high-score requests reach that server. The tests upload and download
 * through the high-score menu, then check the error path with a closed port and the cancel path
 * with a socket that never answers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Global high scores through the stand-in score server (stubs/ScoreServer.java) as the HTTP proxy. */
public class GlobalScoresTest {

	private static Process server;
	private static String serverPort;

	@BeforeClass
	public static void startServerAndGame() throws Exception {
		// Port 0 picks a free port, closed again so the server can bind it.
		ServerSocket free = new ServerSocket(0);
		serverPort = String.valueOf(free.getLocalPort());
		free.close();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", serverPort)
				.redirectErrorStream(true).start();
		// Blocks until the server prints its first line, so no request is sent before it listens.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(); // listening
		System.setProperty("http.proxyHost", "127.0.0.1");
		Emulator.start();
		Emulator.openMenu();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Before
	public void highScoreMenu() throws Exception {
		// Set before each test because the error test points the proxy at other ports.
		System.setProperty("http.proxyPort", serverPort);
		Emulator.mainMenu();
		Emulator.select(3);
	}

	@Test
	public void uploadShowsThePositionThenDownloadShowsTheTable() throws Exception {
		MenuScreen.hs.setHighScore(800, "ann b");
		Emulator.select(4);
		// The upload answers while the test goes on, so the result title is polled for.
		assertTrue(Emulator.waitForTitle(MenuScreen.str[34]));
		// The one score uploaded takes position 1 in the global table.
		assertEquals(MenuScreen.str[39] + " 1\n", Emulator.text());
		Emulator.press(Emulator.FIRE);
		Emulator.select(4);
		assertEquals(MenuScreen.str[36] + " ", Emulator.text().replace('\n', ' ')); // already uploaded
		Emulator.press(Emulator.FIRE);
		Emulator.select(2);
		assertTrue(Emulator.waitForTitle(MenuScreen.str[34]));
		assertTrue(Emulator.text(), Emulator.text().startsWith("ann b\n800\n"));
	}

	@Test
	public void noServerShowsTheErrorAndBackCancelsTheWait() throws Exception {
		// A port found free and closed again refuses the connection.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		silent.close(); // nothing listens there now
		Emulator.select(2);
		assertTrue(Emulator.waitForTitle(""));
		for (int i = 0; i < 50 && !Emulator.text().startsWith(MenuScreen.str[38]); i++) {
			Thread.sleep(100);
		}
		assertTrue(Emulator.text().replace('\n', ' ').startsWith(MenuScreen.str[38] + " java.net.ConnectException"));

		Emulator.press(Emulator.FIRE);
		// Accepts the request but never answers, so the game stays on the please-wait screen until
		// Back.
		silent = new ServerSocket(0); // takes the request and never answers
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		MenuScreen.debug = "";
		Emulator.select(2);
		assertEquals(MenuScreen.str[37] + "\n", Emulator.text());
		Socket request = silent.accept();
		Emulator.press(Emulator.FIRE); // back from "please wait"
		request.close();
		silent.close();
		for (int i = 0; i < 50 && MenuScreen.debug.indexOf("http exception") < 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(MenuScreen.debug.indexOf("http exception") >= 0);
		assertEquals(MenuScreen.str[3], Emulator.screen().title); // no error screen
	}
}
