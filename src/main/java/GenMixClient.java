/*
 * Connects to the mix server, sends the group name as one line, then reads everything the server
 * sends until it closes the connection and prints it to standard output. main builds one client
 * from the single command-line argument and runs it on the calling thread.
 */
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Arrays;

public class GenMixClient implements Runnable {
	public static final int SERVER_PORT = 15555;
	/**
	 * Host comes from the mixserver.host system property, falling back to the default name when it
	 * is unset.
	 */
	public static final String SERVER_HOST = System.getProperty("mixserver.host",
			"mixserver.example");
	
	private String groupName;

	public GenMixClient(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public void run() {
		try {
			Socket clientSocket = new Socket(SERVER_HOST, SERVER_PORT);
			BufferedWriter outBuffer = new BufferedWriter(
					new OutputStreamWriter(clientSocket.getOutputStream()));
			outBuffer.write(groupName + "\n");
			outBuffer.flush();

			// read the rounds data sent back by the server
			StringBuilder roundsStr = new StringBuilder();
			byte[] inc = new byte[1024];
			int readAmount = 0;
			// Reading stops only when the server closes the socket, so all rounds data is
			// collected before printing; copyOfRange keeps just the bytes this read filled.
			while ((readAmount = clientSocket.getInputStream().read(inc)) != -1) {
				roundsStr.append(new String(Arrays.copyOfRange(inc, 0,
						readAmount)));
			}
			System.out.println(roundsStr.toString());
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -jar rounds-gen.jar <group name>");
		} else {
			GenMixClient self = new GenMixClient(args[0]);
			self.run();
		}
	}
}
