package net.dalnono.lflink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
		List<String> rgsCommand = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName()));
		rgsCommand.addAll(Arrays.asList(rgsArgs));
		Process oProcess = new ProcessBuilder(rgsCommand).directory(oDir.toFile()).redirectErrorStream(true).start();
		sOutput = new String(oProcess.getInputStream().readAllBytes());
		return oProcess.waitFor();
	}

	@Test
	void usageAndExitStatus() throws Exception
	{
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
}
