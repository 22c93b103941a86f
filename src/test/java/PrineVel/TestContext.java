package PrineVel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Sets CxContext up from a fresh copy of the shipped config file, so a test may change it. */
public class TestContext {

	public static File init() throws Exception {
		File copy = File.createTempFile("config", ".cfg");
		copy.deleteOnExit();
		Files.copy(new File(CxContext.DEFAULT_CONFIG_FILE).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		CxContext.init(copy.getPath());
		return copy;
	}
}
