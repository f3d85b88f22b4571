/*
 * Runs Main in a child JVM and checks its exit status and its merged output. One test instead
 * calls the private isRunning in this JVM by reflection, and must then close the socket that the
 * call leaves open.
 */
package net.dalnono.lflink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Main as a user runs it, in a process of its own: it calls System.exit and holds port 9990.
 */
public class MainTest
{
	@TempDir
	Path oDir;
	String sOutput;

	private int run(String... rgsArgs) throws Exception
	{
		// Uses the java binary under java.home and this JVM's class path, so the child sees the
		// same classes; the arguments follow the main class name.
		List<String> rgsCommand = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName()));
		rgsCommand.addAll(Arrays.asList(rgsArgs));
		Process oProcess = new ProcessBuilder(rgsCommand).directory(oDir.toFile()).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child never blocks on a full pipe.
		sOutput = new String(oProcess.getInputStream().readAllBytes());
		return oProcess.waitFor();
	}

	@Test
	void usageAndExitStatus() throws Exception
	{
		// With no arguments the usage is printed and the exit status is still 0; a bare --run
		// without = exits with 1.
		assertEquals(0, run());
		assertTrue(sOutput.contains("You must specify at least one run parameter.") && sOutput.contains("--run= (command separated list"), sOutput);

		assertEquals(1, run("--run"));
		assertTrue(sOutput.contains("Make sure your parameters are of the form --run=api,chk,hri"), sOutput);
	}

	@Test
	void tasksWithoutConfigAndUnknownTasksAreSkipped() throws Exception
	{
		assertEquals(0, run("--run=ape,xyz"));
		assertTrue(sOutput.contains("Skipping [ape], config not available"), sOutput);
		assertTrue(sOutput.contains("Unknown run command [xyz], skipping"), sOutput);
	}

	@Test
	void singleInstanceLockOutlivesGarbageCollection() throws Exception
	{
		Method oIsRunning = Main.class.getDeclaredMethod("isRunning");
		oIsRunning.setAccessible(true);
		assertFalse((Boolean) oIsRunning.invoke(null));
		try
		{
			// Gives the collector several chances to reclaim whatever the first call opened; the
			// second call must still find the port held.
			for (int i = 0; i < 5; i++)
			{
				System.gc();
				Thread.sleep(200);
			}
			assertTrue((Boolean) oIsRunning.invoke(null));
		}
		finally
		{
			// Closes the static socket so that later code in this JVM can take the port again.
			Field oRunning = Main.class.getDeclaredField("oRunning");
			oRunning.setAccessible(true);
			((ServerSocket) oRunning.get(null)).close();
		}
	}
}
