/*
 * Tests a round-mixing server and its client over localhost sockets. One daemon server thread is
 * started for the whole class. The first test sends group names directly and checks the replies
 * against the partARounds and partASolutions files. The second test captures standard output while
 * the client runs for groupB.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class GenMixTest {

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("mixserver.host", "localhost");
		Thread server = new Thread(new GenMixServer(GenMixClient.SERVER_PORT));
		// Daemon, so the JVM can exit after the tests without stopping the server.
		server.setDaemon(true);
		server.start();
	}

	private static String ask(String groupName) throws Exception {
		try (Socket socket = new Socket("localhost", GenMixClient.SERVER_PORT)) {
			// The newline ends the group name; readAllBytes then reads until the server closes the
			// connection.
			socket.getOutputStream().write((groupName + "\n").getBytes());
			return new String(socket.getInputStream().readAllBytes());
		}
	}

	@Test
	public void serverSendsGroupRoundsAndRejectsBadNames() throws Exception {
		String rounds = ask("groupA");
		assertEquals(Files.readString(Path.of("partARounds", "groupA")), rounds);
		List<String> friends = Arrays.asList(Files.readString(
				Path.of("partASolutions", "groupA")).trim().split(" "));
		for (String round : rounds.split("\n")) {
			String[] sendersAndReceivers = round.split(" -> ");
			// Only rounds whose senders start with alice are checked: at least one receiver must
			// be listed in the groupA solution.
			if (sendersAndReceivers[0].startsWith("alice ")) {
				assertTrue(round, Arrays.stream(sendersAndReceivers[1].split(" "))
						.anyMatch(friends::contains));
			}
		}
		// A second request must return identical rounds.
		assertEquals(rounds, ask("groupA"));
		// A name containing a space gets BADUSER.
		assertEquals("BADUSER\n", ask("my group"));
	}

	@Test
	public void clientPrintsGroupRounds() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			new GenMixClient("groupB").run();
		} finally {
			// Restored in finally so output after this test prints normally even if run throws.
			System.setOut(out);
		}
		String rounds = Files.readString(Path.of("partARounds", "groupB"));
		assertTrue(rounds.contains(" -> "));
		assertTrue(printed.toString().contains(rounds));
	}
}
