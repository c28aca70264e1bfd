/*
 * Stand-in for a UAB generator plug-in (the real generators cannot be had): writes the
 * application's parameters and its own to Output/S7CodeGenerator.txt.
 */
package research.ch.cern.unicos.plugins.s7cg;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.XMLConfigMapper.ConfigNode;
import research.ch.cern.unicos.utilities.XMLConfigMapper.ListNode;

/**
 * Reads the configuration named by the system property "config" and writes one
 * {@code name=value} line for each leaf of the applicationData section and of its own
 * TechnicalData/PluginsList entry.
 */
public class S7CodeGenerator implements Runnable
{
	private static final String[] SECTIONS = { "/parameters/applicationData",
			"/parameters/*[name='TechnicalData']/*[name='PluginsList']/*[name='S7CodeGenerator']" };

	@Override
	public void run()
	{
		File config = new File(System.getProperty("config"));
		try
		{
			XMLConfigMapper mapper = XMLConfigMapper.getXMLConfig(new FileSystemResource(config));
			List<String> lines = new ArrayList<>();
			for (String section : SECTIONS)
			{
				Object node = mapper.getNode(section);
				if (node != null)
				{
					addLeaves((ConfigNode) node, lines);
				}
			}
			File output = new File(config.getAbsoluteFile().getParentFile(), "Output" + File.separator + "S7CodeGenerator.txt");
			Files.createDirectories(output.getParentFile().toPath());
			Files.write(output.toPath(), lines, StandardCharsets.UTF_8);
			UABLogger.getLogger("UABLogger").log(Level.INFO, "S7CodeGenerator wrote " + output.getAbsolutePath());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private static void addLeaves(ConfigNode node, List<String> lines)
	{
		if (node instanceof ListNode)
		{
			for (ConfigNode item : ((ListNode) node).getItems())
			{
				addLeaves(item, lines);
			}
		}
		else
		{
			lines.add(node.getName() + "=" + node.getValue());
		}
	}
}
