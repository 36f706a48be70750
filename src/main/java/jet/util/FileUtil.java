package jet.util;

import guitools.swing.dialog.CheckOptionPanel;
import guitools.swing.dialog.ShowMessageDialog;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import jet.JDesgResource;
import jet.JResource;
import jet.ReportEnv;

public class FileUtil { 

    /**
     * Bytes read per pass in copy and transferFile: 256 * 1024 - 4 = 262140. The field is not
     * final, so a changed value applies to buffers allocated afterwards.
     */
    static public int BUFFER_SIZE = 256 * 1024 - 4;

  /**
   * copies from <code>source</code> file to <code>target</code> .
   * @param source The source file
   * @param target The target file
   * @exception IOException Failed to access file
   */
  static public void copy(File source, File target) throws IOException {
    // Reject nulls before either stream is opened, so no file is created or truncated.
    if (source == null || target == null)
      throw new NullPointerException();
    FileInputStream fis = new FileInputStream(source);
    // Opening the output stream creates the target or truncates an existing one before any bytes
    // are read.
    FileOutputStream fos = new FileOutputStream(target);
    byte[] b = new byte[BUFFER_SIZE];
    int len;
    // read returns -1 only at end of file; each pass writes exactly the len bytes just read.
    while ( (len = fis.read(b)) != -1)
      fos.write(b, 0, len);
    fis.close();
    fos.close();
  }

  /**
   * copies a file to target directory, maintain the same file name.
   * @param source The source location.
   * @param target The target location.
   * @param fileName The name of the copied file
   * @exception IOException Failed to access files
   */
  static public void copyFile(String source, String target, String fileName) throws IOException {
    // Skips the copy when source equals target, alone or plus a trailing separator, ignoring case:
    // source "C:\a\" with target "C:\a" copies nothing.
    if(source.equalsIgnoreCase(target) || source.equalsIgnoreCase(target + File.separator))
      return;
    copy(new File(source, fileName), new File(target, fileName));
  }

  static public void copyFile(String source, String target) throws IOException {
    // Skips only when both full paths are equal ignoring case.
    if(source.equalsIgnoreCase(target))
      return;
    copy(new File(source), new File(target));
  }

  /**
   * copies files from source directory to target directory, maintain the
   * same file name.
   * @param source The source location.
   * @param target The target location.
   * @param fileNames The name of copied files in vector.
   * @exception IOException Failed to access files
   */
  static public void copyFiles(String source, String target, Vector fileNames) throws IOException {
    // The size is read once, so the vector must not change during the loop. The first IOException
    // stops the loop, and files already copied stay copied.
    int size = fileNames.size();
    for (int i = 0; i < size; i++)
      copyFile(source, target, (String) (fileNames.elementAt(i)));
  }

  /**
   * copies files from source directory to target directory
   * @param fileNames The file names
   * @param target The target location.
   * @exception IOException Failed to access files
   */
  static public void copyFiles(Vector fileNames, String target) throws IOException {
    File file;
    for (int i = 0; i < fileNames.size(); i++) {
      // Each entry must be a full path: its parent directory becomes the source, and copyFile
      // calls a method on that parent.
      file = new File((String) (fileNames.elementAt(i)));
      copyFile(file.getParent(), target, file.getName());
    }
  }

