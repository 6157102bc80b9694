package com.mitebex.apex.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.foundation.security.ConsoleUtil;
import com.mitebex.foundation.security.SecurityProgramRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A node property file encrypted with "ConsoleUtil encrypt properties" is read by the schema step and by the
 * node's start, with an APUniversal keystore of the test's own in the working folder.
 */
public class EncryptedNodePropertiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void schemaStepAndNodeReadTheEncryptedFile() throws Exception {
		SecurityProgramRun run = new SecurityProgramRun(folder.getRoot());
		NodeTestContext.freshDatabase(folder.getRoot());
		run.run(ConsoleUtil.class, false, "encrypt", "properties", "node.properties", "node.enc");
		assertEquals(run.output, 0, run.exitCode);

		run.run(NodeSchemaStep.class, false, "node.enc", "encrypted-node");
		assertEquals(run.output, 0, run.exitCode);
		try (Connection connection = NodeTestContext.connect(); Statement statement = connection.createStatement();
				ResultSet node = statement.executeQuery("select NAME from NODES where NODE_ID = " + NodeTestContext.NODE_ID)) {
			assertTrue(node.next());
			assertEquals("encrypted-node", node.getString(1));
		}

		File log = new File(folder.getRoot(), "node.log");
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dnode.broker.url=tcp://localhost:0", NodeLauncher.class.getName(), "node.enc")
				.directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(log).start();
		try {
			long deadline = System.currentTimeMillis() + 60000;
			while (!read(log).contains("END    bootstrap configuration") && process.isAlive() && System.currentTimeMillis() < deadline) {
				Thread.sleep(200);
			}
			assertTrue(read(log), read(log).contains("Node " + NodeTestContext.NODE_ID + ": bootstrap configuration"));
		} finally {
			process.destroy();
			process.waitFor(60, TimeUnit.SECONDS);
			process.destroyForcibly();
		}
	}

	private static String read(File file) throws Exception {
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}
}
