/*
 * Reads and rewrites settings inside the marked section of the adminserv.conf file: the listening
 * port, whether the secure listener is active, the certificate name it uses, and the directory
 * tree name. The constructor scans the file once for each setting and caches each result in a
 * field, and the getters return only those cached values. Each setter compares the new value with
 * the cached one and copies the file line by line into tempfile.conf, editing lines between the
 * start and end markers. It then deletes the original, renames the copy into its place, and
 * updates the cache only when both steps succeed.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NetworkSettings
{

  /**
   * Cached values. The certificate and port setters search the file for the cached text to find
   * what they replace, so these must match the file for their edits to land on the right lines.
   */
  String certificate;
  String ndsTree;
  String port;
  boolean security;

  /**
   * Each scan opens the file on its own, so their order does not matter. A failed scan leaves
   * "failed" or "-1" in a string field, or false for security.
   */
  public NetworkSettings()
  {
    port = findPort();
    security = findSecurity();
    certificate = findCurrentCertificate();
    ndsTree = findNdsTree();
  }

  /**
   * Returns the trimmed text between the first and last double quote of the first SecureListen
   * line after the start marker, so `SecureListen 443 "MyCert"` yields "MyCert". The result is
   * "failed" when there is no such line, no quoted text, or the file cannot be read.
   */
  public String findCurrentCertificate()
  {
    try(RandomAccessFile conf = new RandomAccessFile("sys:\\Apache\\conf\\adminserv.conf", "r"))
    {
      String result = "failed";
      for(String line = null; (line = conf.readLine()) != null;)
        if(line.indexOf("NetWare Web Manager config starts") != -1)
        {
          while((line = conf.readLine()) != null) 
            if(line.indexOf("SecureListen") != -1)
            {
              // Requiring the first quote to come before the last skips lines with one quote or
              // none, where the substring bounds would be empty or reversed.
              if(line.indexOf("\"") < line.lastIndexOf("\""))
                result = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\"")).trim();
              break;
            }
        }

      conf.close();
      return result;
    }
    catch(IOException e)
    {
      System.out.println("findCurrentCertificate:Could not open file sys:\\Apache\\conf\\adminserv.conf");
    }
    return "failed";
  }

  /**
   * Takes everything after the first "AuthNDSTree" on the first line that contains it after the
   * start marker, trimmed, so `AuthNDSTree MYTREE` yields "MYTREE". It returns "failed" when the
   * directive is absent and "-1" when the file cannot be read.
   */
  public String findNdsTree()
  {
    try(RandomAccessFile conf = new RandomAccessFile("sys:\\Apache\\conf\\adminserv.conf", "r"))
    {
      String result = "failed";
      // found lets the outer loop stop once the inner scan succeeds, because the inner break only
      // leaves the inner loop.
      boolean found = false;
      String line;
      while((line = conf.readLine()) != null) 
      {
        if(line.indexOf("NetWare Web Manager config starts") != -1)
          while((line = conf.readLine()) != null) 
            if(line.indexOf("AuthNDSTree") != -1)
            {
              // 11 is the length of "AuthNDSTree", so the value starts right after the directive
              // name.
              result = line.substring(line.indexOf("AuthNDSTree") + 11).trim();
              found = true;
              break;
            }
        if(found)
          break;
      }
      conf.close();
      return result;
    }
    catch(IOException e)
    {
      System.out.println("findNdsTree():Could not open file sys:\\Apache\\conf\\adminserv.conf");
    }
    return "-1";
  }

  /**
   * The port is the text between the first ':' and the first '>' of the first <VirtualHost line
   * after the start marker, so `<VirtualHost *:2211>` yields "2211". It returns "failed" when
   * there is no such line and "-1" when the file cannot be read.
   */
  public String findPort()
  {
    try(RandomAccessFile conf = new RandomAccessFile("sys:\\Apache\\conf\\adminserv.conf", "r"))
    {
      String result = "failed";
      for(String line = null; (line = conf.readLine()) != null;)
        if(line.indexOf("NetWare Web Manager config starts") != -1)
        {
          while((line = conf.readLine()) != null) 
            if(line.indexOf("<VirtualHost") != -1)
            {
              result = line.substring(line.indexOf(':') + 1, line.indexOf('>'));
              break;
            }
        }

      conf.close();
      return result;
    }
    catch(IOException e)
    {
      System.out.println("findPort():Could not open file sys:\\Apache\\conf\\adminserv.conf");
    }
    return "-1";
  }

  /**
   * True only when the first SecureListen line after the start marker is active. No such line, or
   * an unreadable file, gives false.
   */
  public boolean findSecurity()
  {
    try(RandomAccessFile conf = new RandomAccessFile("sys:\\Apache\\conf\\adminserv.conf", "r"))
    {
      boolean secure = false;
      for(String line = null; (line = conf.readLine()) != null;)
        if(line.indexOf("NetWare Web Manager config starts") != -1)
        {
          while((line = conf.readLine()) != null) 
            if(line.indexOf("SecureListen") != -1)
            {
              // a commented-out SecureListen means security is off
              if(line.indexOf("#") != -1)
                if(line.indexOf("#") <= line.indexOf("SecureListen"))
                  break;
              // A '#' that comes only after the directive, such as a trailing note, does not
              // disable it.
              secure = true;
              break;
            }
        }

      conf.close();
      return secure;
    }
    catch(IOException e)
    {
      System.out.println("findSecurity:Could not open file sys:\\Apache\\conf\\adminserv.conf");
    }
    return false;
  }

  public String getCurrentCertificate()
  {
    return certificate;
  }

  public String getNdsTree()
  {
    return ndsTree;
  }

  public String getPort()
  {
    return port;
  }

  public boolean getSecurity()
  {
    return security;
  }

  /**
   * Only the text before the first '-' is used, trimmed, so "MyCert - expires" becomes "MyCert".
   * An unchanged name returns true without touching the file.
   */
  public boolean setCurrentCertificate(String certificate)
  {
    String currentCertificate = getCurrentCertificate();
    int dash = 0;
    if((dash = certificate.indexOf('-')) != -1)
    {
      certificate = certificate.substring(0, dash).trim();
    }
    if(certificate.equals(currentCertificate))
      return true;
    try(RandomAccessFile conf = new RandomAccessFile("sys:\\Apache\\conf\\adminserv.conf", "r");
        RandomAccessFile temp = new RandomAccessFile("sys:\\Apache\\conf\\tempfile.conf", "rw"))
    {
      // Truncating drops any bytes left in tempfile.conf by an earlier run that would otherwise
      // trail past what this pass writes.
      temp.setLength(0);
      String line;
      // The label lets a file that ends inside the section return to the outer read, which then
      // sees end of file and stops. Every copied line gets a CRLF ending, and writeBytes keeps
      // only the low byte of each character.
      nextLine:
      while((line = conf.readLine()) != null) 
        if(line.indexOf("NetWare Web Manager config starts") != -1)
        {
          temp.writeBytes(line + "\r\n");
          do
          {
            if((line = conf.readLine()) == null)
              continue nextLine;
            if(line.indexOf("NetWare Web Manager config ends") != -1)
            {
              temp.writeBytes(line + "\r\n");
              break;
            }
            // Everything from the current certificate's position onward is replaced by the new
            // name and a closing quote, so `SecureListen 443 "OldCert"` becomes `SecureListen 443
            // "NewCert"`. The break hands the remaining lines to the outer loop, which copies
            // lines outside a start marker unchanged.
            if(line.indexOf("SecureListen") != -1)
            {
              String newLine = line.substring(0, line.indexOf(currentCertificate));
              newLine = newLine + certificate + "\"";
              temp.writeBytes(newLine + "\r\n");
              break;
            }
            temp.writeBytes(line + "\r\n");
          } while(true);
        } else
        {
          temp.writeBytes(line + "\r\n");
        }

      temp.close();
      conf.close();
    }
    catch(IOException e)
    {
      System.out.println("setCertificate():Could not open file sys:\\Apache\\conf\\adminserv.conf");
      return false;
    }
    // The copy becomes the live file by deleting the original and renaming the copy onto its name.
    // Either step failing returns false and leaves the cached value unchanged.
    File confFile = new File("sys:\\Apache\\conf\\adminserv.conf");
    if(!confFile.delete())
      return false;
    File tempFile = new File("sys:\\Apache\\conf\\tempfile.conf");
    if(!tempFile.renameTo(confFile))
      return false;
    this.certificate = certificate;
    return true;
  }

  /**
   * Rewrites every line in the section that contains the current port text, not just the first
   * one, and returns true at once when the port is unchanged.
   */
  public boolean setPort(String port)
  {
    String currentPort = getPort();
    if(port.equals(currentPort))
      return true;
    try(RandomAccessFile conf = new RandomAccessFile("sys:\\Apache\\conf\\adminserv.conf", "r");
        RandomAccessFile temp = new RandomAccessFile("sys:\\Apache\\conf\\tempfile.conf", "rw"))
    {
      temp.setLength(0);
      String line;
      nextLine:
      while((line = conf.readLine()) != null) 
        if(line.indexOf("NetWare Web Manager config starts") != -1)
        {
          temp.writeBytes(line + "\r\n");
          do
          {
            if((line = conf.readLine()) == null)
              continue nextLine;
            if(line.indexOf("NetWare Web Manager config ends") != -1)
            {
              temp.writeBytes(line + "\r\n");
              break;
            }
            // A ":port" match takes priority, so for new port 8008 `<VirtualHost *:2211>` becomes
            // `<VirtualHost *:8008>`. Otherwise a Listen line has its first occurrence of the port
            // replaced, so `Listen 2211` becomes `Listen 8008`. Other lines containing those
            // digits are copied unchanged.
            if(line.indexOf(currentPort) != -1)
            {
              int colon = line.indexOf(":" + currentPort);
              int listen = line.indexOf("Listen");
              if(colon != -1)
              {
                line = line.substring(0, colon + 1) + port + line.substring(colon + 1 + currentPort.length());
                temp.writeBytes(line + "\r\n");
                // continue in a do-while jumps to the while(true) test, so scanning goes on to the
                // end marker instead of leaving the section.
                continue;
              }
              if(listen != -1)
              {
                line = line.substring(0, line.indexOf(currentPort)) + port + line.substring(line.indexOf(currentPort) + currentPort.length());
                temp.writeBytes(line + "\r\n");
                continue;
              }
              temp.writeBytes(line + "\r\n");
              continue;
            }
            temp.writeBytes(line + "\r\n");
          } while(true);
        } else
        {
          temp.writeBytes(line + "\r\n");
        }

      temp.close();
      conf.close();
    }
    catch(IOException e)
    {
      System.out.println("setPort():Could not open file sys:\\Apache\\conf\\adminserv.conf");
      return false;
    }
    File confFile = new File("sys:\\Apache\\conf\\adminserv.conf");
    if(!confFile.delete())
      return false;
    File tempFile = new File("sys:\\Apache\\conf\\tempfile.conf");
    if(!tempFile.renameTo(confFile))
      return false;
    this.port = port;
    return true;
  }

  /**
   * Switching on uncomments the SecureListen line by dropping its first character and comments out
   * Listen lines that contain the current port. Switching off does the reverse, and
   * AuthNDSRequireSSL is set to On or Off to match.
   */
  public boolean setSecurity(boolean security)
  {
    boolean currentSecurity = getSecurity();
    String port = getPort();
    if(currentSecurity == security)
      return true;
    try(RandomAccessFile conf = new RandomAccessFile("sys:\\Apache\\conf\\adminserv.conf", "r");
        RandomAccessFile temp = new RandomAccessFile("sys:\\Apache\\conf\\tempfile.conf", "rw"))
    {
      temp.setLength(0);
      String line;
      nextLine:
      while((line = conf.readLine()) != null) 
        if(line.indexOf("NetWare Web Manager config starts") != -1)
        {
          temp.writeBytes(line + "\r\n");
          do
          {
            if((line = conf.readLine()) == null)
              continue nextLine;
            if(line.indexOf("NetWare Web Manager config ends") != -1)
            {
              temp.writeBytes(line + "\r\n");
              break;
            }
            // This test must come before the Listen test, because "SecureListen" also contains
            // "Listen" and would otherwise be toggled the opposite way.
            if(line.indexOf("SecureListen") != -1)
            {
              // Enabling removes the first character, which is the leading '#' when the line was
              // written by the disable branch.
              if(security)
                temp.writeBytes(line.substring(1) + "\r\n");
              else
                temp.writeBytes("#" + line + "\r\n");
              continue;
            }
            // Matching is by substring, so any Listen line whose text contains the port digits
            // anywhere is toggled.
            if(line.indexOf("Listen") != -1 && line.indexOf(port) != -1)
            {
              if(security)
                temp.writeBytes("#" + line + "\r\n");
              else
                temp.writeBytes(line.substring(1) + "\r\n");
              continue;
            }
            if(line.indexOf("AuthNDSRequireSSL") != -1)
            {
              // the directive and one separator stay, whatever value followed them
              int value = line.indexOf("AuthNDSRequireSSL") + 18;
              // For example, `AuthNDSRequireSSL Off` keeps its first 18 characters and becomes
              // `AuthNDSRequireSSL On`.
              if(security)
                temp.writeBytes(line.substring(0, value) + "On\r\n");
              else
                temp.writeBytes(line.substring(0, value) + "Off\r\n");
              continue;
            }
            temp.writeBytes(line + "\r\n");
          } while(true);
        } else
        {
          temp.writeBytes(line + "\r\n");
        }

      temp.close();
      conf.close();
    }
    catch(IOException e)
    {
      System.out.println("setSecurity():Could not open file sys:\\Apache\\conf\\adminserv.conf");
      return false;
    }
    File confFile = new File("sys:\\Apache\\conf\\adminserv.conf");
    if(!confFile.delete())
      return false;
    File tempFile = new File("sys:\\Apache\\conf\\tempfile.conf");
    if(!tempFile.renameTo(confFile))
      return false;
    // The cached flag changes only after the file swap succeeds, so a failed call leaves
    // getSecurity reporting the old state.
    this.security = security;
    return true;
  }
}
