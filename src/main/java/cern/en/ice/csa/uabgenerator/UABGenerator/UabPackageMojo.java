package cern.en.ice.csa.uabgenerator.UABGenerator;

import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.archiver.Archiver;
import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.util.DefaultFileSet;
import org.codehaus.plexus.archiver.zip.ZipArchiver;

/**
 * The UabPackageMojo class is the Maven class for Maven pack goal. 
 * The packaged UABs are stored in the provided target directory.
 *
 */
public class UabPackageMojo
	extends AbstractMojo
{
  /**
   * The logger
   */
  protected Log log = getLog();
  /**
   * Package type
   */
  private static final String packageType = "uab.zip";
  /**
   * Package name (application name)
   */
  protected String packageName;

  private MavenProject project;
  /**
   * Target directory
   */
  private File targetDir;
  /**
   * Output directory parameter
   * (inside the packaged UAB)
   */
  private String outputDir;
  /**
   * Log directory parameter
   * (inside the packaged UAB)
   */
  private String logDir;
    
  /**
   * The entry point of this Maven plug-in
   * 
   * @exception MojoExecutionException - if fail or interrupted to execute the plugin's code
   * @exception MojoFailureException - if fail or interrupted to reach to the plug-in's goal because of an internal error while executing its code
   */
  @SuppressWarnings("deprecation")
  public void execute() throws MojoExecutionException, MojoFailureException
  {
	  // Packs the Output and Log folders from the target directory into one zip, keeping each
	  // folder name as the entry prefix.
	  log.info("Package: Output dir: " + outputDir + ", log dir: " + logDir);
	  
	  Archiver archiver = new ZipArchiver();
	  
	  DefaultFileSet fileSet = new DefaultFileSet();
	  fileSet.setPrefix(outputDir+"/");
	  fileSet.setDirectory(new File(targetDir.getAbsolutePath() + File.separator + outputDir));
	  
	  DefaultFileSet logFileSet = new DefaultFileSet();
	  logFileSet.setPrefix(logDir+"/");
	  logFileSet.setDirectory(new File(targetDir.getAbsolutePath() + File.separator + logDir));
	  
	  archiver.addFileSet(fileSet);
	  archiver.addFileSet(logFileSet);
	  
	  // The archive is named "<packageName>.uab.zip" and set as the project artifact before it is
	  // created, so the artifact points to the file even if archiving fails.
	  String destFilePath = targetDir.getAbsolutePath() + File.separator + packageName + "." + packageType;
	  archiver.setDestFile(new File(destFilePath));
	  //the project artifact
	  project.getArtifact().setFile(new File(destFilePath));
	  try {
		  archiver.createArchive();
	} catch (ArchiverException e) {
		throw new MojoFailureException("Could not create a package: " + e.getMessage());
	} catch (IOException e) {
		throw new MojoFailureException("Could not create a package: " + e.getMessage());
	}
   }
}
