// Stand-in for the Xcode model library's Plist (not the real library): a plist dictionary.
package com.jetbrains.cidr.xcode.plist;

import com.dd.plist.NSDate;
import com.jetbrains.cidr.xcode.Dictionary;
import java.text.ParseException;
import java.util.Date;

public class Plist extends Dictionary {
  /** Reads a date written as in a plist file (ISO 8601, "2024-01-31T12:00:00Z"); null if it is none. */
  public static Date parseDateOrNull(String text) {
    try {
      return new NSDate(text).getDate();
    }
    catch (ParseException | RuntimeException e) {
      return null;
    }
  }
}
