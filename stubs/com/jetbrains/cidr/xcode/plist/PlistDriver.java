// Stand-in for the Xcode model library's PlistDriver (not the real library): reads XML, binary and
// ASCII plists through dd-plist into Plist (key order kept), ArrayList, Integer (Long past its
// range), Double, Boolean, Date, byte[] and String.
package com.jetbrains.cidr.xcode.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public final class PlistDriver {
  private PlistDriver() {
  }

  public static Plist readAnyFormat(File file) throws IOException, InvalidSpecException {
    try (InputStream stream = new FileInputStream(file)) {
      return readAnyFormat(stream);
    }
  }

  public static Plist readAnyFormat(InputStream stream) throws InvalidSpecException {
    NSObject root;
    try {
      root = PropertyListParser.parse(stream);
    }
    catch (Exception e) {
      throw new InvalidSpecException("Not a property list: " + e.getMessage(), e);
    }
    if (toData(root) instanceof Plist plist) return plist;
    throw new InvalidSpecException("The root of the property list is not a dictionary", null);
  }

  static Object toData(NSObject object) {
    if (object instanceof NSDictionary dictionary) {
      Plist plist = new Plist();
      for (Map.Entry<String, NSObject> entry : dictionary.entrySet()) {
        plist.put(entry.getKey(), toData(entry.getValue()));
      }
      return plist;
    }
    if (object instanceof NSArray array) {
      ArrayList<Object> list = new ArrayList<>();
      for (NSObject element : array.getArray()) {
        list.add(toData(element));
      }
      return list;
    }
    if (object instanceof NSNumber number) {
      if (number.isBoolean()) return number.boolValue();
      if (number.isReal()) return number.doubleValue();
      long value = number.longValue();
      return value == (int)value ? (Object)(int)value : (Object)value;
    }
    if (object instanceof NSDate date) return date.getDate();
    if (object instanceof NSData data) return data.bytes();
    return object == null ? null : object.toJavaObject();
  }
}
