/*
 * Starts the stub server in a child JVM, runs SermiLogin.main against it with stdout captured, and
 * checks that the printed JSON holds the token the server logged.
 */
package sample;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;

public class SermiLoginTest {

	@Test(timeout = 60000)
	public void printsTheTokenTheServerGave() throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		// Port 0 lets the server pick a free port, so the test learns the port from the server's
		// output.
		Process server = new ProcessBuilder(java, "stubs/SermiServer.java", "0").start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// Blocks until the server prints its base address, so the server is listening before
			// login starts.
			String address = lines.readLine();
			System.setOut(new PrintStream(printed, true));
			SermiLogin.main(new String[] { "username:alice", "environment:" + address });
			// The server's next line is "alice <token>", printed when it serves the callback.
			String token = lines.readLine().substring("alice ".length());
			assertEquals("[{\"token\": \"" + token + "\"}]", printed.toString().trim());
		} finally {
			System.setOut(out);
			server.destroy();
		}
	}
}
