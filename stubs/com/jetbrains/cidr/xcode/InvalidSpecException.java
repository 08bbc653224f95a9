// Stand-in for the Xcode model library's InvalidSpecException (not the real library): a plist
// that cannot be parsed.
package com.jetbrains.cidr.xcode;

public class InvalidSpecException extends Exception {
  public InvalidSpecException(String message, Throwable cause) {
    super(message, cause);
  }
}
