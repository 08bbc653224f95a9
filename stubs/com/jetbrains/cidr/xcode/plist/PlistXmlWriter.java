// Stand-in for the Xcode model library's PlistXmlWriter (not the real library): writes plist data
// as an XML plist through dd-plist.
package com.jetbrains.cidr.xcode.plist;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import java.io.IOException;
import java.io.OutputStream;

public class PlistXmlWriter {
  public void write(Object data, OutputStream stream) throws IOException {
    PropertyListParser.saveAsXML(NSObject.fromJavaObject(data), stream);
  }
}
