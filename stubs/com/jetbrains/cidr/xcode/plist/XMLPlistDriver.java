// Stand-in for the Xcode model library's XMLPlistDriver (not the real library): reads an XML plist
// through dd-plist and writes one through its PlistXmlWriter.
package com.jetbrains.cidr.xcode.plist;

import com.dd.plist.XMLPropertyListParser;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XMLPlistDriver {
  private final PlistXmlWriter myWriter;

  public XMLPlistDriver() {
    this(new PlistXmlWriter());
  }

  public XMLPlistDriver(PlistXmlWriter writer) {
    myWriter = writer;
  }

  /**
   * The root value of the XML plist: a Plist, a list or a single value. The flag is not used by
   * this stand-in.
   */
  public Object read(InputStream stream, boolean flag) throws InvalidSpecException {
    try {
      return PlistDriver.toData(XMLPropertyListParser.parse(stream));
    }
    catch (Exception e) {
      throw new InvalidSpecException("Not an XML property list: " + e.getMessage(), e);
    }
  }

  public void write(Object data, OutputStream stream) throws IOException {
    myWriter.write(data, stream);
  }
}
