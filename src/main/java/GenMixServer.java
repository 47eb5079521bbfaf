/*
 * Serves generated rounds data, handling one connection at a time on the calling thread. For each
 * connection it reads a group name line and answers BADUSER unless the name is only letters and
 * digits. Otherwise, if no rounds file exists for that name, it runs genMix.py with python3 to
 * write the solutions and rounds files. It then streams the rounds file back and closes the
 * socket, so later requests for the same name reuse the stored file.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Pattern;

public class GenMixServer implements Runnable {
	private ServerSocket mainSocket;
	private static File SOLUTIONS_DIR = new File("partASolutions");
	private static File ROUNDS_DIR = new File("partARounds");
	private static File MIX_BUILDER_FILE = new File("genMix.py");
	/**
	 * Whole-string match on letters and digits keeps the name a single plain file name inside both
	 * directories.
	 */
	private static Pattern INPUT_SANITIZATION = Pattern.compile("[a-zA-Z0-9]+");

	public GenMixServer(int port) throws Exception {
		if (!MIX_BUILDER_FILE.exists()) {
			System.err.print("Missing mix gen implementation!");
			System.exit(0);
		}

		mainSocket = new ServerSocket();
		mainSocket.bind(new InetSocketAddress(port));

		if (!SOLUTIONS_DIR.exists()) {
			SOLUTIONS_DIR.mkdir();
		}
		if (!ROUNDS_DIR.exists()) {
			ROUNDS_DIR.mkdir();
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket incSock = mainSocket.accept();
				System.out.println("Connection from "
						+ incSock.getInetAddress());
				// After 5 seconds without input, readLine throws; the inner catch logs it and the
				// socket is still closed.
				incSock.setSoTimeout(5000);
				try {

					BufferedReader inBuff = new BufferedReader(
							new InputStreamReader(incSock.getInputStream()));
					// readLine returns null if the client closes before sending a line; trim then
					// throws and the inner catch handles it.
					String userName = inBuff.readLine().trim();
					if (!INPUT_SANITIZATION.matcher(userName).matches()) {
						System.out.println("Rejected " + userName);
						incSock.getOutputStream().write("BADUSER\n".getBytes());
					} else {
						File groupRoundsFile = new File(ROUNDS_DIR, userName);
						System.out.println("User name is " + userName);
						if (!groupRoundsFile.exists()) {
							System.out.println("No exisitng mix for "
									+ userName + " generating...");
							ProcessBuilder pb = new ProcessBuilder("python3",
									MIX_BUILDER_FILE.getAbsolutePath(), new File(
											SOLUTIONS_DIR, userName)
											.getAbsolutePath(),
											groupRoundsFile.getAbsolutePath());
							Process p = pb.start();
							// print whatever the generator has written to stderr
							BufferedReader errBuff = new BufferedReader(
									new InputStreamReader(p.getErrorStream()));
							// ready only reports buffered output, so this prints just what stderr
							// holds right now.
							while (errBuff.ready()) {
								System.out.println(errBuff.readLine());
							}
							// Waits for the generator to finish before the rounds file is opened
							// and read.
							p.waitFor();
							System.out.println("Generation done.");
						}
						// copy the file over
						InputStream roundsData = new FileInputStream(
								groupRoundsFile);
						int value;
						while ((value = roundsData.read()) != -1) {

							incSock.getOutputStream().write(value);
						}
						roundsData.close();
						System.out.println("Served " + userName);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Closing the socket ends the client's read loop, which runs until end of
					// stream.
					incSock.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void main(String[] args) throws Exception {

		GenMixServer self = new GenMixServer(GenMixClient.SERVER_PORT);
		self.run();
	}

}