  /**
   * copies files from source directory to target directory with prompt
   * for overwrite.
   * @param source The source directory
   * @param target The target directory
   * @param fileNames The names of copied files in vector
   * @return false is user wishes to stop, otherwise true
   */
  static public boolean copyFilesPromptly(Frame frame, String source, String target, Vector fileNames) {
    // A null or empty list returns true without showing any dialog.
    int len = fileNames == null ? 0 : fileNames.size();
    if(len <= 0)
      return true;

    Vector sources = new Vector(len);
    Vector targets = new Vector(len);
    // 0 means ask about every missing source; 1 means skip missing sources silently.
    int notExistsChoice = 0;
    boolean overwriteAll = false;
    boolean skipAll = false;

    Object[] options;
    for(int i = 0; i < len; i++) {
      String name = (String)fileNames.elementAt(i);
      File f = new File(source, name);
      // A directory counts as a missing source.
      if(!f.exists() || !f.isFile()) {
        if(notExistsChoice == 0) {
          options = CheckOptionPanel.showMessage(
                frame, 
                JResource.getMessage("FileUtil_CopyFilesTitle"),
                JResource.getMessage("FileUtil_SourceNotExists", new Object[]{name, source}),
                JResource.getMessage("FileUtil_IgnoreAllSrvFile"),
                1);
          // options[0] is the chosen button and options[1] the check box. Button 1 stops before
          // anything has been copied.
          if(((Integer)options[0]).intValue() == 1)
            return false;
          if(((Boolean)options[1]).booleanValue())
            notExistsChoice = 1;
        }
        continue;
      }

      File f2 = new File(target, name);
      if (f2.exists()) {
        // Prompts only until "apply to all" is ticked; then overwriteAll queues the file and
        // skipAll drops it.
        if (!overwriteAll && !skipAll) {          
          options = CheckOptionPanel.showMessage(
                frame, 
                JResource.getMessage("FileUtil_CopyFilesTitle"),
                JResource.getMessage("FileUtil_FileExists", new Object[]{target, name}),
                JResource.getMessage("FileUtil_ApplyToAll"),
                3);
          // Button 1 skips, button 2 cancels, and any other button overwrites.
          if (((Integer)options[0]).intValue() == 1) {
              if(((Boolean)options[1]).booleanValue())
                  skipAll = true;
          } else if (((Integer)options[0]).intValue() == 2)
              return false;
          else {
            sources.addElement(f);
            targets.addElement(f2);
            if(((Boolean)options[1]).booleanValue())
              overwriteAll = true;
          }
        } else if(overwriteAll) {
          sources.addElement(f);
          targets.addElement(f2);
        }
      }
      else {
        sources.addElement(f);
        targets.addElement(f2);
      }
    }

    // Copying starts only after every decision is made, so a cancel in the first loop leaves all
    // targets untouched.
    int n = sources.size();
    StringBuffer failed = new StringBuffer();
    for(int i = 0; i < n; i++) {
      File source_file = (File)sources.elementAt(i);
      File target_file = (File)targets.elementAt(i);
      try {
        copy(source_file, target_file);
      }
      catch(IOException ex) {
        // One failed copy does not stop the rest. The method still returns true after failures.
        failed.append("    ").append(source_file.getName()).append("\n");
      }
    }

    if(failed.length() > 0)
      ShowMessageDialog.showMessageDialog(frame, JResource.getMessage("FileUtil_FailedFiles"),
          JDesgResource.getDlgText("MsgBox","Warning"), 2);

    return true;
  }

  /**
   * Tranfers a file's content to the stream.
   * @param file The file to be transfered.
   * @param os The output stream
   * @exception IOException Failed to access file
   */
  public static void transferFile(File file, OutputStream os) throws IOException {
    java.io.FileInputStream fis = new java.io.FileInputStream(file);
    byte[] b = new byte[BUFFER_SIZE];
    int byteread;
    while ( (byteread = fis.read(b)) != -1)
      os.write(b, 0, byteread);
    fis.close();
    // The caller's stream is closed here as well, so nothing more can be written to it.
    os.close();
  }

  public static String[] getStyleGroups() {
      String stylePath = ReportEnv.stylePath;
      if(stylePath == null) {
          stylePath = System.getProperty("reporthome") + File.separator + "style";
      }
      File dir = new File(stylePath);
      // Entry 0 is always "None". Every other entry is the file name up to its last underscore, so
      // "Blue_stl.xsd" gives "Blue". When ReportEnv.stylePath is null, reporthome/style is used.
      File[] files = dir.listFiles(new Filter(dir, "_stl.xsd"));
      if(files == null)
          files = new File[0];
      String all[] = new String[files.length+1];
      all[0] = "None";
      for(int i = 0; i < files.length; i++) {
          String name = files[i].getName();
          all[i+1] = name.substring(0, name.lastIndexOf("_"));
      }

      return all;
  }
}
